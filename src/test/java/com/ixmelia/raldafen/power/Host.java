package com.ixmelia.raldafen.power;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;

import com.ixmelia.raldafen.power.common.service.ConfigDataListenerService;
import com.ixmelia.raldafen.power.service.BatteryStatusService;
import com.ixmelia.raldafen.power.service.DataListenerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/**
 * Plays the hosts' part in a run: Android running the services the app starts and stops (Robolectric only records
 * those), Play services binding the two Wearable listener services, and the stand-in servers of stubs/.
 */
public final class Host {
    private static final Map<Class<?>, ServiceController<? extends Service>> RUNNING = new LinkedHashMap<>();
    private static Application app;
    /** AsyncTasks run one at a time, as on Android's serial executor, and are counted until done. */
    private static final AtomicInteger PENDING_TASKS = new AtomicInteger();
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();
    private static final Executor ASYNC_TASKS = task -> {
        PENDING_TASKS.incrementAndGet();
        SERIAL.execute(() -> {
            try {
                task.run();
            } finally {
                PENDING_TASKS.decrementAndGet();
            }
        });
    };
    private static int startId;

    private Host() {
    }

    /** Starts the stand-in server on the port that the JVM proxy setting of the run names. */
    public static StandInServer startServer() throws Exception {
        File data = new File(System.getProperty("basedir", "."), "src/test/resources/standin");
        return StandInServer.start(Integer.parseInt(System.getProperty("http.proxyPort", "18089")), data);
    }

    /** The device's battery, as Android keeps it in a sticky broadcast. */
    public static void battery(int level) {
        reset();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
    }

    /** Boots both devices: their batteries, and the watch's and the phone's listener services bound by Play services. */
    public static void bindListeners() {
        battery(80);
        running(ConfigDataListenerService.class);
        running(DataListenerService.class);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T running(Class<T> cls) {
        reset();
        ServiceController<? extends Service> c = RUNNING.get(cls);
        if (c == null) {
            c = Robolectric.buildService(cls).create();
            RUNNING.put(cls, c);
            publishRunning();
        }
        return (T) c.get();
    }

    public static boolean isRunning(Class<?> cls) {
        reset();
        return RUNNING.containsKey(cls);
    }

    /**
     * Runs every recorded service start and stop and idles the main looper until background work is done. One step at
     * a time: a main-looper task, else a service start or stop, each after the background work (a fetch, a send) of
     * the last one has ended, as on a device.
     */
    public static void settle() {
        reset();
        ShadowApplication shadowApp = shadowOf(app);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        ShadowPausedAsyncTask.overrideExecutor(ASYNC_TASKS);
        long deadline = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 8 && System.currentTimeMillis() < deadline) {
            awaitBackground();
            if (step(shadowApp, main) || appThreadAlive()) {
                quiet = 0;
                continue;
            }
            quiet++;
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs the next step, if there is one: a main-looper task, a service start or stop, a self-stopped service's end. */
    private static boolean step(ShadowApplication shadowApp, ShadowLooper main) {
        if (!main.isIdle()) {
            main.runOneTask();
            return true;
        }
        Intent intent = shadowApp.getNextStartedService();
        if (intent != null) {
            start(intent);
            return true;
        }
        intent = shadowApp.getNextStoppedService();
        if (intent != null) {
            stop(intent.getComponent());
            return true;
        }
        for (Class<?> cls : new ArrayList<>(RUNNING.keySet())) {
            if (shadowOf(RUNNING.get(cls).get()).isStoppedBySelf()) {
                RUNNING.remove(cls).destroy();
                publishRunning();
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void start(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController c = RUNNING.get(cls);
            if (c == null) {
                c = Robolectric.buildService(cls, intent).create();
                RUNNING.put(cls, c);
                publishRunning();
            } else {
                c.withIntent(intent);
            }
            c.startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits, two seconds at most, until no AsyncTask is pending and no other thread is busy in the app. */
    private static void awaitBackground() {
        long end = System.currentTimeMillis() + 2000;
        while ((PENDING_TASKS.get() > 0 || appThreadAlive()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Whether another thread is still in the app's or Play services' code (a message sender, a fetch), or starting. */
    private static boolean appThreadAlive() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            // the app's threads are not daemons, as the main thread that starts them is not
            if (!thread.getKey().isDaemon() && thread.getKey().getState() == Thread.State.RUNNABLE
                    && starting(thread.getValue())) {
                return true;
            }
            for (StackTraceElement frame : thread.getValue()) {
                String cls = frame.getClassName();
                if (cls.startsWith("com.ixmelia.") || cls.startsWith("com.raldafen.")
                        || cls.startsWith("com.google.android.gms.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A thread that start() began and that has not yet reached the code it runs. */
    private static boolean starting(StackTraceElement[] frames) {
        for (StackTraceElement frame : frames) {
            if (!frame.getClassName().equals(Thread.class.getName())) {
                return false;
            }
        }
        return true;
    }

    public static void stop(ComponentName component) {
        for (Class<?> cls : new ArrayList<>(RUNNING.keySet())) {
            if (cls.getName().equals(component.getClassName())) {
                RUNNING.remove(cls).destroy();
                publishRunning();
            }
        }
    }

    /** What ActivityManager.getRunningServices answers. */
    private static void publishRunning() {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> cls : RUNNING.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, cls);
            infos.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /** Each test gets a new Application: forget the services of the last one. */
    private static void reset() {
        Application now = RuntimeEnvironment.getApplication();
        if (now != app) {
            app = now;
            RUNNING.clear();
            // A new process: BatteryStatusService keeps its receiver's registration in static fields.
            try {
                for (String field : new String[] {"isRegistered", "mBatteryLevelReceiver"}) {
                    java.lang.reflect.Field f = BatteryStatusService.class.getDeclaredField(field);
                    f.setAccessible(true);
                    f.set(null, field.startsWith("is") ? (Object) false : null);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static File save(Bitmap bitmap, String name) throws Exception {
        File dir = new File(System.getProperty("basedir", "."), "target/screenshots");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
