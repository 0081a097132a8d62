/*
 * Runs a Wear OS canvas watch face whose inner engine draws a clock screen plus several alternate
 * screens (menu, forecast, stopwatch, player, fitness totals and activities) chosen by the view
 * option held in one shared configData object. Settings arrive as DataMaps from the Wearable data
 * layer, either fetched once after the API client connects or pushed through onDataChanged. Each
 * setting is copied into configData, then the components are recolored, the face is redrawn and
 * configData is saved to preferences. Taps are matched against fixed circular hit zones and either
 * switch the view option, launch another app, or send an action flag to ConfigDataListenerService.
 * A self-reposting handler message drives redraws while the face is visible and interactive, and
 * onDraw itself requests phone battery and fitness data from that service on fixed intervals.
 */
package com.ixmelia.raldafen.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowInsets;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.raldafen.watch.common.weather.service.model.CurrentWeatherData;
import com.raldafen.watch.lib.common.ActivitiesData;
import com.raldafen.watch.lib.common.Constants;
import com.raldafen.watch.lib.common.FitnessDataSummary;
import com.raldafen.watch.lib.common.PreferencesUtil;
import com.raldafen.watch.lib.common.WatchOption;
import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.common.PaintText;
import com.ixmelia.raldafen.power.common.WatchModel;
import com.ixmelia.raldafen.power.common.WatchModelUtil;
import com.ixmelia.raldafen.power.common.component.IRaldaFenComponent;
import com.ixmelia.raldafen.power.common.service.ConfigDataListenerService;
import com.ixmelia.raldafen.power.common.util.BitmapUtil;
import com.ixmelia.raldafen.power.common.util.TapCenterPosition;
import com.ixmelia.raldafen.power.component.ActivityViewComponent;
import com.ixmelia.raldafen.power.component.BackgroundComponent;
import com.ixmelia.raldafen.power.component.BatteryAnalogComponent;
import com.ixmelia.raldafen.power.component.BatteryAnalogComponentTel;
import com.ixmelia.raldafen.power.component.BatteryDigitalComponent;
import com.ixmelia.raldafen.power.component.BatteryDigitalComponentTel;
import com.ixmelia.raldafen.power.component.CaloriesComponent;
import com.ixmelia.raldafen.power.component.DistanceComponent;
import com.ixmelia.raldafen.power.component.ForecastComponent;
import com.ixmelia.raldafen.power.component.HeartRateComponent;
import com.ixmelia.raldafen.power.component.HourAnalogComponent;
import com.ixmelia.raldafen.power.component.HourDigitalComponent;
import com.ixmelia.raldafen.power.component.LockerComponent;
import com.ixmelia.raldafen.power.component.MenuExitComponent;
import com.ixmelia.raldafen.power.component.MinuteAnalogComponent;
import com.ixmelia.raldafen.power.component.MonthDateAndWeekDayDigitalComponent;
import com.ixmelia.raldafen.power.component.PlaceHolderComponent;
import com.ixmelia.raldafen.power.component.PlayerComponent;
import com.ixmelia.raldafen.power.component.SecondsAnalogComponent;
import com.ixmelia.raldafen.power.component.StepsComponent;
import com.ixmelia.raldafen.power.component.StopWatchComponent;
import com.ixmelia.raldafen.power.component.TotalViewComponent;
import com.ixmelia.raldafen.power.component.WatchIndicatorComponent;
import com.ixmelia.raldafen.power.component.WeatherChartView;
import com.ixmelia.raldafen.power.manager.CountStepListener;
import com.ixmelia.raldafen.power.manager.DigitalWatchFaceUtil;
import com.ixmelia.raldafen.power.manager.StepCounterManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The service holds only the shared wake lock and a toast helper; every piece of drawing, timing,
 * receiver and data-layer state lives in the Engine instance that onCreateEngine returns.
 */
public class DigitalPowerRaldaFenService extends CanvasWatchFaceService {

    private static final String TAG = "DFRaldaFenService";

    /**
     * Update rate in milliseconds for interactive mode. We update once a second since seconds are
     * displayed in interactive mode.
     */
    private static final long INTERACTIVE_UPDATE_RATE_MS = TimeUnit.SECONDS.toMillis(1);

    /**
     * Frame interval used when seconds must move smoothly or a running stopwatch is shown; 80 ms
     * gives 12.5 redraws per second, against one per second otherwise.
     */
    private static final long INTERACTIVE_UPDATE_FRAME_MS = 80;

    /**
     * Minimum gap between two phone battery requests sent from onDraw; ten minutes is 600000 ms,
     * compared against lastBatteryUpdate.
     */
    private static final long TIME_TO_CHECK_PHONE_BATTERY_DATA = TimeUnit.MINUTES.toMillis(10);

    private static final long UPDATE_FIT_DATA_INTERVAL = TimeUnit.MINUTES.toMillis(2);

    private static final long HEART_RATE_SAMPLE_RATE = 35;

    private static final boolean SHOW_TOAST = true;

    /**
     * Created in Engine.onCreate and acquired with a timeout whenever the face turns visible or
     * interactive, so each acquisition releases itself after configData's screen time; onDestroy
     * releases it early if still held.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    public Engine onCreateEngine() {
        Log.d(TAG, "onCreateEngine");
        // Each call builds a fresh Engine, which owns its own API client, receivers, bitmaps and
        // components.
        return new Engine();
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Serves both as the hit radius handed to each tap position check and as the pixel radius of
     * the highlight circle drawn under the finger.
     */
    private static final int TOUCH_CIRCLE_RADIUS = 40;

    /**
     * One object plays every role the face needs: drawing engine, data-layer listener, API
     * connection callback and step-count listener, so all callbacks read and write the same
     * fields.
     */
    private class Engine extends CanvasWatchFaceService.Engine
            implements DataApi.DataListener,
            GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener,
            CountStepListener {

        private static final float BORDER_WIDTH_PX = 3;
        private static final int MSG_UPDATE_TIME = 0;
        /**
         * Handler to update the time periodically in interactive mode.
         */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        invalidate();
                        // Checked again on every tick so the chain stops by itself once the face
                        // is hidden or ambient; updateTimer restarts it later.
                        if (shouldTimerBeRunning()) {
                            long delayInMs;
                            // Smooth seconds redraw every 80 ms so the seconds hand can use the
                            // fractional second that onDraw derives from the millisecond clock.
                            if (configData != null && configData.isSmoothSeconds()) {
                                delayInMs = INTERACTIVE_UPDATE_FRAME_MS;
                            } else if (WatchOption.STOPWATCH.equals(configData.getViewOption()) && configData.isStopWatchRunning()) {
                                delayInMs = INTERACTIVE_UPDATE_FRAME_MS;
                            } else {
                                // Waits until the next whole second so redraws land on second
                                // boundaries; at a clock reading ending in 12345 ms, 12345 % 1000
                                // is 345 and the delay is 1000 - 345 = 655 ms.
                                long timeMs = System.currentTimeMillis();
                                delayInMs =
                                        INTERACTIVE_UPDATE_RATE_MS - (timeMs % INTERACTIVE_UPDATE_RATE_MS);
                            }
                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayInMs);
                        }
                        break;
                }
            }
        };
        /**
         * Fired on time zone changes; the calendar and both date formatters are moved to the new
         * default zone so time and date text agree.
         */
        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                calendar.setTimeZone(TimeZone.getDefault());
                longDateFormat.setTimeZone(calendar.getTimeZone());
                longDateFormatUS.setTimeZone(calendar.getTimeZone());
            }
        };
        /**
         * The level extra defaults to 0 when missing; since the battery broadcast is sticky,
         * registering delivers the current level right away.
         */
        final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                mBattery = intent.getIntExtra("level", 0);
            }
        };
        /**
         * Built when the engine is constructed with this engine as both connection callback and
         * failure listener, but connected only in onVisibilityChanged when the face becomes
         * visible.
         */
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(DigitalPowerRaldaFenService.this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
        /**
         * Kept as a field rather than built once, so later settings (centered indicators, peek
         * opacity, peek card size, tap acceptance) can change one option and re-apply the whole
         * style with setWatchFaceStyle.
         */
        WatchFaceStyle.Builder builder = new WatchFaceStyle.Builder(DigitalPowerRaldaFenService.this)
                .setAcceptsTapEvents(true).setCardPeekMode(WatchFaceStyle.PEEK_MODE_VARIABLE)
                .setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_VISIBLE)
                .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_TRANSLUCENT)
                .setCardProgressMode(WatchFaceStyle.PROGRESS_MODE_NONE)
                .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                .setViewProtection(WatchFaceStyle.PROTECT_HOTWORD_INDICATOR | WatchFaceStyle.PROTECT_STATUS_BAR)
                .setHotwordIndicatorGravity(Gravity.TOP | Gravity.LEFT)
                .setStatusBarGravity(Gravity.TOP | Gravity.LEFT)
                .setShowSystemUiTime(false);
        /**
         * Chosen lazily by onDraw from bgImages when null; view changes and visibility changes set
         * it back to null so the next frame picks the bitmap matching the current view.
         */
        Bitmap mBackgroundScaledBitmap;
        /**
         * Layer drawn over the background; onDraw fills it on first use and then replaces it per
         * view (clock, stopwatch, player, full ambient).
         */
        Bitmap mOverlayBitmap;
        PaintText mPaintBattery;
        PaintText mPaintBatteryTel;
        PaintText mHourFormatDigitalPaint;
        PaintText mHourDigitalPaint;
        PaintText mSecondDigitalPaint;
        Paint mAmbientPeekCardBorderPaint;
        Paint mBackgroundAmbientPaint;
        Paint mBackgroundPaint;
        Paint mHourPaint;
        Paint mSecondPaint;
        Calendar calendar;
        /**
         * One flag guards both the time zone and the battery receivers, which are always
         * registered and unregistered together.
         */
        boolean mRegisteredTimeZoneReceiver = false;
        boolean mMute;
        boolean firstLoad = true;
        /**
         * Whether the display supports fewer bits for each color in ambient mode.
         */
        boolean mLowBitAmbient;
        boolean mBurnInProtection;
        /**
         * Watch battery percentage from the battery broadcast; it feeds both the analog battery
         * ring and the digital battery text.
         */
        int mBattery;
        /**
         * Whether the display is round.
         */
        boolean mIsRound;
        /**
         * Loaded from preferences in onCreate and passed to every component, so a setter called on
         * it from the data-layer handlers is visible to components holding the same object.
         */
        ConfigData configData;
        int mChinSize;
        Paint mTouchTapPaint;
        private float mCenterX;
        private float mCenterY;
        /**
         * Ratio of the surface width to the width of the first background image, applied to every
         * cached bitmap and passed to components that reload data.
         */
        private float mScale;
        /**
         * Peek card rectangle, updated by onPeekCardPositionUpdate and outlined in ambient mode.
         */
        private Rect mCardBounds = new Rect();
        /**
         * 480 by 480 until onSurfaceChanged supplies the real surface size.
         */
        private float mWidth = 480;
        private float mHeight = 480;
        /**
         * Today's step count from the step counter manager; set on visibility and by
         * storeStepCounts, and passed to every watch indicator.
         */
        float stepCount = 0;
        /**
         * Counts today's steps from the step-counter sensor while the face is visible.
         */
        StepCounterManager stepCounterManager;
        float heartRates = 0;
        WeatherChartView forecastChartView;
        /**
         * Each cache maps the index inside its resource array to a bitmap, so callers such as
         * bgImages.get(6) or additionalImages.get(8) depend on the order of items in those arrays.
         */
        SparseArray<Bitmap> bgImages = new SparseArray<>();
        SparseArray<Bitmap> weatherIcons = new SparseArray<>();
        SparseArray<Bitmap> additionalImages = new SparseArray<>();
        SparseArray<Bitmap> lockerImages = new SparseArray<>();
        SparseArray<Bitmap> menuExitIconsImages = new SparseArray<>();
        SparseArray<Bitmap> placeholderImages = new SparseArray<>();
        SparseArray<Bitmap> placeholderImagesSmall = new SparseArray<>();
        SparseArray<Bitmap> controlIcons = new SparseArray<>();
        SparseArray<Bitmap> hourImages = new SparseArray<>();

        /**
         * Searched in insertion order by onTapCommand, which stops at the first zone hit, so an
         * earlier zone wins wherever two circles overlap.
         */
        List<TapCenterPosition> componentTapPositions = new ArrayList<>();
        /**
         * All start at 0, so the first interactive frame finds the battery gap exceeded and
         * requests data at once; setting one back to 0 forces a request on the next frame.
         */
        private long lastBatteryUpdate;
        private long lastHeartRateUpdate;
        private long lastFitDataUpdate;
        /**
         * Day-month-year and month/day/year patterns; 5 March 2024 formats as 05-03-2024 and
         * 03/05/2024 respectively.
         */
        SimpleDateFormat longDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat longDateFormatUS = new SimpleDateFormat("MM/dd/yyyy");
        /**
         * View to return to when the bottom zone is tapped; set when the clock or menu view opens
         * a placeholder option.
         */
        WatchOption prevWatchOption = WatchOption.CLOCK;
        /**
         * Components whose startAnimation is called on every ambient change when animation is
         * enabled.
         */
        List<IRaldaFenComponent> animatedComponents = new ArrayList<>();
        Resources resources = DigitalPowerRaldaFenService.this.getResources();

        IRaldaFenComponent watchIndicatorTop;
        IRaldaFenComponent watchIndicatorSteps;
        IRaldaFenComponent watchIndicatorStopwatch;

        IRaldaFenComponent placeHolderComponent;
        IRaldaFenComponent placeHolderComponent2;
        IRaldaFenComponent placeHolderComponent3;
        IRaldaFenComponent placeHolderComponent4;
        IRaldaFenComponent watchIndicatorPlayer;

        IRaldaFenComponent batteryAnalogComponent;
        IRaldaFenComponent batteryAnalogComponentTel;

        IRaldaFenComponent lockerComponent;
        IRaldaFenComponent exitOrMenuImagesComponent;
        IRaldaFenComponent hourAnalogComponent;
        IRaldaFenComponent minuteAnalogComponent;
        IRaldaFenComponent secondsAnalogComponent;

        IRaldaFenComponent forecastComponent;
        StopWatchComponent stopWatchComponent;
        PlayerComponent playerComponent;
        IRaldaFenComponent monthDateAndWeekDayDigitalComponent;
        IRaldaFenComponent batteryDigitalComponent;
        IRaldaFenComponent batteryDigitalComponentTel;
        IRaldaFenComponent hourDigitalComponent;
        StepsComponent stepsComponent;
        CaloriesComponent caloriesComponent;
        DistanceComponent distanceComponent;
        HeartRateComponent heartRateComponent;

        TotalViewComponent todayViewComponent;
        TotalViewComponent weekViewComponent;
        TotalViewComponent monthViewComponent;

        ActivityViewComponent bikingViewComponent;
        ActivityViewComponent runningViewComponent;
        ActivityViewComponent walkingViewComponent;

        private boolean startHeartRate = false;

        /**
         * The tap highlight position and whether to draw it; set on touch down, cleared on cancel,
         * on a completed tap and on every visibility change.
         */
        private boolean showTouchCircle;
        private float touchX;
        private float touchY;

        /**
         * Loads each bitmap resource array into its SparseArray by index; put replaces existing
         * keys, so calling this again swaps every entry for a freshly loaded bitmap.
         */
        private void initImages() {

            // bgImages must hold at least one bitmap, since onSurfaceChanged reads entry 0 to
            // derive the scale right after this call.
            Bitmap[] bgImagesIds = BitmapUtil.loadBitmaps(R.array.bgImagesIds, resources);
            for (int i = 0; i < bgImagesIds.length; i++) {
                bgImages.put(i, bgImagesIds[i]);
            }

            Bitmap[] weatherIconBitmaps = BitmapUtil.loadBitmaps(R.array.weatherIconIds, resources);
            for (int i = 0; i < weatherIconBitmaps.length; i++) {
                weatherIcons.put(i, weatherIconBitmaps[i]);
            }

            Bitmap[] additionalImagesIds = BitmapUtil.loadBitmaps(R.array.additionalImagesIds, resources);
            for (int i = 0; i < additionalImagesIds.length; i++) {
                additionalImages.put(i, additionalImagesIds[i]);
            }

            Bitmap[] hourImagesBitmaps = BitmapUtil.loadBitmaps(R.array.hourIds, resources);
            for (int i = 0; i < hourImagesBitmaps.length; i++) {
                hourImages.put(i, hourImagesBitmaps[i]);
            }

            Bitmap[] LockerBitmaps = BitmapUtil.loadBitmaps(R.array.lockerIds, resources);
            for (int i = 0; i < LockerBitmaps.length; i++) {
                lockerImages.put(i, LockerBitmaps[i]);
            }

            Bitmap[] menuExitIconsImagesBitmaps = BitmapUtil.loadBitmaps(R.array.menuExitIconsIds, resources);
            for (int i = 0; i < menuExitIconsImagesBitmaps.length; i++) {
                menuExitIconsImages.put(i, menuExitIconsImagesBitmaps[i]);
            }

            Bitmap[] PlaceholderImagesBitmaps = BitmapUtil.loadBitmaps(R.array.placeholderIds, resources);
            for (int i = 0; i < PlaceholderImagesBitmaps.length; i++) {
                placeholderImages.put(i, PlaceholderImagesBitmaps[i]);
            }

            Bitmap[] PlaceholderImagesSmallBitmaps = BitmapUtil.loadBitmaps(R.array.placeholderIdsSmall, resources);
            for (int i = 0; i < PlaceholderImagesSmallBitmaps.length; i++) {
                placeholderImagesSmall.put(i, PlaceholderImagesSmallBitmaps[i]);
            }

            Bitmap[] stopwatchImagesIds = BitmapUtil.loadBitmaps(R.array.controlImagesIds, resources);
            for (int i = 0; i < stopwatchImagesIds.length; i++) {
                controlIcons.put(i, stopwatchImagesIds[i]);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            Log.d(TAG, "onSurfaceChanged");
            // Reloading before scaling means each resize scales freshly loaded bitmaps rather than
            // scaling already scaled ones a second time.
            initImages();
            mWidth = width;
            mHeight = height;
            mCenterX = mWidth / 2f;
            mCenterY = mHeight / 2f;
            // A 400 px wide surface with a 480 px wide first background gives 400 / 480, about
            // 0.833, and every cache below is scaled by that factor.
            mScale = ((float) width) / (float) bgImages.get(0).getWidth();


            // The model and its X and Y factors are created from the first surface only; later
            // size changes rescale the bitmaps but keep the first model and its factors.
            if (watchModel == null) {
                watchModel = WatchModelUtil.getWatchModel(mWidth, mHeight, mIsRound);
                watchModel.setModX(mScale);
                watchModel.setModY(mScale);
                Log.d(TAG, "create watchModel " + watchModel);
            }

            // hourImages is scaled here along with the rest, but onDestroy recycles only the other
            // eight caches.
            BitmapUtil.scaleBitmaps(bgImages, mScale);
            BitmapUtil.scaleBitmaps(lockerImages, mScale);
            BitmapUtil.scaleBitmaps(menuExitIconsImages, mScale);
            BitmapUtil.scaleBitmaps(additionalImages, mScale);
            BitmapUtil.scaleBitmaps(placeholderImages, mScale);
            BitmapUtil.scaleBitmaps(placeholderImagesSmall, mScale);
            BitmapUtil.scaleBitmaps(controlIcons, mScale);
            BitmapUtil.scaleBitmaps(weatherIcons, mScale);
            BitmapUtil.scaleBitmaps(hourImages, mScale);
        }

        WatchModel watchModel;

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            Log.d(TAG, "onApplyWindowInsets");
            super.onApplyWindowInsets(insets);
            // Shape and bottom inset are recorded for use by later surface setup and drawing; the
            // round flag is read when the watch model is first created.
            mIsRound = insets.isRound();
            mChinSize = insets.getSystemWindowInsetBottom();
            // Tells the listener service the face has started, then puts the face back on the
            // clock view; this changes configData only in memory without saving it.
            sendToService("power_start_watch_face");
            configData.setViewOption(WatchOption.CLOCK);
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            Log.d(TAG, "onCreate");
            super.onCreate(holder);
            // A screen-bright wake lock with a fixed tag; acquire is always called with
            // configData's screen time as timeout.
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "WatchFaceWakelockTag");
            firstLoad = true;
            // One shared calendar; onDraw sets it to the current time before any getter reads it,
            // so the getters below return values for the frame being drawn.
            calendar = Calendar.getInstance();
            WatchModelUtil.init(DigitalPowerRaldaFenService.this);
            mAmbientPeekCardBorderPaint = new Paint();
            mAmbientPeekCardBorderPaint.setColor(Color.BLACK);
            mAmbientPeekCardBorderPaint.setStrokeWidth(BORDER_WIDTH_PX);
            // Applies the initial style; the builder fields are changed and re-applied later by
            // updateUiForConfigDataMap.
            setWatchFaceStyle(builder.build());
            // All three typefaces load the same bold asset file, so text meant as light, regular
            // or bold renders with the same face.
            Typeface taTypefaceLight = Typeface
                    .createFromAsset(DigitalPowerRaldaFenService.this.getAssets(),
                            "fonts/bold.ttf");
            Typeface taTypefaceRegular = Typeface
                    .createFromAsset(DigitalPowerRaldaFenService.this.getAssets(),
                            "fonts/bold.ttf");
            Typeface taTypefaceBold = Typeface
                    .createFromAsset(DigitalPowerRaldaFenService.this.getAssets(),
                            "fonts/bold.ttf");
            mBackgroundPaint = new Paint();
            mSecondPaint = new Paint();
            mHourPaint = new Paint();
            mBackgroundAmbientPaint = new Paint();
            mBackgroundAmbientPaint.setColor(Color.BLACK);
            mTouchTapPaint = new Paint();
            mTouchTapPaint.setAntiAlias(true);
            mTouchTapPaint.setColor(0x80FEFF07);
            mPaintBattery = new PaintText();
            mPaintBattery.setARGB(255, 255, 255, 255);
            mPaintBattery.setAntiAlias(true);
            mPaintBattery.setTypeface(taTypefaceRegular);
            mPaintBatteryTel = new PaintText();
            mPaintBatteryTel.setARGB(255, 255, 255, 255);
            mPaintBatteryTel.setAntiAlias(true);
            mPaintBatteryTel.setTypeface(taTypefaceRegular);
            mHourFormatDigitalPaint = new PaintText();
            mHourFormatDigitalPaint.setAntiAlias(true);
            mHourFormatDigitalPaint.setARGB(255, 255, 255, 255);
            mHourFormatDigitalPaint.setTypeface(taTypefaceRegular);
            mHourDigitalPaint = new PaintText();
            mHourDigitalPaint.setAntiAlias(true);
            mHourDigitalPaint.setARGB(255, 255, 255, 255);
            mHourDigitalPaint.setTypeface(taTypefaceBold);
            mSecondDigitalPaint = new PaintText();
            mSecondDigitalPaint.setAntiAlias(true);
            mSecondDigitalPaint.setTypeface(taTypefaceRegular);
            // Falls back to a default ConfigData when nothing was stored, so configData is never
            // null after onCreate.
            configData = PreferencesUtil.getConfigData(DigitalPowerRaldaFenService.this, ConfigData.class);

            if (configData == null) {
                configData = new ConfigData();
            }
            // The manager reports counts back through storeStepCounts since this engine is passed
            // as its listener.
            stepCounterManager = new StepCounterManager(DigitalPowerRaldaFenService.this, this);
            // Handed to most components as their ambient flag; the fitness, forecast and seconds
            // components receive false instead.
            boolean ambient = true;
            // The analog battery components receive additionalImages twice and a fixed value of
            // 130 together with the shared second paint.
            batteryAnalogComponent = new BatteryAnalogComponent(this, configData, mSecondPaint, 130, additionalImages, ambient, additionalImages);
            batteryAnalogComponentTel = new BatteryAnalogComponentTel(this, configData, mSecondPaint, 130, additionalImages, ambient, additionalImages);
            monthDateAndWeekDayDigitalComponent = new MonthDateAndWeekDayDigitalComponent(configData, taTypefaceLight, ambient);
            batteryDigitalComponent = new BatteryDigitalComponent(configData, additionalImages, taTypefaceRegular, ambient);
            batteryDigitalComponentTel = new BatteryDigitalComponentTel(configData, additionalImages, taTypefaceRegular, ambient);
            hourDigitalComponent = new HourDigitalComponent(configData, mHourDigitalPaint, mSecondDigitalPaint, mHourFormatDigitalPaint, ambient);
            // The four menu placeholders differ only in the slot label passed to them, "0" to "3";
            // the slot's type comes from configData at draw time.
            placeHolderComponent = new PlaceHolderComponent(configData, taTypefaceLight, placeholderImages, ambient, "0", weatherIcons);
            placeHolderComponent2 = new PlaceHolderComponent(configData, taTypefaceLight, placeholderImages, ambient, "1", weatherIcons);
            placeHolderComponent3 = new PlaceHolderComponent(configData, taTypefaceLight, placeholderImages, ambient, "2", weatherIcons);
            placeHolderComponent4 = new PlaceHolderComponent(configData, taTypefaceLight, placeholderImages, ambient, "3", weatherIcons);
            // The clock indicators share typefaces and small placeholder images and are told apart
            // by their label string; each draw receives the matching placeholder type and the step
            // count.
            watchIndicatorTop = new WatchIndicatorComponent(configData, taTypefaceLight, taTypefaceRegular, placeholderImagesSmall, ambient, "1", weatherIcons);
            watchIndicatorSteps = new WatchIndicatorComponent(configData, taTypefaceLight, taTypefaceBold, placeholderImagesSmall, ambient, "Steps", weatherIcons);
            watchIndicatorStopwatch = new WatchIndicatorComponent(configData, taTypefaceLight, taTypefaceBold, placeholderImagesSmall, ambient, "Stopwatch", weatherIcons);
            watchIndicatorPlayer = new WatchIndicatorComponent(configData, taTypefaceLight, taTypefaceBold, placeholderImagesSmall, ambient, "Player", weatherIcons);
            lockerComponent = new LockerComponent(ambient, lockerImages, configData);
            exitOrMenuImagesComponent = new MenuExitComponent(configData, menuExitIconsImages, ambient);
            forecastComponent = new ForecastComponent(configData, controlIcons, weatherIcons, taTypefaceLight, false);
            stopWatchComponent = new StopWatchComponent(taTypefaceRegular, configData, ambient, controlIcons);
            playerComponent = new PlayerComponent(DigitalPowerRaldaFenService.this, ambient, controlIcons, configData, taTypefaceLight);
            stepsComponent = new StepsComponent(DigitalPowerRaldaFenService.this, configData, controlIcons, taTypefaceLight, false);
            caloriesComponent = new CaloriesComponent(DigitalPowerRaldaFenService.this, configData, controlIcons, taTypefaceLight, false);
            distanceComponent = new DistanceComponent(DigitalPowerRaldaFenService.this, configData, controlIcons, taTypefaceLight, false);
            heartRateComponent = new HeartRateComponent(DigitalPowerRaldaFenService.this, configData, controlIcons, taTypefaceLight, false);
            // The three total views differ by their label, and onDraw passes them 1, 2 or 3
            // respectively.
            todayViewComponent = new TotalViewComponent(DigitalPowerRaldaFenService.this, configData, additionalImages, controlIcons, taTypefaceLight, "Today", false);
            weekViewComponent = new TotalViewComponent(DigitalPowerRaldaFenService.this, configData, additionalImages, controlIcons, taTypefaceLight, "Week", false);
            monthViewComponent = new TotalViewComponent(DigitalPowerRaldaFenService.this, configData, additionalImages, controlIcons, taTypefaceLight, "Month", false);
            // Each activity view receives the value returned by FitnessActivities.zzdm for its
            // activity name together with a display label.
            bikingViewComponent = new ActivityViewComponent(DigitalPowerRaldaFenService.this, configData, controlIcons, taTypefaceLight, false, FitnessActivities.zzdm("biking"), "Biking");
            runningViewComponent = new ActivityViewComponent(DigitalPowerRaldaFenService.this, configData, controlIcons, taTypefaceLight, false, FitnessActivities.zzdm("running"), "Running");
            walkingViewComponent = new ActivityViewComponent(DigitalPowerRaldaFenService.this, configData, controlIcons, taTypefaceLight, false, FitnessActivities.zzdm("walking"), "Walking");
            hourAnalogComponent = new HourAnalogComponent(this, configData, hourImages, ambient, hourImages);
            minuteAnalogComponent = new MinuteAnalogComponent(this, configData, hourImages, ambient, hourImages);
            secondsAnalogComponent = new SecondsAnalogComponent(this, configData, hourImages, false, hourImages);

            // Hit zone centers in the positions' own units; onTapCommand checks them with the
            // watch model's X and Y factors and TOUCH_CIRCLE_RADIUS.
            componentTapPositions.add(new TapCenterPosition(344, 74, "locker"));
            componentTapPositions.add(new TapCenterPosition(248, 110, "top"));
            componentTapPositions.add(new TapCenterPosition(220, 240, "center"));
            componentTapPositions.add(new TapCenterPosition(245, 400, "bottom"));
            componentTapPositions.add(new TapCenterPosition(93, 240, "left"));
            componentTapPositions.add(new TapCenterPosition(374, 250, "right"));
            componentTapPositions.add(new TapCenterPosition(100, 290, "steps"));
            componentTapPositions.add(new TapCenterPosition(95, 140, "player"));
            componentTapPositions.add(new TapCenterPosition(320, 120, "volume_up"));

            // The forecast chart, used by the FORECAST view and reloaded whenever weather data
            // arrives.
            forecastChartView = new WeatherChartView(configData, controlIcons, weatherIcons, taTypefaceBold, DigitalPowerRaldaFenService.this);


            // Only the three analog hands and the two battery rings animate.
            animatedComponents.add(hourAnalogComponent);
            animatedComponents.add(minuteAnalogComponent);
            animatedComponents.add(secondsAnalogComponent);
            animatedComponents.add(batteryAnalogComponent);
            animatedComponents.add(batteryAnalogComponentTel);
        }

        /*
         * Handles tap events on the watch face components. A full tap is dispatched to the
         * first tap position it hits.
         */
        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            // Touch down and cancel only show or hide the highlight; a completed tap runs the zone
            // search; any other tap type goes to the superclass.
            switch (tapType) {
                case android.support.wearable.watchface.WatchFaceService.TAP_TYPE_TOUCH:
                    // The highlight appears only when the tap indicator setting is on.
                    if (configData.isUseTapIndicator()) {
                        startTapHighlight(x, y);
                    }
                    break;

                case android.support.wearable.watchface.WatchFaceService.TAP_TYPE_TOUCH_CANCEL:
                    if (configData.isUseTapIndicator()) {
                        hideTapHighlight();
                    }
                    break;

                case android.support.wearable.watchface.WatchFaceService.TAP_TYPE_TAP:
                    // A completed tap first clears the highlight left by its touch down, then
                    // looks for a hit zone.
                    Log.d(TAG, "Tap X: " + x + ", Tap Y:" + y);
                    if (configData.isUseTapIndicator()) {
                        hideTapHighlight();

                    }
                    // Every matching branch ends in break, which leaves the for loop, so only the
                    // first hit zone acts; locker is checked before top and volume_up, so a tap
                    // inside both the locker and volume_up circles goes to the locker.
                    for (TapCenterPosition tapCenterPosition : componentTapPositions) {
                        if (tapCenterPosition.isTouchCirclePosition(x, y, TOUCH_CIRCLE_RADIUS, watchModel.getModX(), watchModel.getModY())) {

                            // The center zone advances through cycles of views; when locked it
                            // does nothing but still stops the search.
                            if (tapCenterPosition.positionComponentId.equals("center")) {
                                if (!configData.isLocked()) {
                                    Log.d(TAG, "onTapCommand: found " + tapCenterPosition.positionComponentId);

                                    // In the clock view a center tap steps the color preset, but
                                    // only when preset colors are on.
                                    if (WatchOption.CLOCK.equals(configData.getViewOption()) && configData.isUsePresetColors()) {
                                        setColorPallet();
                                    } else if (WatchOption.MENU.equals(configData.getViewOption())) {
                                        setClockView();
                                    } else if (WatchOption.STOPWATCH.equals(configData.getViewOption())) {
                                        stopWatchComponent.resetStopWatch();
                                    } else if (WatchOption.TODAY_VIEW.equals(configData.getViewOption())) {
                                        // Totals cycle today, week, month and back to today: a
                                        // center tap on WEEK_VIEW opens MONTH_VIEW, and one on
                                        // MONTH_VIEW returns to TODAY_VIEW.
                                        setWeekView();
                                    } else if (WatchOption.WEEK_VIEW.equals(configData.getViewOption())) {
                                        setMonthView();
                                    } else if (WatchOption.MONTH_VIEW.equals(configData.getViewOption())) {
                                        setTodayView();
                                    } else if (WatchOption.STEPS.equals(configData.getViewOption())) {
                                        // Fitness views cycle steps, distance, calories, walking,
                                        // running, biking, heart rate and back to steps.
                                        setDistanceView();
                                    } else if (WatchOption.DISTANCE.equals(configData.getViewOption())) {
                                        setCaloriesView();
                                    } else if (WatchOption.CALORIES.equals(configData.getViewOption())) {
                                        setWalkingActivityView();
                                    } else if (WatchOption.ACTIVITY_WALKING.equals(configData.getViewOption())) {
                                        setRunningActivityView();
                                    } else if (WatchOption.ACTIVITY_RUNNING.equals(configData.getViewOption())) {
                                        setBikingActivityView();
                                    } else if (WatchOption.ACTIVITY_BIKING.equals(configData.getViewOption())) {
                                        setHeartRateView();
                                    } else if (WatchOption.HEART_RATE.equals(configData.getViewOption())) {
                                        setStepsView();
                                    } else if (WatchOption.PLAYER.equals(configData.getViewOption())) {
                                        sendToService("power_start_stop_player");
                                    }
                                }
                                // The search ends here even if nothing happened, so an overlapping
                                // zone later in the list never gets the tap.
                                break;
                            } else if (tapCenterPosition.positionComponentId.equals("top") && !configData.isLocked()) {
                                Log.d(TAG, "onTapCommand: found " + tapCenterPosition.positionComponentId);

                                if (WatchOption.PLAYER.equals(configData.getViewOption())) {
                                    sendToService("power_start_stop_player");
                                } else if (WatchOption.STOPWATCH.equals(configData.getViewOption())) {
                                    stopWatchComponent.stopOrPlay();
                                } else if (WatchOption.CLOCK.equals(configData.getViewOption())) {
                                    // From the clock the top zone opens whatever placeholder type
                                    // 5 names and remembers the clock as the view to return to.
                                    openSelectedOption(configData.getPlaceHolderType5());
                                    prevWatchOption = WatchOption.CLOCK;
                                } else if (WatchOption.MENU.equals(configData.getViewOption())) {
                                    openSelectedOption(configData.getPlaceHolderType1());
                                    prevWatchOption = WatchOption.MENU;
                                }
                                break;
                            } else if (tapCenterPosition.positionComponentId.equals("locker")) {
                                Log.d(TAG, "onTapCommand: found " + tapCenterPosition.positionComponentId);

                                if (WatchOption.CLOCK.equals(configData.getViewOption())) {
                                    setLocker();
                                }
                                break;
                            } else if (tapCenterPosition.positionComponentId.equals("right")) {

                                if (!configData.isLocked()) {
                                    Log.d(TAG, "onTapCommand: found " + tapCenterPosition.positionComponentId);

                                    if (WatchOption.MENU.equals(configData.getViewOption())) {
                                        openSelectedOption(configData.getPlaceHolderType2());
                                        prevWatchOption = WatchOption.MENU;
                                    } else if (WatchOption.PLAYER.equals(configData.getViewOption())) {
                                        sendToService("power_ff_player");
                                    } else if (WatchOption.CLOCK.equals(configData.getViewOption())) {
                                        setMenuView();
                                    } else if (WatchOption.CLOCK.equals(configData.getViewOption())) {
                                        openSelectedOption("16");
                                    }
                                }
                                break;
                            } else if (tapCenterPosition.positionComponentId.equals("left")) {

                                if (!configData.isLocked()) {
                                    Log.d(TAG, "onTapCommand: found " + tapCenterPosition.positionComponentId);

                                    if (WatchOption.MENU.equals(configData.getViewOption())) {
                                        openSelectedOption(configData.getPlaceHolderType4());
                                        prevWatchOption = WatchOption.MENU;
                                    } else if (WatchOption.CLOCK.equals(configData.getViewOption())) {
                                        openSelectedOption(configData.getPlaceHolderType7());
                                        prevWatchOption = WatchOption.CLOCK;
                                    } else if (WatchOption.PLAYER.equals(configData.getViewOption())) {
                                        sendToService("power_rewind_player");
                                    }
                                }
                                break;

                            } else if (tapCenterPosition.positionComponentId.equals("steps")) {
                                if (!configData.isLocked()) {
                                    Log.d(TAG, "onTapCommand: found " + tapCenterPosition.positionComponentId);
                                    if (WatchOption.CLOCK.equals(configData.getViewOption())) {
                                        openSelectedOption(configData.getPlaceHolderType6());
                                        prevWatchOption = WatchOption.CLOCK;
                                    }
                                }
                                break;
                            } else if (tapCenterPosition.positionComponentId.equals("player")) {
                                if (!configData.isLocked()) {
                                    Log.d(TAG, "onTapCommand: found " + tapCenterPosition.positionComponentId);
                                    if (WatchOption.CLOCK.equals(configData.getViewOption())) {
                                        openSelectedOption(configData.getPlaceHolderType8());
                                        prevWatchOption = WatchOption.CLOCK;
                                    } else if (WatchOption.PLAYER.equals(configData.getViewOption())) {
                                        sendToService("/power_volume_down");
                                    }
                                }
                                break;
                            } else if (tapCenterPosition.positionComponentId.equals("bottom")) {
                                if (!configData.isLocked()) {
                                    Log.d(TAG, "onTapCommand: found " + tapCenterPosition.positionComponentId);
                                    if (WatchOption.MENU.equals(configData.getViewOption())) {
                                        openSelectedOption(configData.getPlaceHolderType3());
                                        prevWatchOption = WatchOption.MENU;
                                    } else {
                                        stopWatchComponent.resetStopWatch();
                                        setPreviewView();
                                    }
                                }
                                break;
                            } else if (tapCenterPosition.positionComponentId.equals("volume_up")) {
                                if (!configData.isLocked()) {
                                    if (!WatchOption.MENU.equals(configData.getViewOption())) {
                                        Log.d(TAG, "onTapCommand: found " + tapCenterPosition.positionComponentId);
                                        if (WatchOption.PLAYER.equals(configData.getViewOption())) {
                                            sendToService("/power_volume_up");
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                    break;

                default:
                    super.onTapCommand(tapType, x, y, eventTime);
                    break;
            }
        }

        /**
         * Recording the point before invalidating lets the next frame draw the circle there;
         * updateTimer restarts the tick chain.
         */
        private void startTapHighlight(int x, int y) {
            touchX = x;
            touchY = y;
            showTouchCircle = true;
            invalidate();
            updateTimer();
        }

        /**
         * Clears the highlight and redraws so the circle disappears on the next frame.
         */
        private void hideTapHighlight() {
            showTouchCircle = false;
            invalidate();
            updateTimer();
        }

        /**
         * Sets the shared calendar to now, picks cached bitmaps, then draws either the interactive
         * view chosen by configData or an ambient clock, and in interactive mode also requests
         * fresh data when intervals have passed.
         */
        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            long now = System.currentTimeMillis();
            calendar.setTimeInMillis(now);
            float seconds = 0;
            // Smooth seconds add the fraction of the current second: at 42 s and 250 ms, 250 /
            // 1000 is 0.25 and seconds becomes 42.25; otherwise it is the whole second.
            if (configData.isSmoothSeconds()) {
                float milliseconds = (now % 1000) / 1000f;
                seconds = calendar.get(Calendar.SECOND) + milliseconds;
            } else {
                seconds = getCurrentSeconds();
            }
            final int width = bounds.width();
            final int height = bounds.height();
            int phoneBatteryLevel = configData.getBatteryLevel();
            int centerX = width / 2;
            int centerY = height / 2;
            // The clock view uses background 0 and every other view background 6; the pick stays
            // until something sets the field back to null.
            if (mBackgroundScaledBitmap == null) {
                if (WatchOption.CLOCK.equals(configData.getViewOption())) {
                    mBackgroundScaledBitmap = mIsRound ? bgImages.get(0) : bgImages.get(0);
                } else {
                    mBackgroundScaledBitmap = bgImages.get(6);
                }

            }
            // Overlay defaults to background 1 until a view replaces it.
            if (mOverlayBitmap == null) {
                mOverlayBitmap = bgImages.get(1);
            }
            // Day and month names follow the default locale and are uppercased before drawing.
            String weekDayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
            weekDayName = weekDayName.toUpperCase();
            String shortMonthName = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            shortMonthName = shortMonthName.toUpperCase();
            String longDate = longDateFormat.format(calendar.getTime());
            longDate = longDate.toUpperCase();
            String longDateUs = longDateFormatUS.format(calendar.getTime());
            longDateUs = longDateUs.toUpperCase();
            // Clearing to black first keeps earlier frames from showing through transparent areas.
            canvas.drawColor(Color.BLACK);
            if (!isInAmbientMode()) {
                // A radius of 240 scaled by the model's X factor covers the face when the model is
                // based on 480 units; at factor 0.833 it is 200 px.
                canvas.drawCircle(centerX, centerY, 240 * watchModel.getModX(), mBackgroundPaint);
                batteryAnalogComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, mBattery, width, height);
                batteryAnalogComponentTel.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, width, height);
                // Battery rings are drawn before the background bitmap, so that bitmap is layered
                // above them.
                BackgroundComponent.drawInCanvas(canvas, isInAmbientMode(), mBackgroundScaledBitmap, mBackgroundScaledBitmap, 0, 0);

                // Only the branch for the current view option draws; ACTIVE_TIME and any other
                // value draw just the shared layers.
                switch (configData.getViewOption()) {
                    case CLOCK:
                        // Clock layers draw menu icon, overlay image 8, the clock text, then the
                        // seconds, hour and minute hands when shortcuts are on.
                        mOverlayBitmap = mIsRound ? bgImages.get(1) : bgImages.get(1);
                        exitOrMenuImagesComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, true);
                        BackgroundComponent.drawInCanvas(canvas, false, additionalImages.get(8), additionalImages.get(8), 0, 0);
                        showClockView(canvas, centerX, centerY, weekDayName, shortMonthName, shortMonthName, longDate, longDateUs, phoneBatteryLevel);
                        if (configData.isShowShortcuts()) {
                            secondsAnalogComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, seconds);
                            // The hour hand receives the minutes as well as the 0 to 11 hour.
                            hourAnalogComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, getCurrentHours(calendar), getCurrentMinutes(calendar));
                            minuteAnalogComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, getCurrentMinutes(calendar));
                        }
                        break;
                    case MENU:
                        placeHolderComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, mIsRound, configData.getPlaceHolderType1());
                        placeHolderComponent2.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, mIsRound, configData.getPlaceHolderType2());
                        placeHolderComponent3.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, mIsRound, configData.getPlaceHolderType3());
                        placeHolderComponent4.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, mIsRound, configData.getPlaceHolderType4());
                        exitOrMenuImagesComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, false);
                        break;
                    case FORECAST:
                        forecastChartView.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel);
                        break;
                    case STOPWATCH:
                        // The stopwatch draws at the float surface center rather than the bounds
                        // center used by the other views.
                        stopWatchComponent.drawComponent(canvas, mCenterX, mCenterY, isInAmbientMode(), watchModel, configData.isStopWatchRunning());
                        // Overlays are drawn after the stopwatch and player controls, so they sit
                        // on top.
                        mOverlayBitmap = mIsRound ? bgImages.get(4) : bgImages.get(4);
                        BackgroundComponent.drawInCanvas(canvas, false, mOverlayBitmap, mOverlayBitmap, 0, 0);
                        break;
                    case PLAYER:
                        playerComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel);
                        mOverlayBitmap = mIsRound ? bgImages.get(3) : bgImages.get(3);
                        BackgroundComponent.drawInCanvas(canvas, false, mOverlayBitmap, mOverlayBitmap, 0, 0);
                        break;
                    case STEPS:
                        stepsComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel);
                        break;
                    case CALORIES:
                        caloriesComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel);
                        break;
                    case DISTANCE:
                        distanceComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel);
                        break;
                    case HEART_RATE:
                        heartRateComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel);
                        break;
                    case TODAY_VIEW:
                        todayViewComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, 1);
                        break;
                    case WEEK_VIEW:
                        weekViewComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, 2);
                        break;
                    case MONTH_VIEW:
                        monthViewComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, 3);
                        break;
                    case ACTIVITY_BIKING:
                        bikingViewComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel);
                        break;
                    case ACTIVITY_RUNNING:
                        runningViewComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel);
                        break;
                    case ACTIVITY_WALKING:
                        walkingViewComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel);
                        break;
                    default:
                        break;
                }

                // Drawn at the raw tap coordinates with an unscaled radius, above every view
                // layer.
                if (showTouchCircle) {
                    canvas.drawCircle(touchX, touchY, TOUCH_CIRCLE_RADIUS, mTouchTapPaint);
                }
                // Requests run only from interactive frames; after a request at time t the next is
                // sent on the first frame later than t + 600000 ms.
                if (now - lastBatteryUpdate > TIME_TO_CHECK_PHONE_BATTERY_DATA) {
                    Log.d(TAG, "Check for phone battery data");
                    sendToService("/power_battery_data");
                    lastBatteryUpdate = now;
                }

                // Uses the configured minutes instead of a constant: with an interval of 5 the gap
                // is 300000 ms; nothing is requested while Google Fit integration is off.
                if (configData.isUseGoogleFitIntegration() && now - lastFitDataUpdate > TimeUnit.MINUTES.toMillis(configData.getGoogleFitIntervals())) {
                    Log.d(TAG, "Check for google fit data");
                    sendToService("/power_check_google_fit_data");
                    lastFitDataUpdate = now;
                }

            } else {
                // Full ambient repeats the clock layers with overlay image 8 but draws no seconds
                // hand, since ambient frames come only once a minute.
                if (configData.isFullAmbient()) {
                    mOverlayBitmap = additionalImages.get(8);
                    canvas.drawCircle(centerX, centerY, 240 * watchModel.getModX(), mBackgroundPaint);

                    batteryAnalogComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, mBattery, width, height);
                    batteryAnalogComponentTel.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, width, height);

                    BackgroundComponent.drawInCanvas(canvas, isInAmbientMode(), mBackgroundScaledBitmap, mBackgroundScaledBitmap, 0, 0);
                    BackgroundComponent.drawInCanvas(canvas, false, mOverlayBitmap, mOverlayBitmap, 0, 0);
                    showClockView(canvas, centerX, centerY, weekDayName, shortMonthName, shortMonthName, longDate, longDateUs, phoneBatteryLevel);

                    exitOrMenuImagesComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, true);
                    if (configData.isShowShortcuts()) {
                        hourAnalogComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, getCurrentHours(calendar), getCurrentMinutes(calendar));
                        minuteAnalogComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, getCurrentMinutes(calendar));
                    }

                } else {
                    // Plain ambient draws a black circle and the clock text only.
                    canvas.drawCircle(centerX, centerY, 240 * watchModel.getModX(), mBackgroundAmbientPaint);
                    showClockView(canvas, centerX, centerY, weekDayName, shortMonthName, shortMonthName, longDate, longDateUs, phoneBatteryLevel);
                }
                // Outlines the peek card so its edge shows against the face; drawn only in ambient
                // mode.
                canvas.drawRect(mCardBounds, mAmbientPeekCardBorderPaint);
            }
        }

        /**
         * Draws the clock text layers shared by interactive and ambient modes; indicators come
         * first and the locker icon last, so the locker sits on top.
         */
        private void showClockView(Canvas canvas, int centerX, int centerY, String weekDayName, String monthName, String shortMonthName, String longDate, String longDateUs, int phoneBatteryLevel) {

            watchIndicatorTop.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, mIsRound, configData.getPlaceHolderType5(), stepCount);
            // Three extra indicators appear only with premium on, and each receives its own
            // placeholder type.
            if (configData.isUsePremium()) {
                watchIndicatorSteps.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, mIsRound, configData.getPlaceHolderType6(), stepCount);
                watchIndicatorStopwatch.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, mIsRound, configData.getPlaceHolderType7(), stepCount);
                watchIndicatorPlayer.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, mIsRound, configData.getPlaceHolderType8(), stepCount);
            }

            // The caller passes the short month name for both month parameters, so both receive
            // the same text.
            monthDateAndWeekDayDigitalComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, weekDayName, getCurrentMonthDayAsString(), monthName, shortMonthName, longDate, longDateUs);
            batteryDigitalComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, mBattery);
            batteryDigitalComponentTel.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, phoneBatteryLevel);
            // The digital time always gets whole seconds, even when the analog hand moves
            // smoothly.
            hourDigitalComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, getFormattedCurrentHours(calendar), getCurrentMinutes(calendar), getCurrentSeconds(), getHourFormat(calendar));

            lockerComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel);

        }

        /**
         * The action string becomes a boolean extra set to true, and the listener service is
         * started with it; each call sends exactly one action.
         */
        private void sendToService(String action) {
            Intent intent = new Intent(DigitalPowerRaldaFenService.this, ConfigDataListenerService.class);
            intent.putExtra(action, true);
            startService(intent);
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // Defaults to false when the property is absent.
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            Log.d(TAG, "onPropertiesChanged: low-bit ambient = " + mLowBitAmbient);
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            Log.d(TAG, "onTimeTick: ambient = " + isInAmbientMode());
            invalidate();
        }

        /**
         * Restarts every animated component.
         */
        private void startAnimations() {
            for (IRaldaFenComponent iRaldaFenComponent : animatedComponents) {
                iRaldaFenComponent.startAnimation();
            }
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            if (!inAmbientMode) {
                wakeLock.acquire(configData.getScreenTime());
            }
            if (configData.isUseAnimation()) {
                startAnimations();
            }
            resetColors(configData);
            invalidate();
            updateTimer();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            Log.d(TAG, "onVisibilityChanged: " + visible);
            if (visible) {
                registerReceiver();
                stepCounterManager.onConnect();
                // Reads the count right after connecting so the first frame shows a value before
                // any callback arrives.
                stepCount = stepCounterManager.getStepCount();
                mGoogleApiClient.connect();
                wakeLock.acquire(configData.getScreenTime());
                calendar.setTimeZone(TimeZone.getDefault());
                longDateFormat.setTimeZone(calendar.getTimeZone());
                longDateFormatUS.setTimeZone(calendar.getTimeZone());
                resetColors(configData);
            } else {
                // The listener is removed before disconnecting, because it was added in
                // onConnected while connected.
                Wearable.DataApi.removeListener(mGoogleApiClient, this);
                unregisterReceiver();
                stepCounterManager.onDisconnect();
                mGoogleApiClient.disconnect();
            }
            // Both branches clear the background pick and the highlight, then reschedule the
            // timer, which stops when hidden.
            mBackgroundScaledBitmap = null;
            showTouchCircle = false;
            updateTimer();
        }

        @Override
        public void onInterruptionFilterChanged(int interruptionFilter) {
            Log.d(TAG, "onInterruptionFilterChanged");
            super.onInterruptionFilterChanged(interruptionFilter);
            // Mute means the interruption filter is NONE; a redraw happens only when that state
            // flips.
            boolean inMuteMode = (interruptionFilter == android.support.wearable.watchface.WatchFaceService.INTERRUPTION_FILTER_NONE);

            if (mMute != inMuteMode) {
                mMute = inMuteMode;
                invalidate();
            }
        }

        @Override
        public void onPeekCardPositionUpdate(Rect bounds) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onPeekCardPositionUpdate: " + bounds);
            }
            super.onPeekCardPositionUpdate(bounds);
            // Only a changed rectangle is copied and redrawn, so repeated updates with equal
            // bounds cost nothing.
            if (!bounds.equals(mCardBounds)) {
                mCardBounds.set(bounds);
                invalidate();
            }
        }


        /**
         * The flag makes repeated visible events register each receiver once.
         */
        private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            DigitalPowerRaldaFenService.this.registerReceiver(mTimeZoneReceiver, filter);
            IntentFilter batfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            DigitalPowerRaldaFenService.this.registerReceiver(mBatInfoReceiver, batfilter);
        }

        /**
         * Returns early when nothing is registered, since unregistering an unknown receiver
         * throws.
         */
        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            DigitalPowerRaldaFenService.this.unregisterReceiver(mTimeZoneReceiver);
            DigitalPowerRaldaFenService.this.unregisterReceiver(mBatInfoReceiver);
        }

        /**
         * Removing pending messages first leaves at most one chain running, then an immediate
         * message starts a new one when the face is visible and interactive.
         */
        private void updateTimer() {
            Log.d(TAG, "updateTimer");
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        private void updateHearRateTimer() {
        }

        /**
         * Returns whether the {@link #mUpdateTimeHandler} timer should be running. The timer
         * should only run when we're visible and in interactive mode.
         */
        private boolean shouldTimerBeRunning() {
            return isVisible() && !isInAmbientMode();
        }

        private boolean shouldTimerHeartRateBeRunning() {
            return configData.isAutomaticHeartRate();
        }

        /**
         * HOUR gives 0 to 11, so 15:20 returns 3.
         */
        public int getCurrentHours(Calendar calendar) {
            return calendar.get(Calendar.HOUR);
        }

        public int getCurrentMinutes(Calendar calendar) {
            return calendar.get(Calendar.MINUTE);
        }

        /**
         * Reads the shared calendar, so it is current only after onDraw has set the time.
         */
        public int getCurrentSeconds() {
            return calendar.get(Calendar.SECOND);
        }

        public String getCurrentMonthDayAsString() {
            int monthDay = calendar.get(Calendar.DATE);
            return String.valueOf(monthDay);
        }

        /**
         * In 24-hour mode 00:30 gives 0; in 12-hour mode HOUR yields 0 at midnight and noon, which
         * is shown as 12, and 13:05 gives 1.
         */
        private int getFormattedCurrentHours(Calendar calendar) {
            int hours = calendar.get(configData.isUse24hFormat() ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
            if (!configData.isUse24hFormat() && hours == 0) {
                hours = 12;
            }
            return hours;
        }

        /**
         * Returns a single space in 24-hour mode, so the text passed has the same non-empty shape
         * in both modes.
         */
        private String getHourFormat(Calendar calendar) {
            String hourFormat = " ";
            if (!configData.isUse24hFormat()) {
                int hours_format = calendar.get(Calendar.AM_PM);
                hourFormat = hours_format == 0 ? "AM" : "PM";
            }
            return hourFormat;
        }

        /**
         * Interactive colors use white text plus configData's background and text colors; ambient
         * colors use the ambient variants, and the locker turns gray.
         */
        private void resetColors(ConfigData configData) {
            if (!isInAmbientMode()) {
                mBackgroundPaint.setColor(Color.BLACK);
                hourDigitalComponent.setColor(Color.WHITE, configData.getTextColor());
                monthDateAndWeekDayDigitalComponent.setColor(Color.WHITE);
                playerComponent.setColor(Color.WHITE);
                batteryDigitalComponent.setColor(Color.WHITE);
                batteryDigitalComponentTel.setColor(Color.WHITE);
                stopWatchComponent.setColor(Color.WHITE);
                forecastComponent.setColor(Color.WHITE);
                stepsComponent.setColor(Color.WHITE);
                lockerComponent.setColor(Color.WHITE);
                placeHolderComponent.setColor(Color.WHITE);
                placeHolderComponent2.setColor(Color.WHITE);
                placeHolderComponent3.setColor(Color.WHITE);
                placeHolderComponent4.setColor(Color.WHITE);

                watchIndicatorTop.setColor(Color.WHITE);
                watchIndicatorSteps.setColor(Color.WHITE);
                // The stopwatch indicator takes a second color, the background color interactively
                // and white in ambient.
                watchIndicatorStopwatch.setColor(Color.WHITE, configData.getBackgroundColor());
                watchIndicatorPlayer.setColor(Color.WHITE);


                exitOrMenuImagesComponent.setColor(configData.getBackgroundColor());
                batteryAnalogComponent.setColor(configData.getTextColor());
                batteryAnalogComponentTel.setColor(configData.getTextColor());

                hourAnalogComponent.setColor(configData.getBackgroundColor());
                minuteAnalogComponent.setColor(configData.getTextColor());

            } else {
                batteryAnalogComponent.setColor(configData.getTextColorAmbient());
                batteryAnalogComponentTel.setColor(configData.getTextColorAmbient());

                exitOrMenuImagesComponent.setColor(configData.getBackgroundAmbientColor());
                hourAnalogComponent.setColor(configData.getBackgroundAmbientColor());
                minuteAnalogComponent.setColor(configData.getTextColorAmbient());

                mBackgroundPaint.setColor(Color.BLACK);

                monthDateAndWeekDayDigitalComponent.setColor(Color.WHITE);
                hourDigitalComponent.setColor(Color.WHITE, configData.getTextColorAmbient());
                playerComponent.setColor(Color.WHITE);
                stopWatchComponent.setColor(Color.WHITE);
                forecastComponent.setColor(Color.WHITE);
                stepsComponent.setColor(Color.WHITE);

                playerComponent.setColor(Color.WHITE);
                stopWatchComponent.setColor(Color.WHITE);
                forecastComponent.setColor(Color.WHITE);
                stepsComponent.setColor(Color.WHITE);
                lockerComponent.setColor(Color.GRAY);

                batteryDigitalComponent.setColor(Color.WHITE);
                batteryDigitalComponentTel.setColor(Color.WHITE);

                placeHolderComponent.setColor(Color.WHITE);
                placeHolderComponent2.setColor(Color.WHITE);
                placeHolderComponent3.setColor(Color.WHITE);
                placeHolderComponent4.setColor(Color.WHITE);

                watchIndicatorTop.setColor(Color.WHITE);
                watchIndicatorSteps.setColor(Color.WHITE);
                watchIndicatorStopwatch.setColor(Color.WHITE, Color.WHITE);
                watchIndicatorPlayer.setColor(Color.WHITE);
            }
        }


        /**
         * After connecting, the stored config item at the path is fetched, written back with its
         * keys overwritten, then applied to configData and the UI.
         */
        private void updateConfigDataItemAndUiOnStartup(final String path) {
            DigitalWatchFaceUtil.fetchConfigDataMap(mGoogleApiClient,
                    new DigitalWatchFaceUtil.FetchConfigDataMapCallback() {
                        @Override
                        public void onConfigDataMapFetched(DataMap startupConfig) {
                            DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient,
                                    startupConfig, path);
                            updateUiForConfigDataMap(startupConfig);
                        }
                    }, path);
        }

        /**
         * Updates UI components based on the entries in {@code config}.
         */
        private void updateUiForConfigDataMap(final DataMap config) {
            // Each key the method knows is copied into configData; other keys in the map are
            // passed over, so only the trailing recolor, redraw and save follow from them.
            Set<String> keys = config.keySet();
            for (String configKey : keys) {
                if (!config.containsKey(configKey)) {
                    continue;
                }
                // The eight placeholder keys store type strings that openSelectedOption and the
                // placeholder components interpret.
                if ("power_key_place_1".equals(configKey)) {
                    String placeHolderType = config.getString(configKey);
                    configData.setPlaceHolderType1(placeHolderType);
                }
                if ("power_key_place_2".equals(configKey)) {
                    String placeHolderType = config.getString(configKey);
                    configData.setPlaceHolderType2(placeHolderType);
                }
                if ("power_key_place_3".equals(configKey)) {
                    String placeHolderType = config.getString(configKey);
                    configData.setPlaceHolderType3(placeHolderType);
                }
                if ("power_key_place_4".equals(configKey)) {
                    String placeHolderType = config.getString(configKey);
                    configData.setPlaceHolderType4(placeHolderType);
                }
                if ("power_key_place_5".equals(configKey)) {
                    String placeHolderType = config.getString(configKey);
                    configData.setPlaceHolderType5(placeHolderType);
                }
                if ("power_key_place_6".equals(configKey)) {
                    String placeHolderType = config.getString(configKey);
                    configData.setPlaceHolderType6(placeHolderType);
                }
                if ("power_key_place_7".equals(configKey)) {
                    String placeHolderType = config.getString(configKey);
                    configData.setPlaceHolderType7(placeHolderType);
                }
                if ("power_key_place_8".equals(configKey)) {
                    String placeHolderType = config.getString(configKey);
                    configData.setPlaceHolderType8(placeHolderType);
                }
                if ("power_use_24h_format".equals(configKey)) {
                    boolean use24Format = config.getBoolean(configKey);
                    configData.setUse24hFormat(use24Format);
                }
                if ("power_bg_interactive_color".equals(configKey)) {
                    int color = config.getInt(configKey);
                    configData.setBackgroundColor(color);
                }
                if ("power_bg_ambient_color".equals(configKey)) {
                    int color = config.getInt(configKey);
                    configData.setBackgroundAmbientColor(color);
                }
                if ("power_text_color".equals(configKey)) {
                    int color = config.getInt(configKey);
                    configData.setTextColor(color);
                }
                if ("power_text_ambient_color".equals(configKey)) {
                    int color = config.getInt(configKey);
                    configData.setTextColorAmbient(color);
                }
                // Receiving the phone battery level also resets the request timer, postponing the
                // next request by ten minutes.
                if ("power_level".equals(configKey)) {
                    int batPercentage = config.getInt(configKey);
                    configData.setBatteryLevel(batPercentage);
                    lastBatteryUpdate = System.currentTimeMillis();
                }
                // Stored screen time becomes the wake lock timeout on the next visible or
                // interactive change.
                if ("power_screen_time".equals(configKey)) {
                    int time = config.getInt(configKey);
                    configData.setScreenTime(time);
                }


                if ("power_smooth_seconds".equals(configKey)) {
                    boolean isSmoothSeconds = config.getBoolean(configKey);
                    configData.setSmoothSeconds(isSmoothSeconds);
                }

                if ("power_full_ambient".equals(configKey)) {
                    boolean isFullAmbient = config.getBoolean(configKey);
                    configData.setFullAmbient(isFullAmbient);
                }

                if ("power_use_animation".equals(configKey)) {
                    boolean useAnimation = config.getBoolean(configKey);
                    configData.setUseAnimation(useAnimation);
                }

                if ("power_use_interactive".equals(configKey)) {
                    boolean useInteractive = config.getBoolean(configKey);
                    configData.setUseInteractive(useInteractive);
                }

                if ("power_use_tap".equals(configKey)) {
                    boolean useTapIndicator = config.getBoolean(configKey);
                    configData.setUseTapIndicator(useTapIndicator);
                }

                // Centered moves both status bar and hotword indicator to CENTER, otherwise TOP,
                // replacing the initial TOP and LEFT gravity.
                if ("power_ok_center".equals(configKey)) {
                    boolean centerOK = config.getBoolean(configKey);
                    configData.setOkCenter(centerOK);
                    builder.setStatusBarGravity(centerOK ? Gravity.CENTER : Gravity.TOP)
                            .setHotwordIndicatorGravity(centerOK ? Gravity.CENTER : Gravity.TOP);
                    setWatchFaceStyle(builder.build());
                }

                // Translucent or opaque peek cards; the style is re-applied at once.
                if ("power_transparent_peek".equals(configKey)) {
                    boolean transparent_peek = config.getBoolean(configKey);
                    configData.setTransparentPeek(transparent_peek);
                    builder.setPeekOpacityMode(transparent_peek ? WatchFaceStyle.PEEK_OPACITY_MODE_TRANSLUCENT : WatchFaceStyle.PEEK_OPACITY_MODE_OPAQUE);
                    setWatchFaceStyle(builder.build());
                }

                // Short or variable peek cards; the style is re-applied at once.
                if ("power_small_peek_card".equals(configKey)) {
                    boolean small_peek_card = config.getBoolean(configKey);
                    configData.setSmallPeekCard(small_peek_card);
                    builder.setCardPeekMode(small_peek_card ? WatchFaceStyle.PEEK_MODE_SHORT : WatchFaceStyle.PEEK_MODE_VARIABLE);
                    setWatchFaceStyle(builder.build());
                }

                // The JSON string is parsed with Gson into weather data, and the forecast chart
                // reloads from configData using the shared calendar.
                if ("power_weather_data".equals(configKey)) {
                    String weather = config.getString(configKey);
                    Gson gson = new Gson();
                    CurrentWeatherData currentWeatherData = gson.fromJson(weather, CurrentWeatherData.class);
                    configData.setCurrentWeatherData(currentWeatherData);
                    forecastChartView.reloadData(configData, calendar);
                }

                if ("power_use_weather".equals(configKey)) {
                    boolean useWeather = config.getBoolean(configKey);
                    configData.setUseWeather(useWeather);
                }

                if ("power_use_preset_colors".equals(configKey)) {
                    boolean usePresetColors = config.getBoolean(configKey);
                    configData.setUsePresetColors(usePresetColors);
                }

                if ("power_key_date_format".equals(configKey)) {
                    int dateFormatSpinner = config.getInt(configKey);
                    configData.setDateFormatSpinner(dateFormatSpinner);
                }

                if ("power_color_preset".equals(configKey)) {
                    int color_preset = config.getInt(configKey);
                    configData.setColorPreset(color_preset);
                }
                // Receiving fitness data turns Google Fit integration on and restarts the fit
                // request interval; a JSON that parses to null leaves every fitness field as it
                // was.
                if ("power_fitnessData".equals(configKey)) {
                    configData.setUseGoogleFitIntegration(true);
                    lastFitDataUpdate = System.currentTimeMillis();
                    String fitnessData = config.getString(configKey);
                    Gson gson = new Gson();
                    FitnessDataSummary fitnessDataSummary = gson.fromJson(fitnessData, FitnessDataSummary.class);
                    if (fitnessDataSummary != null) {
                        // Missing steps, distance or calories for today are stored as 0.
                        if (fitnessDataSummary.hasTodayData()) {
                            if (fitnessDataSummary.getTodayData().hasSteps()) {
                                int stepCounts = fitnessDataSummary.getTodayData().getSteps().getStepsCount();
                                configData.setCurrentSteps(stepCounts);
                            } else {
                                configData.setCurrentSteps(0);
                            }
                            if (fitnessDataSummary.getTodayData().hasDistances()) {
                                float distance = fitnessDataSummary.getTodayData().getDistance().getDistance();
                                configData.setCurrentDistance(distance);
                            } else {
                                configData.setCurrentDistance(0);
                            }
                            if (fitnessDataSummary.getTodayData().hasCalories()) {
                                float calories = fitnessDataSummary.getTodayData().getCalories().getCalories();
                                configData.setCurrentCalories(calories);
                            } else {
                                configData.setCurrentCalories(0);
                            }
                            // Each activity type found sets its own duration; types not found are
                            // set to 0. Without activities all durations and the total keep their
                            // earlier values.
                            if (fitnessDataSummary.hasActivities()) {
                                long totalDuration = 0;
                                boolean foundTodayBiking = false;
                                boolean foundTodayWalking = false;
                                boolean foundTodayRunning = false;
                                for (ActivitiesData activitiesData : fitnessDataSummary.getTodayData().getActivities()) {
                                    if (activitiesData.getType() == Constants.BIKING_TYPE) {
                                        foundTodayBiking = true;
                                        // A null value throws NullPointerException here.
                                        // longValue() truncates, so 12.9 becomes 12.
                                        configData.setCurrentBikingDuration(activitiesData.getValue().longValue());
                                    } else if (activitiesData.getType() == Constants.WALKING_TYPE) {
                                        foundTodayWalking = true;
                                        configData.setCurrentWalkingDuration(activitiesData.getValue().longValue());
                                    } else if (activitiesData.getType() == Constants.RUNNING_TYPE) {
                                        foundTodayRunning = true;
                                        configData.setCurrentRunningDuration(activitiesData.getValue().longValue());
                                    }
                                    // The total includes every activity, also types other than the
                                    // three above: 20 biking, 35 walking and 10 of another type
                                    // give 65.
                                    totalDuration += activitiesData.getValue();
                                }
                                if (!foundTodayBiking) {
                                    configData.setCurrentBikingDuration(0);
                                }
                                if (!foundTodayWalking) {
                                    configData.setCurrentWalkingDuration(0);
                                }
                                if (!foundTodayRunning) {
                                    configData.setCurrentRunningDuration(0);
                                }
                                configData.setCurrentDuration(totalDuration);
                            }
                        } else {
                            configData.setCurrentBikingDuration(0);
                            configData.setCurrentWalkingDuration(0);
                            configData.setCurrentRunningDuration(0);
                            configData.setCurrentCalories(0);
                            configData.setCurrentDistance(0);
                            configData.setCurrentSteps(0);
                        }
                        configData.setFitnessDataSummary(fitnessDataSummary);
                    }
                }

                if ("power_current_heart_bpm".equals(configKey)) {
                    float current_bpm = config.getFloat(configKey);
                    configData.setCurrentHeartRate(current_bpm);
                }
                if ("power_leading_zero".equals(configKey)) {
                    boolean useLeadingZero = config.getBoolean(configKey);
                    configData.setLeadingZero(useLeadingZero);
                }
                if ("power_show_shortcuts".equals(configKey)) {
                    boolean showShortcuts = config.getBoolean(configKey);
                    configData.setShowShortcuts(showShortcuts);
                }
                // Resets the heart rate timestamp to 0 so the next check sees the interval as
                // passed.
                if ("power_heart_rate_intervals".equals(configKey)) {
                    int heartRateIntervals = config.getInt(configKey);
                    configData.setHearRateIntervals(heartRateIntervals);
                    lastHeartRateUpdate = 0;

                }
                // Setting lastFitDataUpdate to 0 makes the next interactive frame request fit data
                // at once.
                if ("power_google_fit_intervals".equals(configKey)) {
                    int googleFitIntervals = config.getInt(configKey);
                    configData.setGoogleFitIntervals(googleFitIntervals);
                    lastFitDataUpdate = 0;
                }
                if ("power_google_fit_logged_in".equals(configKey)) {
                    boolean google_fit_logged_in = config.getBoolean(configKey);
                    configData.setUseGoogleFitIntegration(google_fit_logged_in);
                }

                // Premium also controls whether the system delivers taps at all, so without it
                // onTapCommand receives no taps.
                if ("power_premium".equals(configKey)) {
                    boolean useInteractive = config.getBoolean(configKey);
                    configData.setUsePremium(useInteractive);
                    builder.setAcceptsTapEvents(useInteractive);
                    setWatchFaceStyle(builder.build());
                }
                if ("power_distance_unit_on_gf".equals(configKey)) {
                    String distanceUnitOnGF = config.getString(configKey);
                    configData.setDistanceUnit(distanceUnitOnGF);
                }
            }
            // Always true, so every processed map recolors the components and redraws.
            if (updateUiForKey(configData)) {
                invalidate();
            }
            // Saving after each map means the next onCreate starts from the latest settings.
            PreferencesUtil.storeConfigData(DigitalPowerRaldaFenService.this, configData);
        }

        /**
         * Applies the current colors and returns true unconditionally.
         */
        private boolean updateUiForKey(ConfigData configData) {
            resetColors(configData);
            return true;
        }


        @Override
        public void onConnected(Bundle connectionHint) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onConnected: " + connectionHint);
            }
            Log.d(TAG, "onConnected: " + connectionHint);
            Wearable.DataApi.addListener(mGoogleApiClient, this);
            updateConfigDataItemAndUiOnStartup("/power_config_data");
        }

        @Override
        public void onConnectionSuspended(int cause) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onConnectionSuspended: " + cause);
            }
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onConnectionFailed: " + result);
            }
        }

        /**
         * The step counter reports today's steps; the steps indicator draws them while Google Fit
         * is off.
         */
        @Override
        public void storeStepCounts(float stepCount) {
            this.stepCount = stepCount;
            // Redraws so the indicators show the new count.
            invalidate();
        }

        @Override
        public void onDataChanged(DataEventBuffer dataEvents) {
            try {
                for (DataEvent dataEvent : dataEvents) {
                    if (dataEvent.getType() != DataEvent.TYPE_CHANGED) {
                        continue;
                    }

                    DataItem dataItem = dataEvent.getDataItem();
                    if (!dataItem.getUri().getPath().equals("/power_config_data")) {
                        continue;
                    }

                    DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                    DataMap config = dataMapItem.getDataMap();
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Config DataItem updated:" + config);
                    }
                    updateUiForConfigDataMap(config);
                }
            } finally {
                // The buffer is closed in finally so it is released even when applying a map
                // throws.
                dataEvents.close();
            }
        }

        @Override
        public void onDestroy() {
            Log.d(TAG, "onDestroy");
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            // The reference is cleared only when the lock was held and released.
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                    wakeLock = null;
                }
            }
            BitmapUtil.recycleBitmaps(bgImages);
            BitmapUtil.recycleBitmaps(weatherIcons);
            BitmapUtil.recycleBitmaps(placeholderImages);
            BitmapUtil.recycleBitmaps(lockerImages);
            BitmapUtil.recycleBitmaps(additionalImages);
            BitmapUtil.recycleBitmaps(menuExitIconsImages);
            BitmapUtil.recycleBitmaps(placeholderImagesSmall);
            BitmapUtil.recycleBitmaps(controlIcons);
            stepCounterManager.onDisconnect();
            sendToService("power_stop_watch_face");
            super.onDestroy();
        }

        /**
         * Flips the lock in configData and runs a one-key map through updateUiForConfigDataMap,
         * which recolors, redraws and saves.
         */
        private void setLocker() {
            configData.setLocked(!configData.isLocked());
            DataMap dataMap = new DataMap();
            dataMap.putBoolean("power_locked", configData.isLocked());
            updateUiForConfigDataMap(dataMap);
        }

        /**
         * Marks the clock as the previous view so a later bottom tap returns there.
         */
        private void setClockView() {
            updateView(WatchOption.CLOCK);
            prevWatchOption = WatchOption.CLOCK;
            mBackgroundScaledBitmap = null;
        }

        /**
         * Fitness views reload their data at the current scale before switching, so the first
         * frame shows fresh figures.
         */
        private void setStepsView() {
            stepsComponent.reloadData(mScale);
            updateView(WatchOption.STEPS);
            mBackgroundScaledBitmap = null;
        }

        private void setCaloriesView() {
            caloriesComponent.reloadData(mScale);
            updateView(WatchOption.CALORIES);
            mBackgroundScaledBitmap = null;
        }

        private void setDistanceView() {
            distanceComponent.reloadData(mScale);
            updateView(WatchOption.DISTANCE);
            mBackgroundScaledBitmap = null;
        }

        private void setHeartRateView() {
            heartRateComponent.reloadData(mScale);
            updateView(WatchOption.HEART_RATE);
            mBackgroundScaledBitmap = null;
        }

        private void setActiveTimeView() {
            updateView(WatchOption.ACTIVE_TIME);
            mBackgroundScaledBitmap = null;
        }

        private void setTodayView() {
            updateView(WatchOption.TODAY_VIEW);
            mBackgroundScaledBitmap = null;
        }

        private void setWeekView() {
            updateView(WatchOption.WEEK_VIEW);
            mBackgroundScaledBitmap = null;
        }


        private void setMonthView() {
            updateView(WatchOption.MONTH_VIEW);
            mBackgroundScaledBitmap = null;
        }

        private void setStopWatchView() {
            updateView(WatchOption.STOPWATCH);
            mBackgroundScaledBitmap = null;
        }

        private void setPlayerView() {
            updateView(WatchOption.PLAYER);
            mBackgroundScaledBitmap = null;
        }

        /**
         * Returns to whichever view last opened a placeholder, or the clock if none did.
         */
        private void setPreviewView() {
            updateView(prevWatchOption);
            mBackgroundScaledBitmap = null;
        }


        private void setForecastView() {
            updateView(WatchOption.FORECAST);
            mBackgroundScaledBitmap = null;
        }

        private void setBikingActivityView() {
            bikingViewComponent.reloadData(mScale);
            updateView(WatchOption.ACTIVITY_BIKING);
            mBackgroundScaledBitmap = null;
        }

        private void setRunningActivityView() {
            runningViewComponent.reloadData(mScale);
            updateView(WatchOption.ACTIVITY_RUNNING);
            mBackgroundScaledBitmap = null;
        }

        private void setWalkingActivityView() {
            walkingViewComponent.reloadData(mScale);
            updateView(WatchOption.ACTIVITY_WALKING);
            mBackgroundScaledBitmap = null;
        }

        /**
         * Unlike the set methods, these open methods change the view only in memory: no recolor,
         * redraw or save, and the background pick stays.
         */
        private void openForecast() {
            configData.setViewOption(WatchOption.FORECAST);
            updateTimer();
        }

        private void openSteps() {
            configData.setViewOption(WatchOption.STEPS);
            updateTimer();
        }

        private void setMenuView() {
            updateView(WatchOption.MENU);
            mBackgroundScaledBitmap = null;

        }

        /**
         * The ordinal is put under a key that updateUiForConfigDataMap does not copy, so the call
         * serves to recolor, redraw and save; updateTimer then adjusts the tick rate, for example
         * to 80 ms frames for a running stopwatch.
         */
        private void updateView(WatchOption watchOption) {
            Log.d(TAG, "set view " + watchOption);
            configData.setViewOption(watchOption);
            DataMap dataMap = new DataMap();
            dataMap.putInt("power_watch_option", watchOption.ordinal());
            updateUiForConfigDataMap(dataMap);
            updateTimer();
        }

        private void openStopwatch() {
            configData.setViewOption(WatchOption.STOPWATCH);
            updateTimer();
            mBackgroundScaledBitmap = null;
        }

        private void openPlayer() {
            configData.setViewOption(WatchOption.PLAYER);
            updateTimer();
        }

        /**
         * getLaunchIntentForPackage returns null when the package is missing, and the catch
         * absorbs whatever the launch then throws.
         */
        private void openHangout() {
            try {
                Intent i = getPackageManager().getLaunchIntentForPackage("com.google.android.talk");
                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Alarm activity");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Type strings select either an app launch ("3" to "13") or an in-face view ("0" to "2"
         * and "15" to "24"); "14" and any other string match nothing.
         */
        private void openSelectedOption(String placeHolderType) {
            if (placeHolderType.equals("4")) {
                openKeep();
            } else if (placeHolderType.equals("5")) {
                openMaps();
            } else if (placeHolderType.equals("12")) {
                openMusic();
            } else if (placeHolderType.equals("7")) {
                openTranslate();
            } else if (placeHolderType.equals("8")) {
                openFlashlight();
            } else if (placeHolderType.equals("9")) {
                openTimer();
            } else if (placeHolderType.equals("10")) {
                openGoogleFit();
            } else if (placeHolderType.equals("11")) {
                openAgenda();
            } else if (placeHolderType.equals("13")) {
                openFindPhone();
            } else if (placeHolderType.equals("6")) {
                openHangout();
            } else if (placeHolderType.equals("3")) {
                openAlarm();
            } else if (placeHolderType.equals("2")) {
                setForecastView();
            } else if (placeHolderType.equals("0")) {
                setStopWatchView();
            } else if (placeHolderType.equals("1")) {
                setPlayerView();
            } else if (placeHolderType.equals("16")) {
                setStepsView();
            } else if (placeHolderType.equals("18")) {
                setCaloriesView();
            } else if (placeHolderType.equals("15")) {
                setDistanceView();
            } else if (placeHolderType.equals("17")) {
                setHeartRateView();
            } else if (placeHolderType.equals("19")) {
                setBikingActivityView();
            } else if (placeHolderType.equals("20")) {
                setRunningActivityView();
            } else if (placeHolderType.equals("21")) {
                setWalkingActivityView();
            } else if (placeHolderType.equals("22")) {
                setMonthView();
            } else if (placeHolderType.equals("23")) {
                setWeekView();
            } else if (placeHolderType.equals("24")) {
                setTodayView();
            }
            // Cleared after every branch, so even an unmatched type makes the next frame pick its
            // background again.
            mBackgroundScaledBitmap = null;
        }

        private void openMaps() {
            try {
                Intent i = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps");
                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Google Map activity");
                }
            } catch (Exception e) {

            }
        }

        private void openMusic() {
            try {
                Intent i = getPackageManager().getLaunchIntentForPackage("com.google.android.music");
                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Google Map activity");
                }
            } catch (Exception e) {

            }
        }

        private void openTranslate() {
            try {
                Intent i = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.translate");
                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Google Map activity");
                }
            } catch (Exception e) {

            }
        }

        private void openFlashlight() {
            try {
                Intent i = getPackageManager().getLaunchIntentForPackage("com.google.android.clockwork.flashlight");
                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Google Map activity");
                }
            } catch (Exception e) {

            }
        }

        /**
         * The launch intent is retargeted to a specific activity class in the same package.
         */
        private void openTimer() {
            try {
                Intent i = getPackageManager().getLaunchIntentForPackage("com.google.android.deskclock");
                i.setClassName("com.google.android.deskclock",
                        "com.google.android.deskclock.SetTimerActivity");
                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Google Map activity");
                }
            } catch (Exception e) {

            }
        }

        private void openAgenda() {
            try {
                Intent i = getPackageManager().getLaunchIntentForPackage("com.google.android.wearable.app");
                i.setClassName("com.google.android.wearable.app",
                        "com.google.android.clockwork.home.calendar.AgendaActivity");
                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Google Map activity");
                }
            } catch (Exception e) {

            }
        }

        private void openFindPhone() {
            try {
                Intent i = getPackageManager().getLaunchIntentForPackage("com.google.android.gms");
                i.setClassName("com.google.android.gms",
                        "com.google.android.gms.mdm.RingMyPhoneActivity");
                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Google Map activity");
                }
            } catch (Exception e) {

            }
        }

        private void openGoogleFit() {
            try {
                Intent i = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.fitness");
                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Google Keep activity");
                }
            } catch (Exception e) {

            }
        }

        private void openKeep() {
            try {
                Intent i = getPackageManager().getLaunchIntentForPackage("com.google.android.keep");
                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Google Keep activity");
                }
            } catch (Exception e) {

            }
        }

        private void openAlarm() {
            try {
                Intent i = getPackageManager().getLaunchIntentForPackage("com.google.android.deskclock");
                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Alarm activity");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each center tap moves to the next of nine presets and sets its colors: preset 8 wraps to
         * 0, while a stored value outside 0 to 8 changes nothing.
         */
        private void setColorPallet() {
            int colorPreset = configData.getColorPreset();
            switch (colorPreset) {
                case 0: {
                    configData.setBackgroundColor(Color.parseColor("#D90000"));
                    configData.setTextColor(Color.parseColor("#008ED6"));
                    configData.setColorPreset(1);
                    break;
                }
                case 1: {
                    configData.setBackgroundColor(Color.parseColor("#E91E63"));
                    configData.setTextColor(Color.parseColor("#B200B2"));
                    configData.setColorPreset(2);
                    break;
                }
                case 2: {
                    configData.setBackgroundColor(Color.parseColor("#3F51B5"));
                    configData.setTextColor(Color.parseColor("#ED3D3D"));
                    configData.setColorPreset(3);
                    break;
                }
                case 3: {
                    configData.setBackgroundColor(Color.parseColor("#2196F3"));
                    configData.setTextColor(Color.parseColor("#BBBBBB"));
                    configData.setColorPreset(4);
                    break;
                }
                case 4: {
                    configData.setBackgroundColor(Color.parseColor("#4CAF50"));
                    configData.setTextColor(Color.parseColor("#00B2B2"));
                    configData.setColorPreset(5);
                    break;
                }
                case 5: {
                    configData.setBackgroundColor(Color.parseColor("#FFEB3B"));
                    configData.setTextColor(Color.parseColor("#2693FF"));
                    configData.setColorPreset(6);
                    break;
                }
                case 6: {
                    configData.setBackgroundColor(Color.parseColor("#FF5722"));
                    configData.setTextColor(Color.parseColor("#AAAAAA"));
                    configData.setColorPreset(7);
                    break;
                }
                case 7: {
                    configData.setBackgroundColor(Color.parseColor("#795548"));
                    configData.setTextColor(Color.parseColor("#D96D00"));
                    configData.setColorPreset(8);
                    break;
                }
                case 8: {
                    configData.setBackgroundColor(Color.parseColor("#607D8B"));
                    configData.setTextColor(Color.parseColor("#4DA6FF"));
                    configData.setColorPreset(0);
                    break;
                }
            }
            // Writes only to the data layer; components pick up the new colors when resetColors
            // next runs, for instance when the item comes back through onDataChanged.
            DataMap dataMap = new DataMap();
            dataMap.putInt("power_bg_interactive_color", configData.getBackgroundColor());
            dataMap.putInt("power_text_color", configData.getTextColor());
            dataMap.putInt("power_color_preset", configData.getColorPreset());
            DigitalWatchFaceUtil.putConfigDataItem(mGoogleApiClient, dataMap, "/power_config_data");

        }

        /**
         * Posts the DataMap carried in each message to the config item path on the looper given to
         * the constructor.
         */
        private class DisplayHandler extends Handler {

            public DisplayHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                DataMap dataMap = (DataMap) msg.obj;
                DigitalWatchFaceUtil.putConfigDataItem(mGoogleApiClient, dataMap, "/power_config_data");
            }
        }
    }
}
