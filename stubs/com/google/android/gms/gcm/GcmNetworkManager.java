/* Stand-in for Google Play services' GcmNetworkManager (not served): an in-process task scheduler on the main looper. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the scheduled tasks. When a task is due (a one-off at its window's start, a periodic one at
 * the end of each period, timed on the main looper) its GcmTaskService is started with the task's
 * tag; a one-off is then done, a periodic task stays until cancelled. Scheduling a periodic task
 * replaces the one under its tag; a one-off replaces a pending one with its tag only with
 * updateCurrent, else it is queued beside it.
 */
public class GcmNetworkManager {
    private static GcmNetworkManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Scheduled> scheduled = new ArrayList<Scheduled>();

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    /**
     * One manager per application.
     */
    public static synchronized GcmNetworkManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new GcmNetworkManager(app);
        }
        return instance;
    }

    public synchronized void schedule(Task task) {
        if (task instanceof PeriodicTask || task.isUpdateCurrent()) {
            cancel(task.getTag(), task.getService());
        }
        Scheduled entry = new Scheduled(task);
        scheduled.add(entry);
        handler.postDelayed(entry, task.delayMillis());
    }

    public synchronized void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        cancel(tag, service);
    }

    /**
     * Hook for the run and tests: the tasks scheduled and not yet run or cancelled.
     */
    public synchronized List<Task> getScheduledTasks() {
        List<Task> tasks = new ArrayList<Task>();
        for (Scheduled entry : scheduled) {
            tasks.add(entry.task);
        }
        return tasks;
    }

    private void cancel(String tag, Class<? extends GcmTaskService> service) {
        for (Iterator<Scheduled> it = scheduled.iterator(); it.hasNext(); ) {
            Scheduled entry = it.next();
            if (entry.task.getTag().equals(tag) && entry.task.getService().equals(service)) {
                handler.removeCallbacks(entry);
                it.remove();
            }
        }
    }

    private class Scheduled implements Runnable {
        final Task task;

        Scheduled(Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            synchronized (GcmNetworkManager.this) {
                if (!scheduled.contains(this)) {
                    return;
                }
                if (task instanceof PeriodicTask) {
                    handler.postDelayed(this, task.delayMillis());
                } else {
                    scheduled.remove(this);
                }
            }
            Intent intent = new Intent(context, task.getService());
            intent.putExtra(GcmTaskService.EXTRA_TAG, task.getTag());
            context.startService(intent);
        }
    }
}
