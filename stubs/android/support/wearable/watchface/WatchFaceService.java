/*
 * Stand-in for the Wear OS watch-face support library's WatchFaceService (not served): a plain
 * Service holding the tap types, property keys and interruption filter that the face reads.
 * The engine and its host part are in CanvasWatchFaceService.
 */
package android.support.wearable.watchface;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WatchFaceService extends Service {

    /** A finger went down on the face. */
    public static final int TAP_TYPE_TOUCH = 0;
    /** The finger went on to a swipe or a long press: no tap will follow the touch. */
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    /** A full tap: the finger went down and up again. */
    public static final int TAP_TYPE_TAP = 2;

    /** Bundle key of onPropertiesChanged: whether the display has fewer bits in ambient mode. */
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";

    /** Interruption filter of onInterruptionFilterChanged: nothing may interrupt. */
    public static final int INTERRUPTION_FILTER_NONE = NotificationManager.INTERRUPTION_FILTER_NONE;

    /**
     * The host drives the engine itself (see CanvasWatchFaceService.Engine), so nothing binds.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
