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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * Plays the hosts' part in a run: Android running the services the app starts and stops (Robolectric only records
 * those), Play services binding the two Wearable listener services, and the stand-in servers of stubs/.
 */
public final class Host {
    private static final Map<Class<?>, ServiceController<? extends Service>> RUNNING = new LinkedHashMap<>();
    private static Application app;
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

    /** Runs every recorded service start and stop and idles the main looper until background work is done. */
    public static void settle() {
        reset();
        ShadowApplication shadowApp = shadowOf(app);
        long deadline = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 8 && System.currentTimeMillis() < deadline) {
            boolean busy = false;
            Intent intent;
            while ((intent = shadowApp.getNextStartedService()) != null) {
                start(intent);
                busy = true;
            }
            while ((intent = shadowApp.getNextStoppedService()) != null) {
                stop(intent.getComponent());
                busy = true;
            }
            for (Class<?> cls : new ArrayList<>(RUNNING.keySet())) {
                if (shadowOf(RUNNING.get(cls).get()).isStoppedBySelf()) {
                    RUNNING.remove(cls).destroy();
                    publishRunning();
                    busy = true;
                }
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                busy = true;
            }
            busy |= appThreadAlive();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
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

    /** Whether another thread is still in the app's or Play services' code (a message sender, a fetch). */
    private static boolean appThreadAlive() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                String cls = frame.getClassName();
                if (thread.getKey() != Thread.currentThread() && (cls.startsWith("com.ixmelia.")
                        || cls.startsWith("com.raldafen.") || cls.startsWith("com.google.android.gms."))) {
                    return true;
                }
            }
        }
        return false;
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
