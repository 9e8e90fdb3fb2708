/*
 * Robolectric tests that drive MainActivity and MusicPlaybackIntentReceiver and check the text log
 * the receiver builds. Most tests snapshot the log with getLog(), trigger a receive, and compare
 * only the suffix added after the snapshot. Intents reach the receiver either by a direct
 * onReceive call or by a real broadcast resolved through the manifest. The media-button test
 * depends on lifecycle order: the receiver is registered only between resume and pause.
 */
package com.telvorix.headsetremotecontrolstester;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.MediaSessionLegacyHelper;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The log is static and outlives a test, so each test reads only what it added. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Builds a media-button intent carrying a KeyEvent with the given action and key code, as a
     * headset would send it.
     */
    private static Intent key(int action, int keyCode) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
    }

    /**
     * Calls onReceive directly, skipping broadcast resolution, and returns only the text appended
     * by this call. Because the log is only appended to, cutting at the earlier length isolates
     * the new entry.
     */
    private static String receive(Intent intent) {
        String before = MusicPlaybackIntentReceiver.getLog();
        new MusicPlaybackIntentReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        return MusicPlaybackIntentReceiver.getLog().substring(before.length());
    }

    @Test
    public void screenShowsWholeLogThenLaterLinesLive() {
        String before = MusicPlaybackIntentReceiver.getLog();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.text);
        // The log already starts with its header before this test receives anything.
        assertTrue(before.startsWith("Log:\n\n"));
        assertEquals(before, text.getText().toString());
        String added = receive(new Intent("a"));
        // The view shows the new entry without the activity being recreated, so the screen tracks
        // appends as they happen.
        assertEquals(before + added, text.getText().toString());
    }

    @Test
    public void mediaButtonsRoutedToReceiverOnlyWhileResumed() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity activity = controller.get();
        Intent routed = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(activity, MusicPlaybackIntentReceiver.class));
        // With FLAG_NO_CREATE, getBroadcast returns null unless a matching PendingIntent already
        // exists, so these lookups test for registration without creating one.
        int flags = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE;
        // The helper's private session map is keyed by the registered PendingIntent; the test
        // reads it to see whether the receiver is currently registered.
        Map<?, ?> registered = ReflectionHelpers.getField(
                MediaSessionLegacyHelper.getHelper(activity), "mSessions");
        // Before resume, no PendingIntent for the receiver exists yet.
        assertNull(PendingIntent.getBroadcast(activity, 0, routed, flags));
        controller.resume();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, routed, flags);
        assertTrue(registered.containsKey(pendingIntent));
        controller.pause();
        // Pausing removes the same PendingIntent, so buttons stop routing to the app.
        assertFalse(registered.containsKey(pendingIntent));
    }

    @Test
    public void mediaButtonBroadcastReachesReceiverThroughManifestAndIsDecoded() {
        String before = MusicPlaybackIntentReceiver.getLog();
        Intent intent = key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // Setting the package lets the broadcast resolve to the receiver declared in this app's
        // manifest.
        RuntimeEnvironment.getApplication().sendBroadcast(intent.setPackage(
                "com.telvorix.headsetremotecontrolstester"));
        // Running the main looper until idle delivers the queued broadcast before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        String added = MusicPlaybackIntentReceiver.getLog().substring(before.length());
        // An entry starts with a count and 31 dashes. Action 1 is ACTION_UP and key code 85 is
        // KEYCODE_MEDIA_PLAY_PAUSE, which decodes to "play/pause".
        assertTrue(added.matches("\\d+-{31}\n\nIntent Received - onReceive\\(\\)\n\n"
                + "action = android.intent.action.MEDIA_BUTTON\n\nkeyEvent = KeyEvent.*\n\n"
                + "keyEvent.action = 1\n\nkeyEvent.keyCode = 85\n\n-> play/pause\n\n"));
    }

    @Test
    public void copyMenuItemPutsWholeLogOnClipboard() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.copy));
        ClipData clip = activity.getSystemService(ClipboardManager.class).getPrimaryClip();
        assertEquals("Log", clip.getDescription().getLabel());
        assertEquals(MusicPlaybackIntentReceiver.getLog(), clip.getItemAt(0).getText());
        assertEquals("Log copied to clippboard.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void releaseDecodesEachListedKeyAndOthersAsDefault() {
        int[] keyCodes = {KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY,
                KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_HEADSETHOOK,
                KeyEvent.KEYCODE_VOLUME_UP};
        // Paired with keyCodes by index; VOLUME_UP is not a listed media key, so it falls to
        // "default".
        String[] decoded = {"play/pause", "play", "pause", "next", "previous", "headsethook",
                "default"};
        for (int i = 0; i < keyCodes.length; i++) {
            assertTrue(receive(key(KeyEvent.ACTION_UP, keyCodes[i])).endsWith(
                    "keyEvent.keyCode = " + keyCodes[i] + "\n\n-> " + decoded[i] + "\n\n"));
        }
    }

    @Test
    public void pressAndOtherActionsAreNotDecoded() {
        // A press (action 0) of next (87) is logged with no decoded line; only releases are
        // decoded.
        String press = receive(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        assertTrue(press.endsWith("keyEvent.action = 0\n\nkeyEvent.keyCode = 87\n\n"));
        // An intent that is not a media button logs just its action, with no key-event lines.
        String other = receive(new Intent(Intent.ACTION_HEADSET_PLUG));
        assertTrue(other.endsWith("\n\naction = android.intent.action.HEADSET_PLUG\n\n"));
        assertFalse(other.contains("keyEvent"));
    }

    @Test
    public void separatorsAreNumberedFromOne() {
        // Resetting the static counter to 0 makes the next separator read 1, then 2, so the count
        // goes up before it is written.
        ReflectionHelpers.setStaticField(MusicPlaybackIntentReceiver.class, "downCount", (short) 0);
        assertTrue(receive(new Intent("a")).startsWith("1-------------------------------\n\n"));
        assertTrue(receive(new Intent("b")).startsWith("2-------------------------------\n\n"));
    }
}
