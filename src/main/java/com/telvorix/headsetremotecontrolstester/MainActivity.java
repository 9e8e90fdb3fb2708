/*
 * Displays a growing text log of media-button broadcasts and lets the user copy it to the
 * clipboard. On creation it shows the log gathered so far, then registers a listener with the
 * receiver so each later change replaces the text. While the activity is in the foreground, the
 * receiver component is registered with AudioManager as the media button target; it is
 * unregistered on pause. On destroy the static listener is cleared.
 */
package com.telvorix.headsetremotecontrolstester;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity {

    AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Kept in a field because onResume and onPause both need it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        final TextView text = findViewById(R.id.text);

        MusicPlaybackIntentReceiver.OnLogChangeListener onLogChangeListener = new MusicPlaybackIntentReceiver.OnLogChangeListener() {
            @Override
            public void onChange(String newLog) {
                text.setText(newLog);
            }
        };
        // Shows the log gathered before this activity existed, since the listener only fires on
        // later changes.
        onLogChangeListener.onChange(MusicPlaybackIntentReceiver.getLog());

        // The receiver keeps this listener in a static field and it captures this activity's
        // TextView, which is why onDestroy unsets it.
        MusicPlaybackIntentReceiver.setOnChangeListener(onLogChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so button presses reach the
        // receiver only while this activity is resumed.
        audioManager.registerMediaButtonEventReceiver(new ComponentName(this, MusicPlaybackIntentReceiver.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        audioManager.unregisterMediaButtonEventReceiver(new ComponentName(this, MusicPlaybackIntentReceiver.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicPlaybackIntentReceiver.unsetOnChangeListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.copy:
                ClipboardManager clippboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the whole current log, taken from the receiver's static field, as plain
                // text labelled "Log".
                ClipData clip = ClipData.newPlainText("Log", MusicPlaybackIntentReceiver.getLog());
                clippboard.setPrimaryClip(clip);

                Toast.makeText(this, "Log copied to clippboard.", Toast.LENGTH_SHORT).show();
        }
        // No case returns true itself, so every item, including copy, is also handed to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }
}
