/* Stand-in for Google Play services' WearableListenerService (not served): a service that receives the in-process data layer's messages, data changes and peer events. */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each instance is live from onCreate to onDestroy; while live it gets every delivery of the
 * Wearable stand-in, on the main looper.
 */
public abstract class WearableListenerService extends Service {
    static final List<WearableListenerService> LIVE = new CopyOnWriteArrayList<WearableListenerService>();

    @Override
    public void onCreate() {
        super.onCreate();
        Wearable.join(this);
        LIVE.add(this);
    }

    @Override
    public void onDestroy() {
        LIVE.remove(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }
}
