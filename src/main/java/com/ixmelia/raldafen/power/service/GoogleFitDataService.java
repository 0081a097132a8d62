/*
 * Fetches Google Fit summaries and sends them to a connected device each time the service is
 * started, but only while the stored "power_google_fit_logged_in" flag is set. onStartCommand
 * connects a Wearable GoogleApiClient, and its onConnected builds a Client. Once that Client
 * reports its own connection, a History over it feeds FetchGoogleFitDataTask. The task gathers
 * daily summaries plus month, week and today totals, turns them into JSON and sends them through
 * the same GoogleApiClient. The service stops itself when the flag is off, when there is nothing
 * to send, on an exception, or after sendingResult reports back.
 */
package com.ixmelia.raldafen.power.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.raldafen.watch.common.manager.DataManager;
import com.raldafen.watch.common.manager.SendMessageCallback;
import com.raldafen.watch.lib.common.DailyFitnessDataSummary;
import com.raldafen.watch.lib.common.FitnessDataSummary;
import com.raldafen.watch.lib.common.PreferencesUtil;
import com.raldafen.watch.lib.common.TotalDataSummary;
import com.ixmelia.raldafen.power.fit.Client;
import com.ixmelia.raldafen.power.fit.Display;
import com.ixmelia.raldafen.power.fit.History;

import java.util.Date;
import java.util.List;

public class GoogleFitDataService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SendMessageCallback {
    private static final String TAG = "GoogleFitDataService";
    private static final boolean DEBUG = false;
    /**
     * Rebuilt on each start command; the background task reads this field only when it sends, so a
     * later start that rebuilds it swaps the client that a running task will use.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Holds the last "request_option" extra seen; a start whose intent lacks the extra keeps the
     * previous value.
     */
    private String requestOption;

    private Client client;

    public GoogleFitDataService() {
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        // Stopping here does not prevent onStartCommand, which checks the same flag again and
        // returns START_NOT_STICKY so the system does not restart a logged-out service.
        final boolean isGoogleFitLoggedIn = PreferencesUtil.getPrefs(GoogleFitDataService.this, "power_google_fit_logged_in", false);
        if (!isGoogleFitLoggedIn) {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        final boolean isGoogleFitLoggedIn = PreferencesUtil.getPrefs(GoogleFitDataService.this, "power_google_fit_logged_in", false);
        if (!isGoogleFitLoggedIn) {
            stopSelf();
            return START_NOT_STICKY;
        }

        if (intent != null && intent.hasExtra("request_option")) {
            requestOption = intent.getStringExtra("request_option");
            Log.d(TAG, "onStartCommand requestOption: " + requestOption);
        }

        // Dropping any connected or connecting client first keeps a repeated start from leaving
        // the earlier connection open.
        disconnectClient();
        mGoogleApiClient = new GoogleApiClient.Builder(GoogleFitDataService.this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();

        mGoogleApiClient.connect();

        // START_STICKY lets the system restart the service after killing it, possibly with a null
        // intent, which the intent check above allows for.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        disconnectClient();
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected ");
        // Fetching waits for two connections: the Wearable client's connection only triggers
        // building Client, and the task starts in Client's own onConnected. DEBUG is passed
        // through, and both Display overrides forward their text to log.
        client = new Client(this, null, new Client.Connection() {
            @Override
            public void onConnected() {
                final History history = new History(client.getClient(), new Display(History.class.getName()) {
                    @Override
                    public void show(String msg) {
                        log(msg);
                    }
                });
                // requestOption is read when the Client connects, not when the command arrived, so
                // a start in between changes the value passed.
                new FetchGoogleFitDataTask(history, requestOption).execute();
            }
        }, new Display(Client.class.getName()){
            @Override
            public void show(String msg) {
                log(msg);
            }
        }, DEBUG);
        client.connect();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, " onConnectionSuspended ");
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private void disconnectClient() {
        // isConnecting is checked too, so a connection still in progress is cancelled rather than
        // left to finish.
        if (mGoogleApiClient != null && ((mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()))) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Non-static inner class, so that doInBackground can reach mGoogleApiClient, stopSelf and the
     * service as the send callback.
     */
    class FetchGoogleFitDataTask extends AsyncTask<Void, Void, Void> {
        private History history;
        private String requestOption;
        FetchGoogleFitDataTask(History history, String requestOption) {
            Log.d(TAG, "Start retrieving steps history");
            this.requestOption = requestOption;
            this.history = history;
        }

        @Override
        protected Void doInBackground(Void... params) {
            boolean allowToSend = false;
            try {
                DataMap dataMap = new DataMap();

                //get daily data summaries from Google Fit
                List<DailyFitnessDataSummary> dailyFitnessDataSummaries = history.getDailySummuriesByDays(new Date());
                // With null or empty daily summaries nothing is sent and the service stops itself.
                if (dailyFitnessDataSummaries != null && !dailyFitnessDataSummaries.isEmpty()) {
                    // Each total gets its own new Date(), so the three are computed against
                    // slightly different instants.
                    TotalDataSummary monthTotalDataSummary = history.getTotalMonthData(new Date());
                    TotalDataSummary weekTotalDataSummary = history.getTotalWeekData(new Date());
                    TotalDataSummary todayTotalDataSummary = history.getTotalTodayData(new Date());
                    FitnessDataSummary fitnessDataSummary = new FitnessDataSummary();
                    fitnessDataSummary.setDataSummaries(dailyFitnessDataSummaries);
                    fitnessDataSummary.setMonthDataSummary(monthTotalDataSummary);
                    fitnessDataSummary.setWeekDataSummary(weekTotalDataSummary);
                    fitnessDataSummary.setTodayDataSummary(todayTotalDataSummary);

                    Gson gson = new Gson();
                    String fitnessJsonData = gson.toJson(fitnessDataSummary);
                    dataMap.putString("power_fitnessData", fitnessJsonData);
                    allowToSend = true;
                }
                if (allowToSend) {
                    // This path has no stopSelf; the service stays up until DataManager calls
                    // sendingResult.
                    DataManager.getInstance().sendMessageDataMapWithCallback(mGoogleApiClient, null, dataMap,
                            "/power_config_data", GoogleFitDataService.this);
                } else {
                    stopSelf();
                }

            } catch (Exception ex) {
                // Any exception is logged and the service stops itself; no message goes out.
                Log.d(TAG, "Error occurred on weather update: " + ex);
                ex.printStackTrace();
                stopSelf();
            }
            return null;
        }
    }
    @Override
    public void sendingResult(boolean successSentResult) {
        // Stops whether or not the send succeeded; the next onStartCommand begins a fresh fetch.
        stopSelf();
    }
}
