/* Stand-in for Google Play services' Wearable entry point (not served): an in-process data layer for one phone-watch pair. */
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * Both programs of the pair run in this one process and share its data layer: the phone's and the
 * watch's listener services, data listeners and data items. The pair belongs to the application
 * that uses it; a new application (a new process, as Robolectric makes one per test) starts with an
 * empty layer.
 */
public class Wearable {
    public static final Api API = new Api("Wearable.API");
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();

    static final Status SUCCESS = new Status(0);
    /** Answer to a call on a client that was never connected, or was disconnected. */
    static final Status NOT_CONNECTED = new Status(17);
    /** Answer to a message for a node that is not the connected peer. */
    static final Status TARGET_NODE_NOT_CONNECTED = new Status(4000);

    private static Context application;

    private Wearable() {
    }

    /**
     * Binds the layer to the caller's application, emptying it when that application is new.
     */
    static synchronized void join(Context context) {
        Context app = context.getApplicationContext();
        if (app != application) {
            application = app;
            WearableListenerService.LIVE.clear();
            DataApi.clear();
        }
    }

    /**
     * A client may be used once connect() was called (calls made while it connects are served
     * as Play services queues them) until disconnect().
     */
    static boolean usable(GoogleApiClient client) {
        join(client.getContext());
        return client.isConnected() || client.isConnecting();
    }

    static void post(Runnable delivery) {
        new Handler(Looper.getMainLooper()).post(delivery);
    }
}
