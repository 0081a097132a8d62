/* Stand-in for Google Play services' GcmTaskService (not served): the service that a scheduled GCM task starts. */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * GcmNetworkManager starts the service with the task's tag in the intent; onStartCommand runs that
 * task through onRunTask.
 */
public abstract class GcmTaskService extends Service {
    static final String EXTRA_TAG = "tag";

    public abstract int onRunTask(TaskParams params);

    /**
     * Called when the scheduled tasks were lost (the app was updated); subclasses schedule again.
     */
    public void onInitializeTasks() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_TAG)) {
            onRunTask(new TaskParams(intent.getStringExtra(EXTRA_TAG)));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
