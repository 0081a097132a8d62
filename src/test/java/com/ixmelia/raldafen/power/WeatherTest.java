/*
 * Robolectric tests drive the phone's MainActivity and the watch face together against a local
 * HTTP server, then check the stored weather data, the phone's labels, the scheduled tasks and the
 * pixels the watch draws. Each user or host step is wrapped as an Action and passed to fetch.
 * fetch runs the step, then settles the host until every weather download that step started has
 * ended. It judges this by counting UpdateWeatherService log lines against the update broadcasts
 * caught by the receiver that boot registers. Order matters: a location must be simulated and the
 * server started before any fetch expected to succeed, and the phone's activity must be open
 * before any Click or Select.
 */
package com.ixmelia.raldafen.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.wearable.watchface.WatchFaceService;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.google.gson.Gson;
import com.ixmelia.raldafen.power.activity.MainActivity;
import com.ixmelia.raldafen.power.component.WeatherChartView;
import com.ixmelia.raldafen.power.util.IabHelper;
import com.raldafen.watch.common.weather.service.model.CurrentWeatherData;
import com.raldafen.watch.common.weather.service.model.DayForecast;
import com.raldafen.watch.common.weather.service.util.WeatherUtil;
import com.raldafen.watch.lib.common.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import standin.StandInServer;

/**
 * Issue 6: the weather, from the phone's settings screen and the scheduled task through UpdateWeatherService, the
 * three providers of the stand-in server and the data layer, to the watch's top indicator and forecast view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherTest {
    /** Where the top indicator draws its icon and its text on the 454-px watch (below them is the date). */
    private static final Rect ICON = new Rect(170, 75, 235, 130);
    private static final Rect TEXT = new Rect(228, 85, 340, 122);
    /**
     * A plain tap, the only tap type the tests send to the watch.
     */
    private static final int TAP = WatchFaceService.TAP_TYPE_TAP;

    /**
     * JUnit makes a fresh folder tree for each test and deletes it afterwards; the failed-fetch
     * test writes its broken responses there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Null until a test starts a server, which is why stop checks it first.
     */
    private StandInServer server;
    /**
     * Set by open; Click(int), select and text all look views up in it, so they need open to have
     * run first.
     */
    private Activity phone;
    /**
     * Counts the power_weather_last_update broadcasts; ended treats each one as a finished
     * download.
     */
    private int updates;

    @Before
    public void boot() throws Exception {
        // Registered before anything runs, so no broadcast from a successful download escapes the
        // count.
        ctx().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates++;
            }
        }, new IntentFilter("power_weather_last_update"));
        Host.bindListeners();
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
        // The paid flag is static, so it is cleared here and the next test starts without premium.
        IabHelper.sPaid = false;
    }

    @Test
    public void updateButtonFetchesStoresShowsTheTimeAndTheWatchShowsTemperatureIconAndDays() throws Exception {
        // Coordinates near Oslo; the later assertions expect Oslo as the stored city.
        locate(59.91, 10.75);
        StartTest.Watch watch = fetch(new Start());   // no server yet: the fetches of the face's start and of
        fetch(new Open());                            // the screen's opening fail
        unlockPremium();
        assertNull(stored());
        assertEquals("", text(R.id.lastUpdateWeatherTime));
        // Frames taken before any weather exists. The tap at (248, 110) opens the forecast view,
        // as in forecastView, and the lower tap brings the clock back, which the next clock frame
        // relies on.
        Bitmap clockBefore = watch.frame();
        watch.tap(TAP, 248, 110);
        Bitmap daysBefore = watch.frame();
        watch.tap(TAP, 245, 400);

        server = Host.startServer();
        // This click's download is the first to reach the server, so stored now holds its result.
        fetch(new Click(R.id.updateWeather));
        CurrentWeatherData weather = stored();
        assertEquals("Oslo", weather.city);
        assertEquals(18f, weather.getCurrentTemp(), 0f);
        assertEquals("C", weather.unit);
        assertEquals(4, weather.dayForecasts.size());
        assertEquals(shownTime(), text(R.id.lastUpdateWeatherTime));

        // The top indicator: the temperature's text instead of "-", the condition's icon instead of the fallback.
        Bitmap clock = watch.frame();
        // More than 150 extra near-white pixels in the text area means a temperature was drawn
        // where the dash stood.
        assertTrue(count(clock, TEXT, Color.WHITE) > count(clockBefore, TEXT, Color.WHITE) + 150);
        // The centre colour of the stored symbol's icon must be absent before the download and
        // cover more than 500 pixels after it.
        int icon = iconColour(weather.symbol);
        assertEquals(0, count(clockBefore, ICON, icon));
        assertTrue(count(clock, ICON, icon) > 500);
        // The forecast view: the days' chart (red highs, blue lows) where "No forecasts" was.
        watch.tap(TAP, 248, 110);
        Bitmap days = watch.frame();
        for (int colour : new int[] {Color.RED, Color.BLUE}) {
            // Whole-frame counts: no pure red or blue before any forecast, and more than 50 of
            // each once the chart is drawn.
            assertEquals(0, count(daysBefore, null, colour));
            assertTrue(count(days, null, colour) > 50);
        }
    }

    @Test
    public void aProviderChosenOnTheScreenIsAskedInItsOwnFormat() throws Exception {
        locate(59.91, 10.75);
        server = Host.startServer();
        fetch(new Open());
        // spinner position, city, current and the first coming day's low, high and condition (WeatherType ordinal)
        Object[][] cases = {
                {0, "OpenWeatherMap", "London", 16.4f, 10.9f, 19.7f, 3},
                {2, "Yahoo", "New York", 24f, 19f, 29f, 1},
                {1, "YR", "Oslo", 18f, 11f, 21f, 3}};
        // The positions go 0, 2, 1, so each selection differs from the one before it, and the
        // spinner reports it as a change that starts the download fetch waits for.
        for (Object[] c : cases) {
            fetch(new Select(R.id.weatherProviderSpinner, (Integer) c[0]));
            // Choosing a position saves the provider's name under power_weather_provider.
            assertEquals(c[1], PreferencesUtil.getPrefs(ctx(), "power_weather_provider", ""));
            CurrentWeatherData weather = stored();
            // The provider name is each assertion's message, so a failure says which provider
            // broke.
            assertEquals(c[1] + "", c[2], weather.city);
            assertEquals(c[1] + "", (Float) c[3], weather.tempC, 0.01f);
            assertEquals(c[1] + "", 4, weather.dayForecasts.size());
            // Index 0 is the first coming day, matching the low, high and condition columns of the
            // case table.
            DayForecast tomorrow = weather.dayForecasts.get(0);
            assertEquals(c[1] + "", (Float) c[4], tomorrow.min, 0.01f);
            assertEquals(c[1] + "", (Float) c[5], tomorrow.max, 0.01f);
            assertEquals(c[1] + "", c[6], tomorrow.symbolIcon);
            // noon of the day in the phone's zone, so that the watch names the right weekday
            assertEquals(c[1] + "", "2024-06-04 12:00",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(tomorrow.timestamp)));
        }
    }

    @Test
    public void unitSettingShowsCelsiusOrFahrenheitOnPhoneAndWatchAndTheNextFetchKeepsIt() throws Exception {
        // forecastView leaves the face on its forecast view, so each frame shows the days in the
        // current unit.
        StartTest.Watch watch = forecastView();
        Bitmap celsius = watch.frame();

        // Called without fetch, so the checks that follow need no download to end; 18 °C reads as
        // 18 × 9 / 5 + 32 = 64.4 °F.
        select(R.id.weatherUnitSpinner, 1);
        CurrentWeatherData weather = stored();
        assertEquals("F", weather.unit);
        assertEquals(64.4f, weather.getCurrentTemp(), 0.01f);
        Bitmap fahrenheit = watch.frame();
        assertFalse(celsius.sameAs(fahrenheit));

        // A new download must keep the Fahrenheit unit and give a frame identical, pixel for
        // pixel, to the earlier Fahrenheit one.
        fetch(new Click(R.id.updateWeather));
        assertEquals("F", stored().unit);
        assertTrue(fahrenheit.sameAs(watch.frame()));
        // Switching back must restore the exact Celsius frame.
        select(R.id.weatherUnitSpinner, 0);
        assertTrue(celsius.sameAs(watch.frame()));
    }

    @Test
    public void cityNameIsTheProvidersInAutomaticModeAndTheSavedCityInManualMode() throws Exception {
        StartTest.Watch watch = forecastView();
        assertEquals("Oslo", stored().city);
        Bitmap automatic = watch.frame();

        // Manual mode is set straight in the preferences, without the dialog; the next download
        // must then name the saved city.
        PreferencesUtil.savePrefs(ctx(), "power_location_type", "power_selected_location");
        PreferencesUtil.savePrefs(ctx(), "power_selected_city", "Paris");
        PreferencesUtil.savePrefs(ctx(), "power_lat", 48.85f);
        PreferencesUtil.savePrefs(ctx(), "power_lng", 2.34f);
        fetch(new Click(R.id.updateWeather));
        assertEquals("Paris", stored().city);
        Bitmap manual = watch.frame();
        // the same days, another name under them
        int nameTop = 320;
        assertTrue(crop(automatic, 0, nameTop).sameAs(crop(manual, 0, nameTop)));
        assertFalse(crop(automatic, nameTop, 360).sameAs(crop(manual, nameTop, 360)));
    }

    @Test
    public void locationDialogListsTheMatchingCitiesAndThePickedOneIsSavedShownAndUsed() throws Exception {
        locate(59.91, 10.75);
        server = Host.startServer();
        fetch(new Open());
        unlockPremium();
        click(phone.findViewById(R.id.textViewLocation));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText query = (EditText) dialog.findViewById(R.id.location_query);
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        assertTrue(((android.widget.RadioButton) dialog.findViewById(R.id.automaticRadioBtn)).isChecked());
        assertEquals(View.INVISIBLE, query.getVisibility());

        // Choosing manual mode saves the location type at once and shows the search box.
        click(dialog.findViewById(R.id.selectedLocationRadioBtn));
        assertEquals("power_selected_location", PreferencesUtil.getPrefs(ctx(), "power_location_type", ""));
        assertEquals(View.VISIBLE, query.getVisibility());
        // Each query waits for its own search: "zzz" must empty the list and "par" must leave a
        // single row.
        type(query, "lon", list, 2);
        assertEquals("London, United Kingdom", item(list, 0).getText().toString());
        assertEquals("New London, United States", item(list, 1).getText().toString());
        type(query, "zzz", list, 0);
        type(query, "par", list, 1);

        // Picking the row closes the dialog, saves the city and its coordinates, and starts the
        // download that fetch waits for.
        fetch(new Click(item(list, 0)));
        assertFalse(dialog.isShowing());
        assertEquals("Paris", text(R.id.textViewLocation));
        assertEquals("Paris", PreferencesUtil.getPrefs(ctx(), "power_selected_city", ""));
        assertEquals(48.85693f, PreferencesUtil.getPrefs(ctx(), "power_lat", 0f), 1e-4f);
        assertEquals(2.3412f, PreferencesUtil.getPrefs(ctx(), "power_lng", 0f), 1e-4f);
        assertEquals("Paris", stored().city);
        // The last request logged under the YRWeatherProvider tag must carry the saved
        // coordinates, matched to three decimals.
        String asked = lastLog("YRWeatherProvider");
        assertTrue(asked, asked.contains("lat=48.856") && asked.contains("lon=2.341"));

        // Back to automatic: the dialog opens in manual mode and closes on the switch.
        click(phone.findViewById(R.id.textViewLocation));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.location_query).getVisibility());
        fetch(new Click(dialog.findViewById(R.id.automaticRadioBtn)));
        assertEquals("Oslo", stored().city);
        assertFalse(dialog.isShowing());
        assertEquals("power_automatic", PreferencesUtil.getPrefs(ctx(), "power_location_type", ""));
        assertEquals(phone.getString(R.string.automatic), text(R.id.textViewLocation));
    }

    @Test
    public void refreshSettingSchedulesPeriodicFetchesUntilTheFaceGoesAway() throws Exception {
        locate(59.91, 10.75);
        server = Host.startServer();
        StartTest.Watch watch = fetch(new Start());
        fetch(new Open());
        // Position 0 of the refresh spinner schedules the periodic task every 3600 s, one hour.
        fetch(new Select(R.id.weatherUpdateTimeSpinner, 0));
        assertEquals(3600L, periodic().getPeriod());

        int before = updates;
        // One simulated hour runs the task once, giving one broadcast and a refreshed label on the
        // phone.
        fetch(new Idle(Duration.ofHours(1)));
        assertEquals(before + 1, updates);
        assertEquals(shownTime(), text(R.id.lastUpdateWeatherTime));

        // Destroying the watch engine must cancel the task, after which two more idle hours bring
        // no update.
        watch.engine.onDestroy();
        Host.settle();
        assertNull(periodic());
        new Idle(Duration.ofHours(2)).run();
        Host.settle();
        assertEquals(before + 1, updates);
    }

    @Test
    public void failedFetchIsLoggedAndLeavesTheStoredWeather() throws Exception {
        locate(59.91, 10.75);
        server = Host.startServer();
        fetch(new Open());
        // The good data as JSON and the shown time are kept, to prove the failures change neither.
        String good = new Gson().toJson(stored());
        String time = text(R.id.lastUpdateWeatherTime);

        // With the server stopped, this click's download fails: error one of four.
        server.stop();
        fetch(new Click(R.id.updateWeather));
        // A new server answers every file the providers read with an HTML error page, on the port
        // in the JVM's http.proxyPort property.
        File bad = tmp.newFolder();
        for (String name : new String[] {"yr.xml", "owm_weather.json", "owm_forecast.json", "yahoo.json"}) {
            Files.write(new File(bad, name).toPath(), "<html>Service Unavailable</html>".getBytes(StandardCharsets.UTF_8));
        }
        server = StandInServer.start(Integer.parseInt(System.getProperty("http.proxyPort")), bad);
        // This click and the two provider switches each fail on the HTML, giving errors two to
        // four.
        fetch(new Click(R.id.updateWeather));
        fetch(new Select(R.id.weatherProviderSpinner, 0));
        fetch(new Select(R.id.weatherProviderSpinner, 2));

        // Exactly four error logs, while the stored data and the shown time stay those of the good
        // download.
        assertEquals(4, logs("UpdateWeatherService", "Error occurred on weather update"));
        assertEquals(good, new Gson().toJson(stored()));
        assertEquals(time, text(R.id.lastUpdateWeatherTime));
    }

    @Test
    public void withoutADeviceLocationTheRunGivesUpAfterTwoMinutes() throws Exception {
        server = Host.startServer();
        // No location is simulated in this test.
        open();
        // At 119 s the run is still waiting for a location and has logged no download start.
        new Idle(Duration.ofSeconds(119)).run();
        Host.settle();
        assertEquals(0, logs("UpdateWeatherService", "Start downloading"));
        // Two more seconds pass the two-minute mark; fetch sees a start and the not-found log as
        // its ending, and nothing is stored.
        fetch(new Idle(Duration.ofSeconds(2)));
        assertEquals(1, logs("UpdateWeatherService", "Not found last location"));
        assertNull(stored());
    }

    @Test
    public void forecastDaysRoundHalfUpInTheChosenUnit() {
        // Halves round away from zero: 20.5 to 21 and -2.5 to -3. For F the Celsius value is
        // converted first, 21.5 × 1.8 + 32 = 70.7, which rounds to 71.
        assertEquals(21, WeatherChartView.getRoundTemp("C", 20.5));
        assertEquals(-3, WeatherChartView.getRoundTemp("C", -2.5));
        assertEquals(71, WeatherChartView.getRoundTemp("F", 21.5));
    }

    // ---- the user's and the host's actions ----

    private final class Start implements Action {
        @Override
        public Object run() {
            // The returned Watch is what fetch hands back to the test.
            return StartTest.Watch.start();
        }
    }

    private final class Open implements Action {
        @Override
        public Object run() {
            open();
            return null;
        }
    }

    private final class Click implements Action {
        private final View view;

        /**
         * The view is looked up when the action is built, so phone must already be open.
         */
        Click(int id) {
            this(phone.findViewById(id));
        }

        Click(View view) {
            this.view = view;
        }

        @Override
        public Object run() {
            click(view);
            return null;
        }
    }

    private final class Select implements Action {
        private final int id;
        private final int position;

        Select(int id, int position) {
            this.id = id;
            this.position = position;
        }

        @Override
        public Object run() {
            select(id, position);
            return null;
        }
    }

    private static final class Idle implements Action {
        private final Duration time;

        Idle(Duration time) {
            this.time = time;
        }

        @Override
        public Object run() {
            // Advances the main looper's clock by the duration and runs every task that falls due
            // in that time.
            shadowOf(Looper.getMainLooper()).idleFor(time);
            return null;
        }
    }

    /**
     * A step a test takes that may start a weather download; fetch runs it and returns its result.
     */
    private interface Action {
        Object run();
    }

    /** Does the action, then lets the host run until every weather fetch it led to has ended. */
    @SuppressWarnings("unchecked")
    private <T> T fetch(Action action) {
        // Downloads started so far; the action must add at least one to this.
        int started = logs("UpdateWeatherService", "Start downloading");
        T result = (T) action.run();
        // Allows up to 30 s of real time for network threads.
        long end = System.currentTimeMillis() + 30000;
        int now;
        // Keeps settling until a new start is logged and the endings have caught up with all
        // starts; for example, 3 starts and 2 endings keep it waiting.
        do {
            Host.settle();
            now = logs("UpdateWeatherService", "Start downloading");
        } while ((now == started || now > ended()) && System.currentTimeMillis() < end);
        // Fails if no download started, or if one was still running at the deadline.
        assertTrue("no weather fetch ended", now > started && now <= ended());
        // One more settle lets the views catch up with the last ending.
        Host.settle();
        return result;
    }

    /**
     * A run ends in one of three ways: the update broadcast on success, an error log, or a
     * not-found log.
     */
    private int ended() {
        return updates + logs("UpdateWeatherService", "Error occurred on weather update")
                + logs("UpdateWeatherService", "Not found last location");
    }

    private void open() {
        // Builds MainActivity through its whole start-up; opening the screen itself starts a
        // download, which is why tests wrap this in fetch.
        phone = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
    }

    private static void click(View view) {
        // A disabled view would ignore the click, so the test fails here instead.
        assertTrue(view.isEnabled());
        view.performClick();
        Host.settle();
    }

    private void select(int id, int position) {
        Spinner spinner = (Spinner) phone.findViewById(id);
        // A disabled spinner is refused for the same reason as in click.
        assertTrue(spinner.isEnabled());
        spinner.setSelection(position);
        Host.settle();
    }

    /** Buys premium, as a paying user does: it opens the location dialog and the watch's taps. */
    /** Both programs started with the server up in Oslo, premium bought, and the face's forecast view open. */
    private StartTest.Watch forecastView() throws Exception {
        locate(59.91, 10.75);
        server = Host.startServer();
        StartTest.Watch watch = fetch(new Start());
        fetch(new Open());
        unlockPremium();
        // The tap at (248, 110) switches the face to its forecast view.
        watch.tap(TAP, 248, 110);
        return watch;
    }

    private void unlockPremium() {
        // The static flag is set before the click, so the premium button finds the user already
        // paid.
        IabHelper.sPaid = true;
        click(phone.findViewById(R.id.btnPremiumFirst));
    }

    /** Types a query and waits for the search (500 ms after the typing) to list the expected number of cities. */
    private static void type(EditText query, String text, ListView list, int expected) {
        // Each pass idles the looper 500 ms, the search's delay, until the list size matches or 10
        // s of real time pass.
        query.setText(text);
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Host.settle();
        } while (list.getAdapter().getCount() != expected && System.currentTimeMillis() < end);
        assertEquals(text, expected, list.getAdapter().getCount());
    }

    private static TextView item(ListView list, int position) {
        // Rows not yet laid out are null, so the adapter builds a fresh view for that position.
        View row = list.getChildAt(position);
        return (TextView) (row != null ? row : list.getAdapter().getView(position, null, list));
    }

    private String text(int id) {
        return ((TextView) phone.findViewById(id)).getText().toString();
    }

    private static String shownTime() {
        // Formats the saved last-update time in the pattern the phone's label is expected to show;
        // -1 stands for never saved.
        long time = PreferencesUtil.getPrefs(ctx(), "power_weather_last_update", -1L);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    private static CurrentWeatherData stored() {
        // Null until some weather has been stored.
        return WeatherUtil.getCurrentWeatherData(ctx());
    }

    private static PeriodicTask periodic() {
        // Finds the periodic task tagged power_weather_tag, or returns null once it has been
        // cancelled.
        for (Task task : GcmNetworkManager.getInstance(ctx()).getScheduledTasks()) {
            if (task instanceof PeriodicTask && "power_weather_tag".equals(task.getTag())) {
                return (PeriodicTask) task;
            }
        }
        return null;
    }

    private static int logs(String tag, String start) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Counts messages that begin with the text after trimming, so each log line counts at
            // most once.
            n += item.msg.trim().startsWith(start) ? 1 : 0;
        }
        return n;
    }

    private static String lastLog(String tag) {
        // Empty when the tag logged nothing.
        String last = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            last = item.msg;
        }
        return last;
    }

    private static void locate(double latitude, double longitude) {
        // A GPS location stamped with the current time, given to the shadow location manager as
        // the device's position.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) ctx().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The solid colour of the watch's icon for a weather symbol. */
    private static int iconColour(int symbol) {
        // The symbol indexes the weatherIconIds array, the icon's centre pixel gives its solid
        // colour, and the array is recycled once read.
        TypedArray icons = ctx().getResources().obtainTypedArray(R.array.weatherIconIds);
        Bitmap icon = BitmapFactory.decodeResource(ctx().getResources(), icons.getResourceId(symbol, 0));
        icons.recycle();
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    /** Pixels of a colour in an area (null: all); white counts the near-white ones too (text). */
    private static int count(Bitmap bitmap, Rect area, int colour) {
        // A null area means the whole bitmap; x and y run up to right and bottom, exclusive.
        Rect r = area != null ? area : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int n = 0;
        for (int x = r.left; x < r.right; x++) {
            for (int y = r.top; y < r.bottom; y++) {
                int p = bitmap.getPixel(x, y);
                // Near-white also counts anti-aliased text; any other colour must match exactly,
                // alpha included.
                boolean white = Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) > 200;
                n += (colour == Color.WHITE ? white : p == colour) ? 1 : 0;
            }
        }
        return n;
    }

    private static Bitmap crop(Bitmap bitmap, int top, int bottom) {
        // Full width, rows from top up to bottom, exclusive.
        return Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bottom - top);
    }

    private static Context ctx() {
        // Robolectric's application, used here for preferences, receivers, resources and system
        // services.
        return RuntimeEnvironment.getApplication();
    }
}
