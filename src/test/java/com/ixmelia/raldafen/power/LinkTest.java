package com.ixmelia.raldafen.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.wearable.watchface.WatchFaceService;
import android.view.KeyEvent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.ixmelia.raldafen.power.activity.MainActivity;
import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.provider.ConfigDataProvider;
import com.ixmelia.raldafen.power.service.BatteryStatusService;
import com.ixmelia.raldafen.power.service.DataListenerService;
import com.raldafen.watch.common.manager.DataManager;
import com.raldafen.watch.lib.common.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * Issue 5: the phone-watch link. Both programs run in one process, joined by the in-process Wearable stand-in; the
 * host (Host) runs every service that the code starts. The app's packages are instrumented so that the clock they
 * read (System.currentTimeMillis) is the run's clock, which the tests set and move on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.ixmelia.raldafen.power", "com.raldafen.watch"})
public class LinkTest {
    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);
    /** Where the face draws the hour digits and AM/PM, and the phone's battery, on the 454-px surface. */
    private static final Rect CLOCK = new Rect(100, 170, 360, 275);
    private static final Rect PHONE_BATTERY = new Rect(227, 310, 330, 346);
    private TimeZone zone;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // the run's clock starts at 1970-01-01 00:00 UTC: put it at 13:05
        SystemClock.setCurrentTimeMillis(TimeUnit.HOURS.toMillis(13) + 5 * MINUTE);
    }

    @After
    public void tearDown() {
        Host.settle(); // nothing of this run may go on into the next
        server.stop();
        TimeZone.setDefault(zone);
    }

    /** Job 1: the phone screen's 24-hour box makes the face show 13:05 where it showed 01:05 PM. */
    @Test
    @Config(qualifiers = "w454dp-h800dp-mdpi")
    public void settingFromPhoneScreenReachesFace() throws Exception {
        Host.bindListeners();
        StartTest.Watch watch = startWatch();
        Activity phone = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        Bitmap before = watch.frame();

        phone.findViewById(R.id.use24HourFormat).performClick();
        Host.settle();
        Bitmap after = watch.frame();
        assertTrue(config(watch).isUse24hFormat());
        assertFalse(same(before, after, CLOCK));
        assertTrue(sameOutside(before, after, CLOCK));
    }

    /**
     * Job 2: the face's start makes the phone send back its whole config, which the face applies, and start its
     * services; the face's end stops them; while the face is marked destroyed every message is answered with destroy;
     * a new start clears that.
     */
    @Test
    public void faceStartAndDestroyDriveThePhone() throws Exception {
        PreferencesUtil.savePrefs(app(), "power_use_24h_format", true);
        PreferencesUtil.savePrefs(app(), "power_text_color", Color.RED);
        PreferencesUtil.savePrefs(app(), "power_key_place_1", "16");
        PreferencesUtil.savePrefs(app(), "power_google_fit_logged_in", true);
        PreferencesUtil.savePrefs(app(), "power_location_type", "power_selected_location");
        PreferencesUtil.savePrefs(app(), "power_lat", 48.85f);
        PreferencesUtil.savePrefs(app(), "power_lng", 2.34f);
        Host.bindListeners();
        Ear ear = Ear.listen();
        StartTest.Watch watch = startWatch();
        DataMap whole = ConfigDataProvider.getInstance().getDataMap(app(), new DataMap());
        assertTrue(ear.heard("/power_config_data", whole.keySet().toArray(new String[0])));
        ConfigData face = config(watch);
        assertTrue(face.isUse24hFormat());
        assertEquals(Color.RED, face.getTextColor());
        assertEquals("16", face.getPlaceHolderType1());
        assertTrue(Host.isRunning(BatteryStatusService.class));
        assertTrue(ear.heard("/power_config_data", "power_fitnessData"));
        assertTrue(PreferencesUtil.getPrefs(app(), "power_weather_last_update", 0L) > 0);
        assertEquals("[power_weather_tag]", tags().toString());

        watch.engine.onDestroy();
        Host.settle();
        assertFalse(Host.isRunning(BatteryStatusService.class));
        assertEquals("[]", tags().toString());

        // marked destroyed: a setting from the phone is answered with destroy and not put into the data layer
        ear.events.clear();
        Host.running(BatteryStatusService.class);
        DataMap setting = new DataMap();
        setting.putBoolean("power_full_ambient", true);
        DataManager.getInstance().sendMessageDataMap(phoneClient(), null, setting, "/power_config_data");
        Host.settle();
        assertTrue(ear.heard("/power_destroy_watch_face"));
        assertFalse(Host.isRunning(BatteryStatusService.class));
        assertFalse(item("/power_config_data").containsKey("power_full_ambient"));

        // a face started anew is served again
        startWatch();
        assertTrue(Host.isRunning(BatteryStatusService.class));
        DataManager.getInstance().sendMessageDataMap(phoneClient(), null, setting, "/power_config_data");
        Host.settle();
        assertTrue(item("/power_config_data").getBoolean("power_full_ambient"));
    }

    /** Job 3: the player view's taps go to the phone as media keys and volume steps. */
    @Test
    public void playerTapsReachPhone() throws Exception {
        PreferencesUtil.savePrefs(app(), "power_premium", true);
        Host.bindListeners();
        StartTest.Watch watch = startWatch();
        AudioManager audio = (AudioManager) Host.running(DataListenerService.class).getSystemService(Application.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        tap(watch, 95, 140); // the clock's player slot opens the player

        shadowOf(audio).setIsMusicActive(true);
        tap(watch, 220, 240);
        shadowOf(audio).setIsMusicActive(false);
        tap(watch, 248, 110);
        tap(watch, 93, 240);
        tap(watch, 374, 250);
        assertEquals("[86, 86, 126, 126, 88, 88, 87, 87]", keys(shadowOf(audio).getDispatchedMediaKeyEvents()));
        // a player holding a media session gets each key through it, and not again as a media-button broadcast
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            assertFalse("a key sent again", Intent.ACTION_MEDIA_BUTTON.equals(sent.getAction()));
        }

        tap(watch, 320, 120);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tap(watch, 95, 140);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Job 4: the phone's battery reaches the face when it changes; the face asks again after ten minutes and the phone
     * then sends its level at once.
     */
    @Test
    public void phoneBatteryReachesFace() throws Exception {
        Host.bindListeners();
        StartTest.Watch watch = startWatch();
        assertEquals(80, config(watch).getBatteryLevel());
        Bitmap at80 = watch.frame();

        Host.battery(35);
        Host.settle();
        assertEquals(35, config(watch).getBatteryLevel());
        Bitmap at35 = watch.frame();
        assertFalse(same(at80, at35, PHONE_BATTERY));

        // nothing on the phone hears the battery now; the face asks only once ten minutes have passed
        Host.stop(new ComponentName(app(), BatteryStatusService.class));
        Host.battery(20);
        later(9 * MINUTE);
        assertEquals(35, config(watch).getBatteryLevel());
        assertTrue(same(at35, watch.frame(), PHONE_BATTERY));
        later(MINUTE + 1000);
        assertEquals(20, config(watch).getBatteryLevel());
        assertFalse(same(at35, watch.frame(), PHONE_BATTERY));
        // the service started again hears the next change
        Host.battery(55);
        Host.settle();
        assertEquals(55, config(watch).getBatteryLevel());
    }

    /** Job 5: a peer connecting is told start or destroy by whether the face service runs. */
    @Test
    public void peerConnectingToldStartOrDestroy() throws Exception {
        Host.bindListeners();
        Host.running(BatteryStatusService.class);
        NodeApi.notifyPeerConnected();
        Host.settle();
        assertFalse(Host.isRunning(BatteryStatusService.class));

        Host.running(DigitalPowerRaldaFenService.class);
        NodeApi.notifyPeerConnected();
        Host.settle();
        assertTrue(Host.isRunning(BatteryStatusService.class));
        assertEquals("[power_weather_tag]", tags().toString());
    }

    /** Job 6: with Google Fit on, the face's Google Fit request reaches the phone after each interval; off, never. */
    @Test
    @Config(qualifiers = "w454dp-h800dp-mdpi")
    public void googleFitRequestEachInterval() throws Exception {
        Host.bindListeners();
        Ear ear = Ear.listen();
        startWatch();
        later(11 * MINUTE);
        assertFalse(ear.heard("/power_check_google_fit_data"));

        // signed in to Google Fit: the phone screen tells the face, which asks at once and then every 10 minutes;
        // the phone answers each request with the Google Fit summary
        PreferencesUtil.savePrefs(app(), "power_google_fit_logged_in", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        for (int i = 0; i < 3; i++) {
            assertTrue(ear.heard("/power_check_google_fit_data"));
            assertTrue(ear.heard("/power_config_data", "power_fitnessData"));
            ear.events.clear();
            later(9 * MINUTE);
            assertFalse(ear.heard("/power_check_google_fit_data"));
            later(MINUTE + 1000);
        }
    }

    /** Hears the link as a third listener would: every message that either program sends. */
    public static class Ear extends WearableListenerService {
        final List<MessageEvent> events = new ArrayList<>();

        static Ear listen() {
            return Robolectric.buildService(Ear.class).create().get();
        }

        @Override
        public void onMessageReceived(MessageEvent event) {
            events.add(event);
        }

        /** Whether a message on path carrying all these keys was heard. */
        boolean heard(String path, String... keys) {
            for (MessageEvent event : events) {
                if (event.getPath().equals(path)
                        && DataMap.fromByteArray(event.getData()).keySet().containsAll(Arrays.asList(keys))) {
                    return true;
                }
            }
            return false;
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Moves the run's clock on and lets everything due run. */
    private static void later(long millis) {
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + millis);
        Host.settle();
    }

    private static StartTest.Watch startWatch() {
        StartTest.Watch watch = StartTest.Watch.start();
        Host.settle();
        return watch;
    }

    private static void tap(StartTest.Watch watch, int x, int y) {
        assertTrue(watch.tap(WatchFaceService.TAP_TYPE_TAP, x, y));
        Host.settle();
    }

    private static List<String> tags() {
        List<String> tags = new ArrayList<>();
        for (Task task : GcmNetworkManager.getInstance(app()).getScheduledTasks()) {
            tags.add(task.getTag());
        }
        return tags;
    }

    private static String keys(List<KeyEvent> events) {
        List<Integer> codes = new ArrayList<>();
        for (KeyEvent event : events) {
            codes.add(event.getKeyCode());
        }
        return codes.toString();
    }

    /** A client of the phone's own, as the phone screen builds one. */
    private static GoogleApiClient phoneClient() {
        GoogleApiClient client = new GoogleApiClient.Builder(app()).addApi(Wearable.API).build();
        client.blockingConnect(1, TimeUnit.SECONDS);
        return client;
    }

    /** The data item stored under path, as a DataMap (empty when none). */
    private static DataMap item(String path) {
        DataItem item = Wearable.DataApi.getDataItem(phoneClient(), new Uri.Builder().scheme("wear")
                .authority("local-node").path(path).build()).await().getDataItem();
        return item == null ? new DataMap() : DataMapItem.fromDataItem(item).getDataMap();
    }

    private static boolean same(Bitmap a, Bitmap b, Rect r) {
        for (int x = r.left; x < r.right; x++) {
            for (int y = r.top; y < r.bottom; y++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean sameOutside(Bitmap a, Bitmap b, Rect r) {
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if (!r.contains(x, y) && a.getPixel(x, y) != b.getPixel(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The state the face keeps and draws from. */
    private static ConfigData config(StartTest.Watch watch) throws Exception {
        Field field = watch.engine.getClass().getDeclaredField("configData");
        field.setAccessible(true);
        return (ConfigData) field.get(watch.engine);
    }
}
