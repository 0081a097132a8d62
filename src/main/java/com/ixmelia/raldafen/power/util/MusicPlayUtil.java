/*
 * Simulates presses of media buttons for whichever app receives media keys. Each public method
 * sends a key-down and then a key-up for one key code through AudioManager.dispatchMediaKeyEvent,
 * so the receiver sees one complete press.
 */
package com.ixmelia.raldafen.power.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;

public class MusicPlayUtil {
    /**
     * Down time and event time share one uptime stamp with repeat count 0, which marks a fresh
     * single press. Below SDK 19, where dispatchMediaKeyEvent does not exist, nothing is sent.
     */
    private static void sendEventKey(Context c, int action, int keycode) {
        long eventtime = SystemClock.uptimeMillis();
        if (Build.VERSION.SDK_INT >= 19) {
            KeyEvent keyEvent = new KeyEvent(eventtime, eventtime, action, keycode, 0);
            AudioManager audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
            audioManager.dispatchMediaKeyEvent(keyEvent);
        }
    }

    public static void nextMusicPlay(Context context) {
        sendEventKey(context, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        sendEventKey(context, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public static void prevMusicPlay(Context context) {
        sendEventKey(context, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        sendEventKey(context, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    /**
     * PLAY_PAUSE toggles, so a player that is already paused resumes.
     */
    public static void pauseMusicPlay(Context context) {
        sendEventKey(context, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        sendEventKey(context, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    public static void startMusicPlay(Context context) {
        sendEventKey(context, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
        sendEventKey(context, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    public static void stopMusicPlay(Context context) {
        sendEventKey(context, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP);
        sendEventKey(context, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP);
    }
}
