/*
 * Robolectric tests drive the phone's settings screen and check each change in three places: the
 * control's own state, the default shared preferences, and the DataMaps that reach the watch side
 * on /power_config_data. Before each test a data listener is added that appends every DataMap on
 * that path to watchGot. open() clears that list and launches MainActivity again, so atWatch only
 * sees what was sent since the latest open. Stored values are seeded with save before open and
 * read back with saved after a click or selection. Premium-only controls need unlockPremium first,
 * and the static IabHelper.sPaid flag it sets is cleared after every test.
 */
package com.ixmelia.raldafen.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.watchface.WatchFaceService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.ixmelia.raldafen.power.activity.MainActivity;
import com.ixmelia.raldafen.power.component.CircleButton;
import com.ixmelia.raldafen.power.component.ColorPickerDialog;
import com.ixmelia.raldafen.power.provider.ConfigDataProvider;
import com.ixmelia.raldafen.power.util.IabHelper;
import com.raldafen.watch.common.weather.service.UpdateWeatherService;
import com.raldafen.watch.common.weather.service.model.CurrentWeatherData;
import com.raldafen.watch.common.weather.service.model.DayForecast;
import com.raldafen.watch.common.weather.service.util.WeatherUtil;
import com.raldafen.watch.lib.common.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.StandInServer;

/**
 * Issue 4: the phone app's settings screen (MainActivity hosting MainFragment, launched as the launcher does) and
 * what it sends to the watch. "Sent" is seen on the watch: the message goes through DataManager on /power_config_data
 * to the watch's ConfigDataListenerService, which puts it in the data layer, where a data listener of this test
 * (standing for the watch face) hears it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAppTest {
    /** The checkboxes, their preference keys and their defaults on a fresh screen. */
    private static final int[] BOXES = {R.id.use24HourFormat, R.id.useAnimation, R.id.centerOk, R.id.fullAmbient,
            R.id.useInteractive, R.id.leadingZero, R.id.showShortcuts, R.id.smallPeekCard, R.id.useTapIndicator,
            R.id.displayTransparentPeek, R.id.usePremium, R.id.usePresetColors};
    /**
     * Index i of BOXES, BOX_KEYS and BOX_DEFAULTS describes the same checkbox, so the three arrays
     * must keep one order and the same length, twelve.
     */
    private static final String[] BOX_KEYS = {"power_use_24h_format", "power_use_animation", "power_ok_center",
            "power_full_ambient", "power_use_interactive", "power_leading_zero", "power_show_shortcuts",
            "power_small_peek_card", "power_use_tap", "power_transparent_peek", "power_premium",
            "power_use_preset_colors"};
    /**
     * Expected checked state on a screen opened with nothing stored; for example index 1,
     * power_use_animation, starts checked.
     */
    private static final boolean[] BOX_DEFAULTS = {false, true, false, false, false, true, true, false, true, false,
            false, true};
    /**
     * COLOUR_BUTTONS, COLOUR_KEYS and COLOUR_DEFAULTS line up by index in the same way, four
     * entries each.
     */
    private static final int[] COLOUR_BUTTONS = {R.id.backgroundColorInteractive, R.id.backgroundColorAmbient,
            R.id.textColor, R.id.textColorAmbient};
    private static final String[] COLOUR_KEYS = {"power_bg_interactive_color", "power_bg_ambient_color",
            "power_text_color", "power_text_ambient_color"};
    private static final int[] COLOUR_DEFAULTS = {Constants.DEFAULT_BG_INTERACTIVE_COLOR_VALUE,
            Constants.DEFAULT_BG_AMBIENT_COLOR_VALUE, Constants.DEFAULT_TEXT_COLOR_VALUE,
            Constants.DEFAULT_TEXT_AMBIENT_COLOR_VALUE};
    /**
     * The eight slot spinners; their preference keys are built in the tests as "power_key_place_"
     * + (i + 1), so PLACES[0] pairs with power_key_place_1.
     */
    private static final int[] PLACES = {R.id.placeHolder1Spinner, R.id.placeHolder2Spinner, R.id.placeHolder3Spinner,
            R.id.placeHolder4Spinner, R.id.placeHolder5Spinner, R.id.placeHolder6Spinner, R.id.placeHolder7Spinner,
            R.id.placeHolder8Spinner};
    /**
     * Selected positions, not stored values, on a fresh screen; the stored values are strings, and
     * in these tests a value equals its position, as in "24" at position 24.
     */
    private static final int[] PLACE_DEFAULTS = {24, 1, 17, 0, 2, 16, 0, 1};

    /**
     * Every DataMap heard on /power_config_data, in arrival order; open and unlockPremium clear
     * it, and atWatch scans it so that the last map holding a key wins.
     */
    private final List<DataMap> watchGot = new ArrayList<>();
    private Application app;
    /**
     * The activity from the latest open; view looks controls up on it, so a control fetched before
     * another open belongs to the older activity.
     */
    private MainActivity screen;

    @Before
    public void bootBothDevices() {
        app = RuntimeEnvironment.getApplication();
        Host.bindListeners();
        // This client takes the watch face's part; its listener is added before any screen opens,
        // so the sends made while open() launches the activity are recorded too.
        GoogleApiClient watch = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        watch.connect();
        Wearable.DataApi.addListener(watch, new DataApi.DataListener() {
            @Override
            public void onDataChanged(DataEventBuffer events) {
                for (DataEvent event : events) {
                    // Only the config path is kept, so data on other paths never shows up in
                    // atWatch.
                    if ("/power_config_data".equals(event.getDataItem().getUri().getPath())) {
                        watchGot.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap());
                    }
                }
            }
        });
    }

    @After
    public void unpaid() {
        // Being static, the flag would otherwise keep its value into the following tests and make
        // premium look bought.
        IabHelper.sPaid = false;
    }

    @Test
    public void opensWithDefaultsOrStoredSettings() {
        // Nothing is stored yet, so every control must show its default.
        open();
        for (int i = 0; i < BOXES.length; i++) {
            assertEquals(BOX_KEYS[i], BOX_DEFAULTS[i], this.<CheckBox>view(BOXES[i]).isChecked());
        }
        for (int i = 0; i < PLACES.length; i++) {
            assertEquals(PLACE_DEFAULTS[i], position(PLACES[i]));
        }
        int[] spinners = {R.id.weatherUnitSpinner, R.id.googleFitDistanceUnitSpinner, R.id.weatherUpdateTimeSpinner,
                R.id.googleFitIntervalSpinner, R.id.screenTimeSpinner, R.id.weatherProviderSpinner,
                R.id.dateFormatsSpinner};
        // Defaults in the order of spinners; for example weatherUpdateTimeSpinner starts at
        // position 2.
        int[] defaults = {0, 0, 2, 2, 0, 1, 0};
        for (int i = 0; i < spinners.length; i++) {
            assertEquals(defaults[i], position(spinners[i]));
        }
        for (int i = 0; i < COLOUR_BUTTONS.length; i++) {
            assertEquals(COLOUR_DEFAULTS[i], this.<CircleButton>view(COLOUR_BUTTONS[i]).getColor());
        }
        // No weather update has been stored, so the update time text is empty.
        assertEquals("", text(R.id.lastUpdateWeatherTime));
        assertEquals(app.getString(R.string.automatic), text(R.id.textViewLocation));
        assertEquals(app.getString(R.string.fit_not_connected), text(R.id.textViewGoogleFit));

        for (int i = 0; i < BOXES.length; i++) {
            // Each box is stored as the opposite of its default, so the second open proves that
            // stored values win over defaults.
            save(BOX_KEYS[i], !BOX_DEFAULTS[i]);
        }
        for (int i = 0; i < PLACES.length; i++) {
            // Place i is stored as the string of i + 3, so power_key_place_1 holds "3" and its
            // spinner must show position 3.
            save("power_key_place_" + (i + 1), String.valueOf(i + 3));
        }
        // Keys and values alternate. The value's Java type matters because save picks putBoolean,
        // putInt, putLong or putString by class; 12 * 3600000 is an Integer of 43200000, not a
        // Long.
        Object[] stored = {"power_weather_unit", "F", "power_distance_unit_on_gf", "ml", "power_weather_refresh",
                12 * 3600000, "power_google_fit_intervals", 60, "power_screen_time", 30000, "power_weather_provider",
                "Yahoo", "power_key_date_format", 1, "power_google_fit_logged_in", true,
                "power_location_type", "power_selected_location", "power_selected_city", "Oslo"};
        for (int i = 0; i < stored.length; i += 2) {
            save((String) stored[i], stored[i + 1]);
        }
        for (int i = 0; i < COLOUR_KEYS.length; i++) {
            // 0xFF102030 + i gives four distinct opaque colours, one for each key.
            save(COLOUR_KEYS[i], 0xFF102030 + i);
        }
        long updated = 1700000000000L;
        // A long literal, so save stores it with putLong.
        save("power_weather_last_update", updated);
        // A new activity is built, and it reads the values stored above.
        open();
        for (int i = 0; i < BOXES.length; i++) {
            assertEquals(BOX_KEYS[i], !BOX_DEFAULTS[i], this.<CheckBox>view(BOXES[i]).isChecked());
        }
        for (int i = 0; i < PLACES.length; i++) {
            assertEquals(i + 3, position(PLACES[i]));
        }
        // Positions expected for the stored values, in the order of spinners: "F" at 1, "ml" at 1,
        // 12 h at 4, 60 at 4, 30000 at 3, "Yahoo" at 2 and date format 1 at 1.
        int[] expected = {1, 1, 4, 4, 3, 2, 1};
        for (int i = 0; i < spinners.length; i++) {
            assertEquals(expected[i], position(spinners[i]));
        }
        for (int i = 0; i < COLOUR_BUTTONS.length; i++) {
            assertEquals(0xFF102030 + i, this.<CircleButton>view(COLOUR_BUTTONS[i]).getColor());
        }
        // The expected text is formatted with the same pattern in the default zone, so the check
        // does not depend on where it runs.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(updated)),
                text(R.id.lastUpdateWeatherTime));
        assertEquals("Oslo", text(R.id.textViewLocation));
        assertEquals(app.getString(R.string.fit_connected), text(R.id.textViewGoogleFit));

        // A weather update while the screen is open shows its time.
        save("power_weather_last_update", updated + 60000);
        // The broadcast's action is the preference key itself; the open screen has to re-read the
        // stored time when it hears it.
        app.sendBroadcast(new Intent("power_weather_last_update"));
        Host.settle();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(updated + 60000)),
                text(R.id.lastUpdateWeatherTime));
    }

    @Test
    public void eachCheckboxSavesAndSendsItsKeyWithToast() {
        open();
        // Several boxes are premium-only, and click fails on a disabled control, so premium is
        // bought first.
        unlockPremium();
        for (int i = 0; i < BOXES.length; i++) {
            CheckBox box = view(BOXES[i]);
            // The expected state is the opposite of what the box shows before the click.
            boolean checked = !box.isChecked();
            // The toast count is taken before the click, so each click must add exactly one toast.
            int toasts = ShadowToast.shownToastCount();
            click(box);
            assertEquals(BOX_KEYS[i], checked, box.isChecked());
            assertEquals(BOX_KEYS[i], checked, saved(BOX_KEYS[i]));
            assertEquals(BOX_KEYS[i], checked, atWatch(BOX_KEYS[i]));
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(app.getString(R.string.data_changes_are_sent), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void eachSpinnerSavesAndSendsItsValue() {
        // The logged-in flag is stored before open, so the screen starts connected to Google Fit
        // for the fit spinners below.
        save("power_google_fit_logged_in", true);
        open();
        unlockPremium();
        for (int i = 0; i < PLACES.length; i++) {
            // Slot i is set to position 10 + i; for slot 1 that is position 10, which must be
            // saved and sent as "10".
            select(PLACES[i], 10 + i);
            assertEquals(String.valueOf(10 + i), saved("power_key_place_" + (i + 1)));
            assertEquals(String.valueOf(10 + i), atWatch("power_key_place_" + (i + 1)));
        }
        // Groups of four: spinner id, position, preference key and expected value. assertEquals
        // compares objects with equals, so the type must match what the screen stores: an Integer
        // of 15000 for screen time, a String for the distance unit.
        Object[] cases = {R.id.dateFormatsSpinner, 1, "power_key_date_format", 1,
                R.id.screenTimeSpinner, 2, "power_screen_time", 15000,
                R.id.googleFitIntervalSpinner, 4, "power_google_fit_intervals", 60,
                R.id.googleFitDistanceUnitSpinner, 1, "power_distance_unit_on_gf", "ml",
                R.id.googleFitDistanceUnitSpinner, 0, "power_distance_unit_on_gf", "km"};
        // Steps of four walk the groups; the last two switch to miles and back to km, so both
        // directions are checked.
        for (int i = 0; i < cases.length; i += 4) {
            select((Integer) cases[i], (Integer) cases[i + 1]);
            assertEquals(cases[i + 3], saved((String) cases[i + 2]));
            assertEquals(cases[i + 3], atWatch((String) cases[i + 2]));
        }
    }

    @Test
    public void weatherSpinnersRewriteWeatherAskForItNowAndReschedule() {
        // Both temperatures are stored, 20 for Celsius and 68 for Fahrenheit, so after a switch of
        // unit the reading from getCurrentTemp shows which one is in use.
        WeatherUtil.storeCurrentWeatherData(app, new CurrentWeatherData(20f, 68f, "C", 3, "Oslo",
                new ArrayList<DayForecast>(), new ArrayList<DayForecast>()));
        open();
        // Position 1 is "F"; the stored weather has to be rewritten in the new unit, keeping the
        // city.
        select(R.id.weatherUnitSpinner, 1);
        assertEquals("F", saved("power_weather_unit"));
        CurrentWeatherData stored = WeatherUtil.getCurrentWeatherData(app);
        assertEquals("F", stored.unit);
        assertEquals(68f, stored.getCurrentTemp(), 0f);
        assertEquals("Oslo", stored.city);
        // The watch gets the weather as JSON under power_weather_data, parsed here with the same
        // util that stores it.
        CurrentWeatherData sent = WeatherUtil.convertJsonToCurrentWeatherData(app, (String) atWatch("power_weather_data"));
        assertEquals("F", sent.unit);
        assertEquals(68f, sent.getCurrentTemp(), 0f);

        // pick rather than select, so the service start it causes stays in the shadow's queue for
        // weatherTaskStarted; position 2 saves "Yahoo".
        pick(R.id.weatherProviderSpinner, 2);
        assertEquals("Yahoo", saved("power_weather_provider"));
        assertEquals("NOW", weatherTaskStarted());

        // No periodic weather task exists until the refresh time is changed.
        assertNull(periodicWeatherTask());
        pick(R.id.weatherUpdateTimeSpinner, 0);
        // Position 0 stores 3600000 ms; a GcmNetworkManager PeriodicTask counts its period in
        // seconds, hence 3600.
        assertEquals(3600000, saved("power_weather_refresh"));
        assertEquals(3600L, periodicWeatherTask().getPeriod());
        // weatherTaskStarted drained the queue earlier, so this "NOW" comes from the refresh
        // change.
        assertEquals("NOW", weatherTaskStarted());
    }

    @Test
    public void weatherUnitWithNoStoredWeatherStoresAndSendsTheUnit() {
        // Nothing is stored, so the unit change has to create weather data rather than rewrite it.
        open();
        select(R.id.weatherUnitSpinner, 1);
        assertEquals("F", WeatherUtil.getCurrentWeatherData(app).unit);
        assertEquals("F", WeatherUtil.convertJsonToCurrentWeatherData(app, (String) atWatch("power_weather_data")).unit);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colourButtonsOpenThePickerAndThePickedColourIsSavedShownAndSent() {
        open();
        unlockPremium();
        // The colours the picker offers; button i takes entry 4 + i, so each button gets a
        // different colour. The array is recycled at the end.
        TypedArray offered = app.getResources().obtainTypedArray(R.array.pickerColors);
        for (int i = 0; i < COLOUR_BUTTONS.length; i++) {
            CircleButton button = view(COLOUR_BUTTONS[i]);
            click(button);
            Dialog picker = ShadowDialog.getLatestDialog();
            assertTrue(picker instanceof ColorPickerDialog);
            assertTrue(picker.isShowing());
            int colour = offered.getColor(4 + i, 0);
            // grid finds the first GridLayout in the dialog's view tree; the check relies on its
            // children being in the order of pickerColors.
            click(grid(picker.getWindow().getDecorView()).getChildAt(4 + i));
            assertFalse(picker.isShowing());
            assertEquals(colour, saved(COLOUR_KEYS[i]));
            assertEquals(colour, atWatch(COLOUR_KEYS[i]));
            // The button is drawn and its centre pixel read, so the colour must really be shown,
            // not only stored in the button.
            Bitmap shown = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
            button.draw(new Canvas(shown));
            assertEquals(colour, shown.getPixel(button.getWidth() / 2, button.getHeight() / 2));
        }
        offered.recycle();
    }

    @Test
    public void resetAsksFirstThenRestoresEveryDefaultAndSendsTheWholeConfig() {
        // Non-default values are stored before the screen opens, so a reset has something to
        // change.
        for (int i = 0; i < BOXES.length; i++) {
            save(BOX_KEYS[i], !BOX_DEFAULTS[i]);
        }
        save("power_key_place_1", "5");
        save("power_distance_unit_on_gf", "ml");
        save("power_text_color", 0xFF102030);
        open();
        // What the launch sent is dropped, so the cancel check below only sees sends from the
        // dialog.
        watchGot.clear();
        click(R.id.resetConfigBtn);
        // android.R.id.button2 is an AlertDialog's negative button: cancelling must change nothing
        // and send nothing.
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button2));
        assertEquals("5", saved("power_key_place_1"));
        assertEquals(0xFF102030, saved("power_text_color"));
        assertEquals(!BOX_DEFAULTS[0], this.<CheckBox>view(BOXES[0]).isChecked());
        assertTrue(watchGot.isEmpty());

        click(R.id.resetConfigBtn);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // android.R.id.button1 is the positive button, which confirms the reset.
        click(ask.findViewById(android.R.id.button1));
        assertFalse(ask.isShowing());
        for (int i = 0; i < BOXES.length; i++) {
            // Reset turns "interactive" on.
            boolean reset = BOXES[i] == R.id.useInteractive || BOX_DEFAULTS[i];
            assertEquals(BOX_KEYS[i], reset, saved(BOX_KEYS[i]));
            assertEquals(BOX_KEYS[i], reset, this.<CheckBox>view(BOXES[i]).isChecked());
        }
        // Slot 1 goes back to "24", shown at position 24.
        assertEquals("24", saved("power_key_place_1"));
        assertEquals(24, position(R.id.placeHolder1Spinner));
        assertEquals(0, position(R.id.googleFitDistanceUnitSpinner));
        assertEquals(Constants.DEFAULT_TEXT_COLOR_VALUE, this.<CircleButton>view(R.id.textColor).getColor());
        // The provider's full config supplies the expected key set; a sent map counts as the whole
        // config only with exactly those keys and the reset values, so sends of single keys do not
        // satisfy it.
        DataMap whole = ConfigDataProvider.getInstance().getDataMap(app, new DataMap());
        boolean sentWhole = false;
        for (DataMap map : watchGot) {
            sentWhole |= map.keySet().equals(whole.keySet()) && "24".equals(map.getString("power_key_place_1"))
                    && map.getInt("power_text_color") == Constants.DEFAULT_TEXT_COLOR_VALUE;
        }
        assertTrue(sentWhole);
        // The distance unit goes back to km, and that reaches the watch.
        assertEquals("km", atWatch("power_distance_unit_on_gf"));
    }

    @Test
    public void unpaidPremiumStaysLocked() {
        open();
        // Unpaid: the premium controls are disabled and the premium button is shown.
        assertLocked(true);
        // With sPaid false, the purchase must leave the unlock flag saved as false and never write
        // power_premium.
        click(R.id.btnPremium);
        assertEquals(false, saved("power_premium_unlocked"));
        assertNull(saved("power_premium"));
        assertLocked(true);
        assertNull(atWatch("power_premium"));
    }

    @Test
    public void paidPurchaseUnlocksPremiumAndSavesAndSendsIt() {
        // Set before open, so the purchase that btnPremiumFirst starts succeeds.
        IabHelper.sPaid = true;
        open();
        assertLocked(true);
        click(R.id.btnPremiumFirst);
        assertLocked(false);
        assertEquals(true, saved("power_premium_unlocked"));
        assertTrue(this.<CheckBox>view(R.id.usePremium).isChecked());
        // Buying also turns the interactive setting on, and both values are saved and sent.
        for (String key : new String[] {"power_premium", "power_use_interactive"}) {
            assertEquals(key, true, saved(key));
            assertEquals(key, true, atWatch(key));
        }
        // The next start finds premium owned.
        open();
        assertLocked(false);
    }

    @Test
    public void marketingStripAndTabListTheCatalogAndStayEmptyWhenItIsUnreachable() throws Exception {
        open();
        // Host.startServer has not been called yet, so both lists must stay empty.
        Host.settle();
        RecyclerView strip = view(R.id.recyclerView_marketing);
        assertEquals(0, strip.getAdapter().getItemCount());
        click(R.id.btnMoreWatches);
        Host.settle();
        RecyclerView tab = view(R.id.recyclerView_watches);
        assertEquals(View.VISIBLE, tab.getVisibility());
        // The watches tab replaces the main fragment, and the back press brings the fragment back.
        assertEquals(View.GONE, view(R.id.mainFragment).getVisibility());
        assertEquals(0, tab.getAdapter().getItemCount());
        screen.onBackPressed();
        assertEquals(View.VISIBLE, view(R.id.mainFragment).getVisibility());

        // From here the catalog lists five watches in the tab and three in the strip.
        StandInServer server = Host.startServer();
        try {
            click(R.id.btnMoreWatches);
            Host.settle();
            assertEquals(5, tab.getAdapter().getItemCount());
            // The strip loads at launch, so the screen is opened again to fetch it with the server
            // up.
            open();
            Host.settle();
            strip = view(R.id.recyclerView_marketing);
            assertEquals(3, strip.getAdapter().getItemCount());
            // A RecyclerView only creates its child views during layout, so the strip is measured
            // and laid out at 2000 by 400 before its item names are read.
            strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            strip.layout(0, 0, 2000, 400);
            assertEquals("Power", ((TextView) strip.getChildAt(0).findViewById(R.id.watchName)).getText().toString());
            assertEquals("Orbit", ((TextView) strip.getChildAt(2).findViewById(R.id.watchName)).getText().toString());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void coloursChangedOnTheWatchComeBackToTheButtons() {
        open();
        unlockPremium(); // the face takes taps only with premium on
        // A watch face started in the same process; the colours it writes come back to the phone's
        // preferences and buttons.
        StartTest.Watch watch = StartTest.Watch.start();
        // The watch's centre tap in its clock view steps through the colour presets: 0 (the defaults), then 1.
        assertTrue(watch.tap(WatchFaceService.TAP_TYPE_TAP, 220, 240));
        assertTrue(watch.tap(WatchFaceService.TAP_TYPE_TAP, 220, 240));
        // These are the colours of preset 1 as the face writes them.
        assertEquals(0xFFE91E63, saved("power_bg_interactive_color"));
        assertEquals(0xFFB200B2, saved("power_text_color"));
        assertEquals(0xFFE91E63, this.<CircleButton>view(R.id.backgroundColorInteractive).getColor());
        assertEquals(0xFFB200B2, this.<CircleButton>view(R.id.textColor).getColor());
    }

    @Test
    public void milesStayMilesWhenTheScreenOpensAgain() {
        // Two launches in a row must keep miles in the spinner, in the preferences and in what is
        // sent.
        save("power_distance_unit_on_gf", "ml");
        open();
        open();
        assertEquals(1, position(R.id.googleFitDistanceUnitSpinner));
        assertEquals("ml", saved("power_distance_unit_on_gf"));
        assertEquals("ml", atWatch("power_distance_unit_on_gf"));
    }

    // ---- helpers ----

    /** Launches the app as the launcher does and lets it settle; the watch hears from this start on. */
    private void open() {
        // Cleared before the launch, so what the launch itself sends is kept.
        watchGot.clear();
        // setup() takes the activity through create, start, resume and visible, as a launcher
        // start does.
        screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
    }

    /** Buys premium through the upgrade button, as a paying user does. */
    private void unlockPremium() {
        IabHelper.sPaid = true;
        click(R.id.btnPremiumFirst);
        // Cleared so the purchase's own sends are not mistaken for a control's.
        watchGot.clear();
    }

    private void assertLocked(boolean locked) {
        // A sample of premium-only controls: checkboxes, slot and other spinners, two colour
        // buttons and the location text.
        int[] premiumOnly = {R.id.usePremium, R.id.useInteractive, R.id.fullAmbient, R.id.usePresetColors,
                R.id.useTapIndicator, R.id.placeHolder1Spinner, R.id.placeHolder8Spinner, R.id.dateFormatsSpinner,
                R.id.googleFitIntervalSpinner, R.id.textColor, R.id.backgroundColorAmbient, R.id.textViewLocation};
        for (int id : premiumOnly) {
            // The resource entry name is the message, so a failure names the control.
            assertEquals(app.getResources().getResourceEntryName(id), !locked, view(id).isEnabled());
        }
        assertEquals(locked ? View.VISIBLE : View.GONE, view(R.id.btnPremium).getVisibility());
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // Unchecked cast: a wrong T only fails where the caller uses the result, and an id missing
        // from the layout gives null.
        return (T) screen.findViewById(id);
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    private int position(int spinnerId) {
        return this.<Spinner>view(spinnerId).getSelectedItemPosition();
    }

    private void click(int id) {
        click(view(id));
    }

    /** A tap on an enabled control. */
    private void click(View control) {
        // A disabled control cannot be used by a person, so clicking one fails the test rather
        // than running its listener.
        assertTrue(control.isEnabled());
        control.performClick();
        Host.settle();
    }

    /** Picks an item of an enabled spinner; the host runs what that starts and sends. */
    private void select(int spinnerId, int position) {
        pick(spinnerId, position);
        Host.settle();
    }

    /** Picks an item of an enabled spinner; only the screen's own thread runs (services started are left recorded). */
    private void pick(int spinnerId, int position) {
        Spinner spinner = view(spinnerId);
        assertTrue(spinner.isEnabled());
        spinner.setSelection(position);
        // Idling the main looper runs the work the selection queued there, so the screen's
        // listener reacts before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Any value that is not a Boolean, Integer or Long is cast to String, so other types throw
     * ClassCastException.
     */
    private void save(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
        // commit writes synchronously, so the next read or launch sees the value.
        editor.commit();
    }

    private Object saved(String key) {
        // getAll returns the value with the type it was stored as, or null when the key is absent,
        // so tests can assert a key is missing and compare types.
        return PreferenceManager.getDefaultSharedPreferences(app).getAll().get(key);
    }

    /** The value the watch's data layer last got for key (since the last open), or null. */
    private Object atWatch(String key) {
        // Every map is scanned without stopping, so the latest value sent for the key wins.
        Object value = null;
        for (DataMap map : watchGot) {
            if (map.containsKey(key)) {
                value = map.get(key);
            }
        }
        return value;
    }

    /** The tag of the weather task the scheduler started since the last drain (the host not yet running it). */
    private String weatherTaskStarted() {
        Intent start;
        String tag = null;
        // Each started service is taken off the queue until it is empty; the last weather start's
        // tag wins, and drained starts are gone for later calls.
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            if (UpdateWeatherService.class.getName().equals(start.getComponent().getClassName())) {
                tag = start.getStringExtra("tag");
            }
        }
        return tag;
    }

    private PeriodicTask periodicWeatherTask() {
        for (Task task : GcmNetworkManager.getInstance(app).getScheduledTasks()) {
            // Matched by the tag and the periodic type; the first match is returned.
            if (task instanceof PeriodicTask && "power_weather_tag".equals(task.getTag())) {
                return (PeriodicTask) task;
            }
        }
        return null;
    }

    /**
     * A depth-first search that returns the first GridLayout in pre-order, or null when the tree
     * has none.
     */
    private static GridLayout grid(View view) {
        if (view instanceof GridLayout) {
            return (GridLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridLayout found = grid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
