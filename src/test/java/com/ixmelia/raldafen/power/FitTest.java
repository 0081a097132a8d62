package com.ixmelia.raldafen.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.wearable.watchface.WatchFaceService;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.ixmelia.raldafen.power.activity.GoogleFitActivity;
import com.ixmelia.raldafen.power.activity.MainActivity;
import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.fit.Display;
import com.ixmelia.raldafen.power.fit.History;
import com.ixmelia.raldafen.power.service.GoogleFitDataService;
import com.ixmelia.raldafen.power.util.IabHelper;
import com.raldafen.watch.lib.common.ActivitiesData;
import com.raldafen.watch.lib.common.Constants;
import com.raldafen.watch.lib.common.DailyFitnessDataSummary;
import com.raldafen.watch.lib.common.FitnessDataSummary;
import com.raldafen.watch.lib.common.PreferencesUtil;
import com.raldafen.watch.lib.common.TotalDataSummary;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Issue 7: Google Fit connected from the phone's screen, its history read by GoogleFitDataService and shown on the
 * watch, and the rules of fit.History that the summaries rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FitTest {
    private static final long H = TimeUnit.HOURS.toMillis(1);
    private static final long M = TimeUnit.MINUTES.toMillis(1);
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void unpaid() {
        IabHelper.sPaid = false;
    }

    /** Job 1: a premium user connects Google Fit from the settings screen; the screen and the watch learn it. */
    @Test
    public void connectingFromTheScreenSavesItShowsItAndTellsTheWatch() {
        Host.bindListeners();
        StartTest.Watch watch = StartTest.Watch.start();
        // Not logged in yet: the fit service that the face's start asked for stops and sends nothing.
        assertFalse(Host.isRunning(GoogleFitDataService.class));
        assertNull(config(watch).getFitnessDataSummary());
        assertFalse(config(watch).isUseGoogleFitIntegration());
        IabHelper.sPaid = true;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View unit = main.get().findViewById(R.id.googleFitDistanceUnitSpinner);
        assertFalse(unit.isEnabled());
        Host.settle();
        main.get().findViewById(R.id.btnPremium).performClick();
        Host.settle();
        TextView fit = (TextView) main.get().findViewById(R.id.textViewGoogleFit);
        assertEquals(app.getString(R.string.fit_not_connected), fit.getText().toString());
        assertTrue(fit.isEnabled());

        fit.performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(GoogleFitActivity.class.getName(), started.getComponent().getClassName());
        main.pause().stop();
        ActivityController<GoogleFitActivity> screen = Robolectric.buildActivity(GoogleFitActivity.class, started).setup();
        Host.settle();
        assertTrue(screen.get().isFinishing());
        assertTrue(PreferencesUtil.getPrefs(app, Constants.KEY_GOOGLE_FIT_LOGGEDIN, false));
        screen.pause().stop().destroy();
        main.restart().resume();
        Host.settle();

        assertEquals(app.getString(R.string.fit_connected), fit.getText().toString());
        assertTrue(unit.isEnabled());
        assertTrue(config(watch).isUseGoogleFitIntegration());
        // Knowing it, the watch asks for the history and gets it.
        assertEquals(7, config(watch).getFitnessDataSummary().getDataSummaries().size());
    }

    /** Job 2: at the face's start a logged-in phone reads the last seven days and the totals and sends them. */
    @Test
    public void fitServiceSendsTheDaysAndTotalsToTheWatch() {
        PreferencesUtil.savePrefs(app, Constants.KEY_GOOGLE_FIT_LOGGEDIN, true);
        long today = midnight(0);
        put(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, today + H, M, 1000);
        put(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, today + 2 * H, M, 234);
        put(DataType.TYPE_DISTANCE_DELTA, Field.FIELD_DISTANCE, today + H, M, 800);
        put(DataType.TYPE_CALORIES_EXPENDED, Field.FIELD_CALORIES, today + H, M, 120);
        put(DataType.TYPE_HEART_RATE_BPM, Field.FIELD_BPM, today + H, M, 60);
        put(DataType.TYPE_ACTIVITY_SEGMENT, Field.FIELD_ACTIVITY, today + H, 30 * M, 7);
        put(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, midnight(-1) + H, M, 500);
        put(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, midnight(-40) + H, M, 9999);
        Host.bindListeners();
        StartTest.Watch watch = StartTest.Watch.start();

        FitnessDataSummary sent = config(watch).getFitnessDataSummary();
        List<DailyFitnessDataSummary> days = sent.getDataSummaries();
        assertEquals(7, days.size());
        assertEquals(midnight(-6), days.get(0).getStartTime());
        DailyFitnessDataSummary t = days.get(6);
        assertEquals(today, t.getStartTime());
        assertEquals(1234, t.getSteps().getStepsCount());
        assertEquals(800, t.getDistance().getDistance(), 0.01);
        assertEquals(120, t.getCalories().getCalories(), 0.01);
        assertEquals(60, t.getHeartRate().getHeartRateAvarage(), 0.01);
        assertEquals(30 * M, t.getActivities().get(0).getValue().longValue());
        assertEquals(500, days.get(5).getSteps().getStepsCount());
        assertNull(days.get(5).getDistance());
        assertNull(days.get(0).getSteps());
        assertEquals(1234, sent.getTodayDataSummary().getSteps());
        assertEquals(30 * M, sent.getTodayDataSummary().getDuration());
        Calendar now = Calendar.getInstance();
        assertEquals(1234 + (now.get(Calendar.DAY_OF_WEEK) != now.getFirstDayOfWeek() ? 500 : 0),
                sent.getWeekDataSummary().getSteps());
        assertEquals(1234 + (now.get(Calendar.DAY_OF_MONTH) != 1 ? 500 : 0), sent.getMonthDataSummary().getSteps());
        assertEquals(800, sent.getMonthDataSummary().getDistance(), 0.01);
        assertFalse(Host.isRunning(GoogleFitDataService.class));
    }

    /**
     * Job 3 and its two mends: the watch keeps today's values and its charts and totals draw the history. Frames of
     * each view are taken with no history, with heart rates only (no distances), and with everything.
     */
    @Test
    public void watchShowsTodayAndDrawsTheChartsAndTotals() {
        PreferencesUtil.savePrefs(app, "power_premium", true);
        Host.bindListeners();
        StartTest.Watch watch = StartTest.Watch.start();
        Bitmap[] none = views(watch);

        PreferencesUtil.savePrefs(app, Constants.KEY_GOOGLE_FIT_LOGGEDIN, true);
        long today = midnight(0);
        put(DataType.TYPE_HEART_RATE_BPM, Field.FIELD_BPM, today + H, M, 72);
        restart(watch);
        Bitmap[] heart = views(watch);
        assertTrue(heart[1].sameAs(none[1]));
        assertFalse("heart-rate chart without distances", heart[6].sameAs(none[6]));

        put(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, today + H, M, 4321);
        put(DataType.TYPE_DISTANCE_DELTA, Field.FIELD_DISTANCE, today + H, M, 2500);
        put(DataType.TYPE_CALORIES_EXPENDED, Field.FIELD_CALORIES, today + H, M, 310);
        put(DataType.TYPE_ACTIVITY_SEGMENT, Field.FIELD_ACTIVITY, today + H, 20 * M, 7);
        put(DataType.TYPE_ACTIVITY_SEGMENT, Field.FIELD_ACTIVITY, today + 2 * H, 10 * M, 8);
        put(DataType.TYPE_ACTIVITY_SEGMENT, Field.FIELD_ACTIVITY, today + 3 * H, 5 * M, 1);
        put(DataType.TYPE_ACTIVITY_SEGMENT, Field.FIELD_ACTIVITY, today + 4 * H, 2 * M, 4);
        put(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, midnight(-3) + H, M, 999);
        restart(watch);
        ConfigData c = config(watch);
        assertEquals(4321, c.getCurrentSteps());
        assertEquals(2500, c.getCurrentDistance(), 0.01);
        assertEquals(310, c.getCurrentCalories(), 0.01);
        assertEquals(20 * M, c.getCurrentWalkingDuration());
        assertEquals(10 * M, c.getCurrentRunningDuration());
        assertEquals(5 * M, c.getCurrentBikingDuration());
        assertEquals(37 * M, c.getCurrentDuration());
        Bitmap[] all = views(watch);
        String[] names = {"steps", "distance", "calories", "walking", "running", "biking", "heart", "today", "week",
                "month"};
        for (int i = 0; i < names.length; i++) {
            if (i != 6) {
                assertFalse(names[i], all[i].sameAs(none[i]));
            }
        }
        assertTrue("the same heart rates drawn with or without distances", all[6].sameAs(heart[6]));
    }


    /**
     * History's periods: a point belongs to the day, week or month its start falls in, from midnight (included) to
     * midnight (excluded); the days run from six days before the date to the date. Wednesday 18 June 2025, weeks
     * starting on Sunday (en-US).
     */
    @Test
    @Config(qualifiers = "en-rUS")
    public void historyBucketsEachPointByItsStartTime() {
        put(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, at(6, 1) - 1, M, 64);    // before the month
        put(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, at(6, 1), M, 128);       // the month's first moment
        put(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, at(6, 12) - 1, M, 1);    // before the seven days
        put(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, at(6, 12), M, 2);        // first of the seven days
        put(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, at(6, 15) - 1, M, 4);    // Saturday, before the week
        put(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, at(6, 15), M, 8);        // Sunday, the week's start
        put(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, at(6, 19) - 1, M, 16);   // the date's last moment
        put(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, at(6, 19), M, 32);       // the day after
        History history = history();
        Date date = new Date(at(6, 18) + 12 * H);

        List<DailyFitnessDataSummary> days = history.getDailySummuriesByDays(date);
        assertEquals(7, days.size());
        int[] steps = {2, 0, 4, 8, 0, 0, 16};
        for (int i = 0; i < 7; i++) {
            assertEquals(at(6, 12 + i), days.get(i).getStartTime());
            assertEquals(at(6, 13 + i), days.get(i).getEndTime());
            assertEquals(steps[i], days.get(i).getSteps() == null ? 0 : days.get(i).getSteps().getStepsCount());
        }
        assertEquals(16, history.getTotalTodayData(date).getSteps());
        assertEquals(8 + 16, history.getTotalWeekData(date).getSteps());
        assertEquals(128 + 1 + 2 + 4 + 8 + 16, history.getTotalMonthData(date).getSteps());
    }

    /**
     * History's totals: steps, distance and calories are summed, heart rate averaged, activity time summed per activity
     * from each segment's length, and a period's duration is all its activity time; a kind without points stays unset
     * in a day and counts zero in a total.
     */
    @Test
    public void historyTotalsEachKindByItsRule() {
        long day = at(6, 18);
        put(DataType.TYPE_DISTANCE_DELTA, Field.FIELD_DISTANCE, day + H, M, 1000.5f);
        put(DataType.TYPE_DISTANCE_DELTA, Field.FIELD_DISTANCE, day + 2 * H, M, 250);
        put(DataType.TYPE_CALORIES_EXPENDED, Field.FIELD_CALORIES, day + H, M, 100);
        put(DataType.TYPE_CALORIES_EXPENDED, Field.FIELD_CALORIES, day + 2 * H, M, 50.5f);
        put(DataType.TYPE_HEART_RATE_BPM, Field.FIELD_BPM, day + H, M, 60);
        put(DataType.TYPE_HEART_RATE_BPM, Field.FIELD_BPM, day + 2 * H, M, 90);
        put(DataType.TYPE_ACTIVITY_SEGMENT, Field.FIELD_ACTIVITY, day + H, 10 * M, 7);
        put(DataType.TYPE_ACTIVITY_SEGMENT, Field.FIELD_ACTIVITY, day + 2 * H, 3 * M, 8);
        put(DataType.TYPE_ACTIVITY_SEGMENT, Field.FIELD_ACTIVITY, day + 3 * H, 20 * M, 7);
        History history = history();
        Date date = new Date(day + 12 * H);

        DailyFitnessDataSummary today = history.getDailySummuriesByDays(date).get(6);
        assertNull(today.getSteps());
        assertEquals(1250.5f, today.getDistance().getDistance(), 0.01);
        assertEquals(150.5f, today.getCalories().getCalories(), 0.01);
        assertEquals(75, today.getHeartRate().getHeartRateAvarage(), 0.01);
        assertEquals(2, today.getActivities().size());
        for (ActivitiesData activity : today.getActivities()) {
            assertEquals(activity.getType() == 7 ? 30 * M : 3 * M, activity.getValue().longValue());
        }
        TotalDataSummary total = history.getTotalWeekData(date);
        assertEquals(0, total.getSteps());
        assertEquals(1250.5f, total.getDistance(), 0.01);
        assertEquals(150.5f, total.getCalories(), 0.01);
        assertEquals(33 * M, total.getDuration());
    }

    // ---- helpers ----

    /** History over a connected Fitness client, as GoogleFitDataService builds it. */
    private History history() {
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Fitness.HISTORY_API).build();
        client.blockingConnect(1, TimeUnit.SECONDS);
        return new History(client, new Display("FitTest") {
            @Override
            public void show(String msg) {
                throw new AssertionError(msg);
            }
        });
    }

    /** Midnight starting the given day of 2025. */
    private static long at(int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2025, month - 1, day);
        return c.getTimeInMillis();
    }

    /** One data point inserted through the Fitness API, as Google Fit records it. */
    private void put(DataType type, Field field, long start, long length, float value) {
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Fitness.HISTORY_API).build();
        client.blockingConnect(1, TimeUnit.SECONDS);
        DataSet set = DataSet.create(new DataSource.Builder().setDataType(type).build());
        DataPoint point = set.createDataPoint().setTimeInterval(start, start + length, TimeUnit.MILLISECONDS);
        if (field.getFormat() == Field.FORMAT_INT32) {
            point.getValue(field).setInt((int) value);
        } else {
            point.getValue(field).setFloat(value);
        }
        set.add(point);
        Fitness.HistoryApi.insertData(client, set).await();
    }

    /** Midnight of today plus the given days. */
    private static long midnight(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    /** The watch host lays the face out again, which announces the face's start to the phone. */
    private static void restart(StartTest.Watch watch) {
        watch.engine.onApplyWindowInsets(new WindowInsets.Builder().build());
        Host.settle();
    }

    /**
     * Frames of the steps, distance, calories, walking, running, biking and heart-rate charts (opened from the clock's
     * steps shortcut and stepped through by centre taps) and of the today, week and month totals (from the menu).
     */
    private static Bitmap[] views(StartTest.Watch watch) {
        Bitmap[] frames = new Bitmap[10];
        int tap = WatchFaceService.TAP_TYPE_TAP;
        assertTrue(watch.tap(tap, 100, 290));
        for (int i = 0; i < 7; i++) {
            if (i > 0) {
                watch.tap(tap, 220, 240);
            }
            frames[i] = watch.frame();
        }
        watch.tap(tap, 245, 400);
        watch.tap(tap, 374, 250);
        watch.tap(tap, 248, 110);
        for (int i = 7; i < 10; i++) {
            if (i > 7) {
                watch.tap(tap, 220, 240);
            }
            frames[i] = watch.frame();
        }
        return frames;
    }


    private static ConfigData config(StartTest.Watch watch) {
        try {
            java.lang.reflect.Field f = watch.engine.getClass().getDeclaredField("configData");
            f.setAccessible(true);
            return (ConfigData) f.get(watch.engine);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
