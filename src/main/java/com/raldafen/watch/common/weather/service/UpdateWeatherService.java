/*
 * Refreshes weather data for the wearable, as a job scheduled through GcmNetworkManager either as
 * a persisted periodic task or as an immediate one-off task. Each run in onRunTask builds a
 * Wearable GoogleApiClient and resolves a location, then connects. In automatic mode the location
 * is a single low-power fix; in manual mode it comes from saved coordinates. onConnected passes
 * that location to FetchWeatherTimerTask, which fetches from the preferred provider on a
 * background thread. A successful fetch is stored locally, its time is saved, and it is sent to
 * connected nodes as a message and announced by a broadcast. The location and client fields are
 * shared between the run, the connection callback and the fetch task, so connect is only called
 * after the location has been set.
 */
package com.raldafen.watch.common.weather.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.TaskParams;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.raldafen.watch.common.manager.DataManager;
import com.raldafen.watch.common.weather.service.model.CurrentWeatherData;
import com.raldafen.watch.common.weather.service.model.RaldaFenWeather;
import com.raldafen.watch.common.weather.service.model.WeatherRefreshType;
import com.raldafen.watch.common.weather.service.model.WeatherUnitType;
import com.raldafen.watch.common.weather.service.provider.OpenWeatherMapProvider;
import com.raldafen.watch.common.weather.service.provider.YRWeatherProvider;
import com.raldafen.watch.common.weather.service.provider.YahooWeatherProvider;
import com.raldafen.watch.common.weather.service.util.WeatherUtil;
import com.raldafen.watch.lib.common.PreferencesUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class UpdateWeatherService extends GcmTaskService implements GoogleApiClient.ConnectionCallbacks {
    private final static String TAG = "UpdateWeatherService";

    /**
     * Set on the main thread before connect() and read in onConnected. It may be null in automatic
     * mode when no fix arrived.
     */
    private Location mCurrentLocation;
    /**
     * Replaced on every run. The fetch task reads this field when it sends, so it uses the client
     * built by the latest run.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * When true, toasts are shown on run and on destroy; nothing in this class changes it.
     */
    private static boolean DEBUG = false;

    /**
     * Takes a snapshot of the location when constructed, so a later run that replaces the outer
     * field does not change the location this fetch uses.
     */
    class FetchWeatherTimerTask extends AsyncTask<Void, Void, Void> {
        private Location mCurrentLocation;

        FetchWeatherTimerTask(Location mCurrentLocation) {
            Log.d(TAG, "Start downloading weather data");
            this.mCurrentLocation = mCurrentLocation;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A null location ends the fetch without calling any provider.
                if (this.mCurrentLocation == null) {
                    Log.d(TAG, "Not found last location ");
                    return null;
                }
                // The provider is chosen by its stored name, which defaults to "YR". Any
                // unrecognized name falls back to OpenWeatherMap.
                String weatherProvider = PreferencesUtil.getPrefs(UpdateWeatherService.this, "power_weather_provider", "YR");
                RaldaFenWeather weather = null;
                if ("YR".equals(weatherProvider)) {
                    weather = new YRWeatherProvider().getCurrentWeather(mCurrentLocation);
                } else if ("OpenWeatherMap".equals(weatherProvider)) {
                    weather = OpenWeatherMapProvider.getCurrentWeather(mCurrentLocation);
                } else if ("Yahoo".equals(weatherProvider)) {
                    weather = YahooWeatherProvider.getCurrentWeather(mCurrentLocation);
                } else {
                    weather = OpenWeatherMapProvider.getCurrentWeather(mCurrentLocation);
                }
                // A null result is turned into an exception so it goes through the same
                // catch-and-log path as provider errors.
                if (weather != null) {
                    String name = "";
                    // Automatic mode uses the city name reported by the provider. Manual mode uses
                    // the saved city name, or an empty name if none is saved.
                    if ("power_automatic".equals(PreferencesUtil.getPrefs(UpdateWeatherService.this, "power_location_type", "power_automatic"))) {
                        name = weather.getCityName();
                    } else {
                        name = PreferencesUtil.getPrefs(UpdateWeatherService.this, "power_selected_city", "");
                    }

                    boolean isDayTime = true;
                    Calendar calendar = Calendar.getInstance();
                    Date now = new Date();
                    calendar.setTime(now);

                    int timeHour = calendar.get(Calendar.HOUR_OF_DAY);
                    // Night runs from 22:00 to 06:59. At 06:59 the hour is 6, which counts as
                    // night; at 07:00 the hour is 7, which is day; at 21:59 the hour is 21, which
                    // is still day.
                    if (timeHour >= 22 || timeHour <= 6) {
                        isDayTime = false;
                    }

                    // The unit preference is passed on unchanged, and both the Celsius and the
                    // Fahrenheit temperatures are stored alongside it.
                    String tempUnit = PreferencesUtil.getPrefs(UpdateWeatherService.this, "power_weather_unit", WeatherUnitType.CELSIUS.getCode());
                    // The weather kind is reduced to its enum ordinal, derived from the provider
                    // symbol and the day/night flag.
                    CurrentWeatherData currentWeatherData = new CurrentWeatherData(weather.getTempC(),
                            weather.getTempF(),
                            tempUnit,
                            weather.getWeatherType(weather.getSymbol(), isDayTime).ordinal(), name,
                            weather.getDayForecasts(), weather.getHourForecasts());
                    // convert weather data to json and send it as message
                    String weatherResult = WeatherUtil.getConvertedCurrentWeatherDataAsJson(UpdateWeatherService.this, currentWeatherData);
                    final DataMap currentDataMap = new DataMap();
                    currentDataMap.putString("power_weather_data", weatherResult);
                    // A fresh timestamp makes every payload differ from the previous one.
                    currentDataMap.putLong("time", new Date().getTime());
                    Log.d(TAG, " collect and send weather data: " + currentDataMap);
                    // Local storage and the last-update time are written before the message is
                    // sent, so both record the fetch even when no node is connected.
                    WeatherUtil.storeCurrentWeatherData(UpdateWeatherService.this, currentWeatherData);
                    PreferencesUtil.savePrefs(UpdateWeatherService.this, "power_weather_last_update", new Date().getTime());
                    // With a null peer, the message goes to every connected node on path
                    // "/power_config_data", from a further new thread.
                    DataManager.getInstance().sendMessageDataMap(mGoogleApiClient, null, currentDataMap, "/power_config_data");
                    // The broadcast action reuses the preference key of the timestamp that was
                    // just saved.
                    sendBroadcast(new Intent("power_weather_last_update"));
                } else {
                    throw new Exception("RaldaFenWeather is null");
                }
            } catch (Exception e) {
                Log.d(TAG, "Error occurred on weather update: " + e);
            }
            // Reached after a fetch attempt, whether it succeeded or failed, and stops the service
            // from the background thread.
            stopSelf();
            return null;
        }
    }

    /**
     * Registers the periodic task again when the scheduler asks this service to initialize its
     * tasks.
     */
    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();

        startAndScheduleWeatherService(this);
    }

    /**
     * Returns 0 (GcmNetworkManager.RESULT_SUCCESS) as soon as the location request or connect has
     * started. The weather fetch continues asynchronously after onConnected.
     */
    @Override
    public int onRunTask(TaskParams taskParams) {
        if (DEBUG) {
            Toast.makeText(UpdateWeatherService.this, "UpdateWeatherService onStartCommand ", Toast.LENGTH_SHORT).show();
        }

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();

        String selectingLocationMode = PreferencesUtil.getPrefs(this, "power_location_type", "power_automatic");
        if ("power_automatic".equals(selectingLocationMode)) {
            ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(this);

            // Requests a single low-power fix, and the request expires after 60 seconds.
            final LocationRequest req = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_LOW_POWER)
                    .setNumUpdates(1)
                    .setExpirationDuration(TimeUnit.SECONDS.toMillis(60))
                    .setInterval(30 * 1000L);

            // If nothing arrives within 120 seconds, timeout switches to a stream that emits null,
            // and first() takes one value either way. The value is delivered on the main thread.
            final Observable<Location> goodEnoughQuicklyOrNothingObservable = locationProvider
                    .getUpdatedLocation(req)
                    .timeout(120, TimeUnit.SECONDS, Observable.<Location>just(null), AndroidSchedulers.mainThread())
                    .first()
                    .observeOn(AndroidSchedulers.mainThread());

            goodEnoughQuicklyOrNothingObservable
                    .subscribe(new Action1<Location>() {
                        @Override
                        public void call(Location location) {
                            Log.d(TAG, "call: found location " + location);
                            // Connect is called only here, after the location is stored, so
                            // onConnected sees the value from this emission, even when it is null.
                            mCurrentLocation = location;
                            mGoogleApiClient.connect();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On error the client is never connected, so this run fetches no
                            // weather.
                            Log.e(TAG, "call: error " + throwable);
                        }
                    });
        } else {
            String place = PreferencesUtil.getPrefs(this, "power_selected_city", "");
            float latitude = PreferencesUtil.getPrefs(this, "power_lat", 0f);
            float longitude = PreferencesUtil.getPrefs(this, "power_lng", 0f);
            Log.d(TAG, "Selected manual location with coordinates: lat " + latitude + ", long " + longitude + " place " + place);
            mCurrentLocation = new Location("");
            mCurrentLocation.setLatitude(latitude);
            mCurrentLocation.setLongitude(longitude);
            // In manual mode the location is set synchronously before connect.
            mGoogleApiClient.connect();
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        if (DEBUG) {
            Toast.makeText(UpdateWeatherService.this, "UpdateWeatherService onDestroy ", Toast.LENGTH_SHORT).show();
        }
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected");
        // Each connection starts a new fetch with the location held at that moment.
        new FetchWeatherTimerTask(mCurrentLocation).execute();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Queues an immediate one-off fetch and then registers the periodic schedule.
     */
    public static void startAndScheduleWeatherServiceWithNow(Context context) {
        Log.d(TAG, "Starting weather service for first time ");
        getWeatherDataNow(context);
        startAndScheduleWeatherService(context);
    }

    private static void startAndScheduleWeatherService(Context context) {
        Log.d(TAG, "Starting weather service and schedule defined refresh time ");
        GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(context);
        // The refresh time is stored in milliseconds and converted to whole seconds for the
        // period; for example, 3,600,000 ms gives a period of 3,600 s.
        int weatherRefreshTime = PreferencesUtil.getPrefs(context,
                "power_weather_refresh", WeatherRefreshType.H_4.getRefreshTime());
        long period =TimeUnit.MILLISECONDS.toSeconds(weatherRefreshTime);
        // Persisted so the schedule survives a reboot. A flex of 60 lets each run happen within
        // the last 60 seconds of its period. The tag must match the one cancelled in
        // stopScheduleWeatherService.
        PeriodicTask mTask = new PeriodicTask.Builder()
                .setService(UpdateWeatherService.class)
                .setTag("power_weather_tag")
                .setPeriod(period)
                .setPersisted(true)
        .setFlex(60).build();
        mGcmNetworkManager.schedule(mTask);
    }


    public static void getWeatherDataNow(Context context) {
        Log.d(TAG, "Starting weather service ");
        GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(context);
        // Runs within 0 to 5 seconds of scheduling. setUpdateCurrent replaces a pending task with
        // the same "NOW" tag instead of adding another one.
        OneoffTask mTask = new OneoffTask.Builder()
                .setService(UpdateWeatherService.class)
                .setTag("NOW")
                .setExecutionWindow(0L, 5L)
                .setUpdateCurrent(true)
                .setRequiredNetwork(0)
                .setRequiresCharging(false).build();
        mGcmNetworkManager.schedule(mTask);
    }

    public static void stopScheduleWeatherService(Context context) {
        Log.d(TAG, "Stopping CronScheduler for weather service ");
        GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(context);
        // Cancels only the periodic task, by its tag; a pending "NOW" one-off task is not
        // affected.
        mGcmNetworkManager.cancelTask("power_weather_tag", UpdateWeatherService.class);
    }

}
