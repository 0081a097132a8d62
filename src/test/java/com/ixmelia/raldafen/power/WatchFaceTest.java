/*
 * Robolectric tests run the watch face engine through StartTest.Watch and act as the phone by
 * putting config DataMaps on /power_config_data with DigitalWatchFaceUtil.putConfigDataItem. The
 * tests see what is drawn in three ways: texts() records each visible drawText of one onDraw,
 * span() records the forecast chart's red and blue circles, and px and count read pixels of a
 * rendered frame. Each test starts a server and sets the default time zone so the local hour is
 * 15, then restores the zone afterwards. start() launches the face and turns premium on. Taps are
 * named points of the 480-px design that Watch.tap scales.
 */
package com.ixmelia.raldafen.power;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.manager.DigitalWatchFaceUtil;
import com.raldafen.watch.common.weather.service.model.CurrentWeatherData;
import com.raldafen.watch.common.weather.service.model.DayForecast;
import com.raldafen.watch.lib.common.ActivitiesData;
import com.raldafen.watch.lib.common.CaloriesData;
import com.raldafen.watch.lib.common.DailyFitnessDataSummary;
import com.raldafen.watch.lib.common.DistanceData;
import com.raldafen.watch.lib.common.FitnessDataSummary;
import com.raldafen.watch.lib.common.HeartRateData;
import com.raldafen.watch.lib.common.PreferencesUtil;
import com.raldafen.watch.lib.common.StepHistory;
import com.raldafen.watch.lib.common.TotalDataSummary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * The watch face as the Wear OS host runs it (issue 3): DigitalPowerRaldaFenService's Engine on a 454x454 surface,
 * its taps at the tap centres of onCreate, and the phone's config put on /power_config_data in the data layer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceTest {
    /**
     * One day in milliseconds, used for forecast days and for step times one day back.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    private StandInServer server;
    /**
     * TimeZone.setDefault changes the whole JVM, so the zone found at setup is put back in
     * tearDown.
     */
    private TimeZone zone;
    private Application app;
    private GoogleApiClient phone;
    private StartTest.Watch watch;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        zone = TimeZone.getDefault();
        app = RuntimeEnvironment.getApplication();
        // Hour 15 is in the afternoon, so the 12-hour checks expect "PM".
        at(15);
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void clockShowsTimeDateBatteriesHandsIndicatorsAndLock() throws Exception {
        // The raw offset of the zone at(15) chose, used at the end for the zone nine hours east of
        // it.
        int started = TimeZone.getDefault().getRawOffset();
        start();
        // The level given through Host.battery and the one sent as power_level must both appear,
        // as 37% and 55%.
        Host.battery(37);
        Host.settle();
        send("power_level", 55, "power_key_place_5", "2", "power_key_place_6", "16", "power_key_place_7", "15",
                "power_key_place_8", "14", "power_use_24h_format", false, "power_leading_zero", true,
                "power_key_date_format", 0, "power_show_shortcuts", true);
        Calendar today = Calendar.getInstance();
        String t = texts();
        // At 15 o'clock the 12-hour hour with a leading zero reads "03:".
        assertTrue(t, t.contains(hour("%02d:", Calendar.HOUR)) && t.contains("|PM|"));
        assertTrue(t, t.contains("|37%|") && t.contains("|55%|"));
        assertTrue(t, t.contains(today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
                .toUpperCase() + "|") && t.contains(new SimpleDateFormat("dd-MM-yyyy").format(today.getTime())));
        // top indicator (weather, none yet) and the premium ones: steps, distance, active time
        assertTrue(t, t.contains("|-|") && t.contains("|0|") && t.contains("|0.0 km|") && t.contains("|00:00|"));
        // The lock point at 344,74 must show the most common colour of the open-lock image.
        assertEquals(colour(R.drawable.watch_lock_open), px(watch.frame(), 344, 74));
        // the walking indicator when today has walking and no running (issue 14)
        send("power_key_place_8", "21", "power_fitnessData", fitness(7, 1));
        assertTrue(texts().contains("|00:30|"));
        // Pixels of this blue are counted while shortcuts are shown, to compare after they are
        // turned off.
        int handsOn = count(watch.frame(), Color.parseColor("#008ED6"));

        send("power_use_24h_format", true, "power_key_date_format", 1, "power_show_shortcuts", false);
        t = texts();
        assertTrue(t, t.contains(hour("%02d:", Calendar.HOUR_OF_DAY)) && !t.contains("PM"));
        assertTrue(t, t.contains(new SimpleDateFormat("MM/dd/yyyy").format(today.getTime())));
        assertTrue(handsOn - count(watch.frame(), Color.parseColor("#008ED6")) > 300);

        send("power_use_24h_format", false, "power_leading_zero", false, "power_premium", false);
        t = texts();
        // Without a leading zero, hour 3 is drawn as " 3:"; with premium off the distance text
        // "0.0 km" is gone.
        assertTrue(t, t.contains(hour(" %d:", Calendar.HOUR)) && !t.contains("0.0 km"));
        // At midnight the 12-hour face shows 12 and AM.
        at(0);
        t = texts();
        assertTrue(t, t.contains("|12:") && t.contains("|AM|"));
        // nine hours east of the zone the face started in (15:xx there) it is the next day (issue 10)
        move(new SimpleTimeZone(started + (int) TimeUnit.HOURS.toMillis(9), "east"));
        assertTrue(texts().contains(new SimpleDateFormat("MM/dd/yyyy").format(Calendar.getInstance().getTime())));
    }

    @Test
    public void ambientPlainAndFullThenInteractiveAgain() throws Exception {
        start();
        // An ambient text colour not used elsewhere on the face, so counting its pixels shows
        // where ambient text is drawn.
        int ambient = Color.rgb(18, 240, 165);
        send("power_text_ambient_color", ambient, "power_full_ambient", false, "power_use_24h_format", false);
        Bitmap interactive = watch.frame();
        int second = colour(R.drawable.watch_hand_second);
        assertTrue(count(interactive, second) > 0);

        watch.engine.onAmbientModeChanged(true);
        Host.settle();
        Bitmap plain = watch.frame();
        assertTrue(texts().contains("|PM|"));
        // In plain ambient the design point 240,440 is black, while the interactive face draws
        // something there.
        assertEquals(Color.BLACK, px(plain, 240, 440));
        assertNotEquals(Color.BLACK, px(interactive, 240, 440));
        assertTrue(count(plain, ambient) > 10);

        send("power_full_ambient", true);
        Bitmap full = watch.frame();
        // Full ambient keeps the background at that point as interactive mode does, but drops the
        // second hand.
        assertEquals(px(interactive, 240, 440), px(full, 240, 440));
        assertEquals(0, count(full, second));
        assertTrue(count(full, ambient) > 10);

        watch.engine.onAmbientModeChanged(false);
        Host.settle();
        Bitmap back = watch.frame();
        assertTrue(count(back, second) > 0);
        assertEquals(0, count(back, ambient));
    }

    @Test
    public void configFromPhoneIsAppliedSavedAndThereOnANewFace() throws Exception {
        start();
        int text = Color.rgb(250, 20, 200);
        // The 24-hour format, text colour, phone level, two slots, four forecast days and the
        // fitness summary are sent in one map.
        send("power_use_24h_format", true, "power_text_color", text, "power_level", 42, "power_key_place_5", "2",
                "power_key_place_6", "16", "power_weather_data", weather("C", 4), "power_fitnessData", fitness());
        String t = texts();
        // 21.8 °C is drawn as 21, so the fraction is dropped rather than rounded; 4321 is today's
        // step count.
        assertTrue(t, t.contains(hour("|%02d:", Calendar.HOUR_OF_DAY)) && t.contains("|42%|") && t.contains("|21°C|")
                && t.contains("|4321|"));
        assertTrue(count(watch.frame(), text) > 300);

        // another path is no config
        DataMap other = new DataMap();
        other.putBoolean("power_use_24h_format", false);
        DigitalWatchFaceUtil.putConfigDataItem(phone(), other, "/power_other");
        Host.settle();
        assertTrue(texts().contains(hour("|%02d:", Calendar.HOUR_OF_DAY)));

        // a new face, before it connects to the data layer
        CanvasWatchFaceService.Engine engine = Host.running(DigitalPowerRaldaFenService.class).onCreateEngine();
        engine.onCreate(watch.holder);
        // 1 is the value of PixelFormat.RGBA_8888.
        engine.onSurfaceChanged(watch.holder, 1, StartTest.Watch.SIZE, StartTest.Watch.SIZE);
        engine.onAmbientModeChanged(false);
        t = texts(engine);
        assertTrue(t, t.contains(hour("|%02d:", Calendar.HOUR_OF_DAY)) && t.contains("|42%|") && t.contains("|21°C|")
                && t.contains("|4321|"));
    }

    @Test
    public void tapsLockColoursMenuSlotsShortcutsAndTapCircle() throws Exception {
        start();
        // Tap feedback and preset colours are on, starting from preset 1.
        send("power_use_tap", true, "power_use_preset_colors", true, "power_color_preset", 1,
                "power_fitnessData", fitness());
        // the tap circle
        Bitmap before = watch.frame();
        // A touch draws the tap circle at the point, and a cancel removes it.
        watch.tap(WatchFaceService.TAP_TYPE_TOUCH, 100, 380);
        assertNotEquals(px(before, 100, 380), px(watch.frame(), 100, 380));
        watch.tap(WatchFaceService.TAP_TYPE_TOUCH_CANCEL, 100, 380);
        assertEquals(px(before, 100, 380), px(watch.frame(), 100, 380));

        // locked, only the lock answers
        tap("locker");
        assertEquals(colour(R.drawable.watch_lock_closed), px(watch.frame(), 344, 74));
        // While locked, right and center do nothing: the view stays CLOCK and the preset stays 1.
        tap("right");
        tap("center");
        assertEquals("CLOCK", view());
        assertEquals(1, stored().getInt("power_color_preset"));
        tap("locker");
        assertEquals(colour(R.drawable.watch_lock_open), px(watch.frame(), 344, 74));

        // preset colours: the next preset is put on /power_config_data and shown
        tap("center");
        // The center tap moves from preset 1 to 2, writes it back to /power_config_data and
        // applies its text colour.
        assertEquals(2, stored().getInt("power_color_preset"));
        assertEquals(Color.parseColor("#B200B2"), stored().getInt("power_text_color"));
        assertTrue(count(watch.frame(), Color.parseColor("#B200B2")) > 300);
        // From preset 8 the next tap wraps to 0, so 8 is the last preset.
        send("power_color_preset", 8);
        tap("center");
        assertEquals(0, stored().getInt("power_color_preset"));
        assertEquals(Color.parseColor("#607D8B"), stored().getInt("power_bg_interactive_color"));

        // the menu and what its slots open; bottom goes back to the menu
        tap("right");
        assertEquals("MENU", view());
        // Pairs of a slot value and the text the view it opens must draw.
        String[][] options = {{"2", "No forecasts"}, {"0", "00:00:00"}, {"1", "Player"}, {"16", "Steps"},
                {"15", "Distance in km"}, {"18", "Calories"}, {"17", "Heart rates in bpm"}, {"21", "Walking"},
                {"20", "Running"}, {"19", "Biking"}, {"24", "Today"}, {"23", "Week"}, {"22", "Month"}};
        for (String[] option : options) {
            send("power_key_place_1", option[0]);
            tap("top");
            // The message carries the drawn texts, so a failure shows what was on the face.
            assertTrue(option[0] + ": " + texts(), texts().contains("|" + option[1] + "|"));
            tap("bottom");
            assertEquals("MENU", view());
        }
        // Places 2, 3 and 4 fill the menu's right, bottom and left slots, as the expected texts
        // below show.
        send("power_key_place_2", "0", "power_key_place_3", "17", "power_key_place_4", "2");
        String[][] slots = {{"right", "00:00:00"}, {"bottom", "Heart rates in bpm"}, {"left", "No forecasts"}};
        for (String[] slot : slots) {
            tap(slot[0]);
            assertTrue(slot[0] + ": " + texts(), texts().contains("|" + slot[1] + "|"));
            tap("bottom");
            assertEquals("MENU", view());
        }
        // an app shortcut opens its app only when installed
        send("power_key_place_1", "4");
        tap("top");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("MENU", view());
        // install registers a launcher activity, so the shortcut can now start it.
        install("com.google.android.keep");
        tap("top");
        assertEquals("com.google.android.keep", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        tap("center");
        assertEquals("CLOCK", view());
        // Place 8 is the slot under the player point.
        send("power_key_place_8", "1");
        tap("player");
        assertTrue(texts().contains("|Player|"));
        tap("bottom");
        assertEquals("CLOCK", view());

        // taps reach the face only while the premium setting lets its style accept them
        send("power_premium", false);
        assertFalse(watch.tap(WatchFaceService.TAP_TYPE_TAP, 374, 250));
        send("power_premium", true);
        assertTrue(watch.tap(WatchFaceService.TAP_TYPE_TAP, 374, 250));
        assertEquals("MENU", view());
    }

    @Test
    public void stopwatchStartsStopsHoldsAndResets() throws Exception {
        start();
        // Slot 7 under the left point opens the stopwatch view.
        send("power_key_place_7", "0");
        tap("left");
        assertEquals("00:00:00", stopwatch());
        tap("top");
        // The sleeps give the running stopwatch time to move on; its fixed-width HH:MM:SS text
        // lets compareTo order the readings as times.
        Thread.sleep(120);
        String first = stopwatch();
        Thread.sleep(120);
        String running = stopwatch();
        assertTrue(first + " " + running, first.compareTo("00:00:00") > 0 && running.compareTo(first) > 0);
        tap("top");
        String held = stopwatch();
        Thread.sleep(120);
        assertEquals(held, stopwatch());
        tap("top");
        Thread.sleep(120);
        assertTrue(stopwatch().compareTo(held) > 0);
        // In the stopwatch view, center resets the time to zero.
        tap("center");
        assertEquals("00:00:00", stopwatch());
        tap("bottom");
        assertEquals("CLOCK", view());
    }

    @Test
    public void forecastViewDrawsTheDaysOrItsNoForecastText() throws Exception {
        start();
        // Three forecast days are not enough, so the view shows its no-forecast text; four are
        // sent below.
        send("power_key_place_5", "2", "power_weather_data", weather("C", 3));
        tap("top");
        assertTrue(texts().contains("|No forecasts|"));
        tap("bottom");

        send("power_weather_data", weather("C", 4));
        tap("top");
        // The chart's span in Celsius, compared with the span in Fahrenheit at the end.
        float[] span = span();
        String t = texts();
        Calendar c = Calendar.getInstance();
        // Forecast day 2 is two days ahead, so its short weekday name must be drawn.
        c.add(Calendar.DATE, 2);
        String day2 = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase();
        // The highest high is 18 + 4 = 22 and the lowest low is 10 + 1 = 11.
        assertTrue(t, t.contains("|Testville|") && t.contains("|NOW|21°|") && t.contains("|" + day2 + "|")
                && t.contains("|22°|") && t.contains("|11°|") && !t.contains("No forecasts"));
        tap("bottom");

        send("power_weather_data", weather("F", 4));
        t = texts();
        // 71.2 °F is drawn as 71°F.
        assertTrue(t, t.contains("|71°F|"));
        tap("top");
        assertTrue(texts().contains("|72°|"));
        // the days' points span the chart's height in either unit; the undrawn slot of the lows counts for nothing
        assertArrayEquals(span, span(), 0.01f);
    }

    @Test
    public void fitnessViewsDrawTheSummaryOrTheirNoDataText() throws Exception {
        start();
        // Slot 6 sits under the steps point; the distance unit starts as km.
        send("power_key_place_6", "16", "power_distance_unit_on_gf", "km");
        tap("steps");
        // The seven views a center tap steps through, each showing its own no-data text.
        String[] none = {"No steps data", "No distance data", "No calories data", "No activities", "No activities",
                "No activities", "No heart rate data"};
        for (String text : none) {
            assertTrue(text + ": " + texts(), texts().contains("|" + text + "|"));
            tap("center");
        }
        send("power_fitnessData", fitness());
        // Seven taps above came back to the steps view, so each tap here moves one view on, and
        // the list ends at steps again.
        String[] bars = {"Distance in km|5.00", "Calories|250", "Walking|00:30", "Running|01:00", "Biking|01:30",
                "Heart rates in bpm|72", "Steps|4321"};
        for (String text : bars) {
            tap("center");
            assertTrue(text + ": " + texts(), texts().contains("|" + text + "|"));
        }
        // 5000 m is 3.1069 miles, drawn as 3.11.
        send("power_distance_unit_on_gf", "miles");
        tap("center");
        // From the steps view one center tap gives the distance view, now in miles.
        assertTrue(texts(), texts().contains("|Distance in miles|3.11|"));

        tap("bottom");
        // Slot 7 with value 24 opens the totals view on the left point, starting with today.
        send("power_key_place_7", "24");
        tap("left");
        // Today's 03:00 is the 30 + 60 + 90 minutes of activity; the week's 50000 m is 31.07 miles
        // and the month's 200000 m is 124.27.
        String[] totals = {"03:00| hours|3.11| miles|250| calories|4321| steps|Today",
                "10:00| hours|31.07| miles|2000| calories|40000| steps|Week",
                "40:00| hours|124.27| miles|8000| calories|160000| steps|Month"};
        for (String text : totals) {
            assertTrue(text + ": " + texts(), texts().contains("|" + text + "|"));
            tap("center");
        }
    }

    @Test
    public void stepCounterCountsTodaysStepsAndStartsFromZeroOnANewDay() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The step counter is added before the face starts, so the face can register a listener on
        // it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        start();
        // the steps indicator in every slot (top, steps, stopwatch and player)
        send("power_key_place_5", "16", "power_key_place_6", "16", "power_key_place_7", "16", "power_key_place_8", "16",
                "power_google_fit_logged_in", false);
        // After the readings 5000 and 5030 the face shows 31.
        step(sensors, 5000);
        step(sensors, 5030);
        assertEquals(4, occurrences(texts(), "31"));

        // the sensor's total went back (a reboot): it counts on from today's 31 (issue 14)
        step(sensors, 10);
        // After the drop, the readings 10 and 25 bring the count to 56, which is 31 + 25.
        step(sensors, 25);
        assertEquals(4, occurrences(texts(), "56"));

        // a new day
        PreferencesUtil.storeLastStepCountTime(app, System.currentTimeMillis() - DAY);
        step(sensors, 60);
        assertEquals(4, occurrences(texts(), "0"));
        step(sensors, 70);
        step(sensors, 80);
        assertEquals(4, occurrences(texts(), "11"));
        // Hiding and showing the face with a day-old count time must keep the sensor listener and
        // start again from 0.
        watch.engine.onVisibilityChanged(false);
        PreferencesUtil.storeLastStepCountTime(app, System.currentTimeMillis() - DAY);
        watch.engine.onVisibilityChanged(true);
        Host.settle();
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        assertEquals(4, occurrences(texts(), "0"));

        // with Google Fit on, the indicator shows Google Fit's steps
        send("power_fitnessData", fitness());
        // Google Fit's 4321 steps replace the sensor's count in every slot.
        step(sensors, 90);
        assertEquals(4, occurrences(texts(), "4321"));
    }

    // ---- the host's and the phone's part ----

    private void start() {
        // Listeners are bound before the face starts, so its first config reaches it.
        Host.bindListeners();
        watch = StartTest.Watch.start();
        // Premium on, since the premium indicators and taps are checked.
        send("power_premium", true);
    }

    /** Puts the device's time zone where the local hour now is the given one, as when the user travels. */
    private void at(int hour) {
        // Java's % keeps the sign of a negative result, hence the + 36 before the second %; the
        // offset lands in -12..11. For hour 15 and a UTC hour of 20: (-5 + 36) % 24 - 12 = -5.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = ((hour - utc) % 24 + 36) % 24 - 12;
        // %+03d always writes the sign and pads to three characters, so -5 gives "GMT-05:00" and 3
        // gives "GMT+03:00".
        move(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offset)));
    }

    private void move(TimeZone to) {
        TimeZone.setDefault(to);
        // The broadcast makes the face read the new default zone.
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        Host.settle();
    }

    private GoogleApiClient phone() {
        // Created and connected on first use, then reused for every send and read in the test.
        if (phone == null) {
            phone = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
            phone.connect();
        }
        return phone;
    }

    /** The phone puts a config DataMap (key, value, ...) on /power_config_data. */
    private void send(Object... pairs) {
        // Keys and values alternate; values that are neither Boolean nor Integer are cast to
        // String, so other types throw.
        DataMap map = new DataMap();
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            if (pairs[i + 1] instanceof Boolean) {
                map.putBoolean(key, (Boolean) pairs[i + 1]);
            } else if (pairs[i + 1] instanceof Integer) {
                map.putInt(key, (Integer) pairs[i + 1]);
            } else {
                map.putString(key, (String) pairs[i + 1]);
            }
        }
        DigitalWatchFaceUtil.putConfigDataItem(phone(), map, "/power_config_data");
        Host.settle();
    }

    private DataMap stored() {
        DataItem item = Wearable.DataApi.getDataItem(phone(), Uri.parse("wear://local/power_config_data"))
                .await().getDataItem();
        return DataMapItem.fromDataItem(item).getDataMap();
    }

    /**
     * Names and design coordinates alternate, so a name's coordinates are the entry right after
     * it.
     */
    private static final String[] TAPS = {"locker", "344,74", "top", "248,110", "center", "220,240",
            "bottom", "245,400", "left", "93,240", "right", "374,250", "steps", "100,290", "player", "95,140"};

    private void tap(String where) {
        // where must be one of the names in TAPS.
        String[] xy = TAPS[Arrays.asList(TAPS).indexOf(where) + 1].split(",");
        // The tap must reach the face; tests that expect a refused tap call watch.tap directly.
        assertTrue(watch.tap(WatchFaceService.TAP_TYPE_TAP, Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
    }

    private void install(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private void step(SensorManager sensors, float total) {
        // Each event has the current time as its timestamp and the sensor's running total as its
        // value.
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[]{total}).setTimestamp(System.nanoTime()).build());
        Host.settle();
    }

    // ---- what the face shows ----

    private String texts() {
        return texts(watch.engine);
    }

    /** The texts one frame draws visibly (not black on the dark face), in order, each followed by '|'. */
    private static String texts(CanvasWatchFaceService.Engine engine) {
        // Starting with '|' puts bars on both sides of every text, so tests can match "|text|"
        // exactly.
        final StringBuilder drawn = new StringBuilder("|");
        int size = StartTest.Watch.SIZE;
        Canvas canvas = new Canvas(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Black or fully transparent text is left out.
                if ((paint.getColor() & 0xFFFFFF) != 0 && paint.getAlpha() > 0) {
                    drawn.append(text).append('|');
                }
                // The text is still drawn, so onDraw runs as it would on a real canvas.
                super.drawText(text, x, y, paint);
            }
        };
        // onDraw is called directly on a throwaway canvas, so the holder's bitmap is left as it
        // was.
        engine.onDraw(canvas, new Rect(0, 0, size, size));
        return drawn.toString();
    }

    /** The highest and the lowest point of the forecast chart (its red and blue circles). */
    private float[] span() {
        // Screen y grows downward, so span[0] ends as the top point of the chart and span[1] as
        // the bottom one.
        final float[] span = {Float.MAX_VALUE, -Float.MAX_VALUE};
        int size = StartTest.Watch.SIZE;
        watch.engine.onDraw(new Canvas(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                if (paint.getColor() == Color.RED || paint.getColor() == Color.BLUE) {
                    span[0] = Math.min(span[0], y);
                    span[1] = Math.max(span[1], y);
                }
                super.drawCircle(x, y, radius, paint);
            }
        }, new Rect(0, 0, size, size));
        return span;
    }

    private String stopwatch() {
        // The first bar-enclosed HH:MM:SS text among those drawn.
        Matcher m = Pattern.compile("\\|(\\d\\d:\\d\\d:\\d\\d)\\|").matcher(texts());
        assertTrue(m.find());
        return m.group(1);
    }

    /** The view the Engine shows (nothing drawn names the menu). */
    private String view() throws Exception {
        // getDeclaredField only looks at the engine's own runtime class, so the field must be
        // declared there.
        Field field = watch.engine.getClass().getDeclaredField("configData");
        field.setAccessible(true);
        return ((ConfigData) field.get(watch.engine)).getViewOption().name();
    }

    /** The hour the face should show now, in the given form. */
    private static String hour(String format, int field) {
        // Read in the current default zone, so it follows at() and move().
        return String.format(format, Calendar.getInstance().get(field));
    }

    private static int px(Bitmap frame, int x, int y) {
        // Design point to surface pixel; for example 344,74 becomes 325,69 through integer
        // division.
        return frame.getPixel(x * StartTest.Watch.SIZE / 480, y * StartTest.Watch.SIZE / 480);
    }

    private static int count(Bitmap frame, int colour) {
        int n = 0;
        for (int x = 0; x < frame.getWidth(); x++) {
            for (int y = 0; y < frame.getHeight(); y++) {
                // Exact ARGB matches only, so blended edge pixels are not counted.
                n += frame.getPixel(x, y) == colour ? 1 : 0;
            }
        }
        return n;
    }

    /** The colour of a placeholder image (its most common opaque pixel). */
    private int colour(int drawable) {
        Bitmap b = BitmapFactory.decodeResource(app.getResources(), drawable);
        java.util.Map<Integer, Integer> seen = new java.util.HashMap<>();
        int best = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                int c = b.getPixel(x, y);
                seen.put(c, seen.containsKey(c) ? seen.get(c) + 1 : 1);
                // A colour replaces best only when it is opaque and seen more often, so a tie
                // keeps the colour found first.
                best = Color.alpha(c) == 255 && seen.get(c) > (seen.containsKey(best) ? seen.get(best) : 0) ? c : best;
            }
        }
        return best;
    }

    /** How often the frame draws exactly this text. */
    private static int occurrences(String texts, String text) {
        // Only texts equal to the whole string count; "0" does not match "10".
        return Collections.frequency(Arrays.asList(texts.split("\\|")), text);
    }

    // ---- the phone's data ----

    /** Weather of a city: now 21.8 °C (71.2 °F), then days of 11 to 22 °C. */
    private static String weather(String unit, int days) {
        ArrayList<DayForecast> forecasts = new ArrayList<>();
        for (int i = 1; i <= days; i++) {
            // Day i is i days ahead, with 10 + i and 18 + i as its two temperatures; for four
            // days, 11 to 14 and 19 to 22.
            forecasts.add(new DayForecast(System.currentTimeMillis() + i * DAY, 10 + i, 18 + i, 5));
        }
        return new Gson().toJson(
                new CurrentWeatherData(21.8f, 71.2f, unit, 3, "Testville", forecasts, new ArrayList<DayForecast>()));
    }

    /** Today: 4321 steps, 5 km, 250 kcal, 72 bpm, walking 30 min, running 1 h, biking 1.5 h; week and month totals. */
    private static String fitness() {
        // 7, 8 and 1 are the walking, running and biking types of the comment above.
        return fitness(7, 8, 1);
    }

    /** As fitness(), with today's activities of these types taking 30, 60, 90... minutes. */
    private static String fitness(int... activities) {
        long now = System.currentTimeMillis();
        DailyFitnessDataSummary today = new DailyFitnessDataSummary(now, now);
        today.setSteps(new StepHistory(4321));
        today.setDistance(new DistanceData(5000));
        today.setCalories(new CaloriesData(250));
        today.setHeartRate(new HeartRateData(72));
        for (int i = 0; i < activities.length; i++) {
            // The i-th activity lasts 30 * (i + 1) minutes, passed as milliseconds in a float.
            today.addActivity(new ActivitiesData(activities[i], (float) TimeUnit.MINUTES.toMillis(30 * (i + 1))));
        }
        FitnessDataSummary summary = new FitnessDataSummary();
        summary.setDataSummaries(new ArrayList<>(Arrays.asList(today)));
        // The week's totals: 10 hours, 50000 m, 2000 calories and 40000 steps, as the totals view
        // shows them.
        summary.setWeekDataSummary(new TotalDataSummary(TimeUnit.HOURS.toMillis(10), 50000, 2000, 40000));
        summary.setMonthDataSummary(new TotalDataSummary(TimeUnit.HOURS.toMillis(40), 200000, 8000, 160000));
        return new Gson().toJson(summary);
    }
}
