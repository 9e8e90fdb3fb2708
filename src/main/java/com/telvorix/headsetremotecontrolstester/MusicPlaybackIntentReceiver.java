/*
 * Turns each received broadcast into lines of a text log held in static fields, so it survives
 * across receiver instances in the same process. Every call to onReceive adds a numbered separator
 * and the intent action. Media-button intents also add the key event, its action and its key code,
 * plus a readable key name when the action is not a press-down. After each line the full log is
 * pushed to at most one registered listener; getLog reads the same text.
 */
package com.telvorix.headsetremotecontrolstester;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MusicPlaybackIntentReceiver extends BroadcastReceiver {
    /**
     * Static because the system may build a fresh receiver object per broadcast; only static state
     * keeps the count and log between them.
     */
    private static short downCount = 0;
    private static String log = "Log:\n\n";

    private void logLine(String text) {
        // Each entry ends with a blank line, e.g. after logLine("a") the log is "Log:\n\na\n\n";
        // the string only grows.
        log += text + "\n\n";
        if (onLogChangeListener != null) {
            // The listener gets the whole log rather than the new line, so it can simply replace
            // what it shows.
            onLogChangeListener.onChange(log);
        }
    }

    public static String getLog() {
        return log;
    }

    private void clearLog() {
        // Removes the "Log:" header as well, leaving an empty string.
        log = "";
        if (onLogChangeListener != null) {
            onLogChangeListener.onChange(log);
        }
    }

    interface OnLogChangeListener {
        void onChange(String newLog);
    }
    /**
     * Only one listener is held; setting another replaces the previous one.
     */
    private static OnLogChangeListener onLogChangeListener;
    public static void setOnChangeListener(OnLogChangeListener onChangeListener) {
        onLogChangeListener = onChangeListener;
    }
    public static void unsetOnChangeListener() {
        onLogChangeListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Pre-increment, so the first broadcast is numbered 1.
        logLine(++downCount + "-------------------------------");

        logLine("Intent Received - onReceive()");
        logLine("action = " + intent.getAction());

        // Any other action gets only the separator, header and action lines.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {

            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            logLine("keyEvent = " + keyEvent);
            logLine("keyEvent.action = " + keyEvent.getAction());
            logLine("keyEvent.keyCode = " + keyEvent.getKeyCode());

            // Only the non-down (release) events are decoded
            if(KeyEvent.ACTION_DOWN != keyEvent.getAction()) {
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        logLine("-> play/pause");
                        break;

                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        logLine("-> play");
                        break;

                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        logLine("-> pause");
                        break;

                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        logLine("-> next");
                        break;

                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        logLine("-> previous");
                        break;

                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        logLine("-> headsethook");
                        break;

                    // Unlisted key codes still leave a line, so unknown buttons show up in the
                    // log.
                    default:
                        logLine("-> default");
                        break;
                }
            }
        }
    }
}
