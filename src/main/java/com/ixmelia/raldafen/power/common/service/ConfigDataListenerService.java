/*
 * Relays watch-face commands and configuration between this device and its connected Wearable
 * nodes. Intent extras given to onStartCommand, and peer connections, become message paths that
 * sendMessageToDevice sends to every connected node on a fresh thread. Incoming config messages
 * and battery data-item changes are republished as config data items through DigitalWatchFaceUtil.
 * A shared GoogleApiClient, built in onCreate and rebuilt when found null, backs every call. While
 * the stored "power_stop_watch_face" preference is true, each incoming message is answered with a
 * destroy command instead of being processed.
 */
package com.ixmelia.raldafen.power.common.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;
import com.raldafen.watch.lib.common.DailyFitnessDataSummary;
import com.raldafen.watch.lib.common.FitnessDataSummary;
import com.raldafen.watch.lib.common.PreferencesUtil;
import com.ixmelia.raldafen.power.DigitalPowerRaldaFenService;
import com.ixmelia.raldafen.power.fit.Client;
import com.ixmelia.raldafen.power.fit.History;
import com.ixmelia.raldafen.power.manager.DigitalWatchFaceUtil;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ConfigDataListenerService extends WearableListenerService
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "CDListenerService";
    /**
     * Shared by the service callbacks and the background send threads; onMessageReceived and the
     * thread bodies build a new one when it is null.
     */
    GoogleApiClient mGoogleApiClient;
    private Client client;

    @Override
    public void onCreate() {
        super.onCreate();
        // The connect call does not wait, and its outcome only reaches the log callbacks below, so
        // onMessageReceived checks isConnected before using the client.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mGoogleApiClient.connect();
    }

    @Override
    public void onPeerConnected(Node peer) {
        Log.d(TAG, " onPeerConnected ");
        super.onPeerConnected(peer);
        // On each peer connection, the peer is told start or destroy depending on whether
        // DigitalPowerRaldaFenService is running on this device.
        boolean serviceRunning = isServiceRunning(this, DigitalPowerRaldaFenService.class);
        if (serviceRunning) {
            Log.d(TAG, " sending start watch face ");
            sendMessageToDevice("/power_start_watch_face");
        } else {
            sendMessageToDevice("/power_destroy_watch_face");
        }

    }

    @Override
    public void onPeerDisconnected(Node peer) {
        Log.d(TAG, "onPeerDisconnected ");
        super.onPeerDisconnected(peer);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean startWatchFace = checkAction(intent, "power_start_watch_face");
        boolean isWatchFaceDestroyed = checkAction(intent, "power_stop_watch_face");

        boolean startStopPlayer = checkAction(intent, "power_start_stop_player");
        boolean startRewindPlayer = checkAction(intent, "power_rewind_player");
        boolean startFastForwardPlayer = checkAction(intent, "power_ff_player");

        boolean getBatteryData = checkAction(intent, "/power_battery_data");

        boolean getGoogleFitData = checkAction(intent, "/power_check_google_fit_data");

        boolean volUp = checkAction(intent, "/power_volume_up");
        boolean volDown = checkAction(intent, "/power_volume_down");

        checkAction(intent, "/power_month_view_data");
        checkAction(intent, "/power_week_view_data");
        checkAction(intent, "/power_today_view_data");

        // Only the first true flag in this order is acted on; for example, an intent carrying both
        // the start and stop extras only starts the watch face.
        if (startWatchFace) {
            // Clearing the flag lets onMessageReceived process incoming messages again.
            PreferencesUtil.savePrefs(this, "power_stop_watch_face", false);
            sendMessageToDevice("/power_start_watch_face");

        } else if (isWatchFaceDestroyed) {
            // From now on, every incoming message is answered with the destroy command until a
            // start intent clears this flag.
            PreferencesUtil.savePrefs(this, "power_stop_watch_face", true);
            sendMessageToDevice("/power_destroy_watch_face");
        } else if (startStopPlayer) {
            sendMessageToDevice("/power_command_player_start_stop");
        } else if (startRewindPlayer) {
            sendMessageToDevice("/power_command_player_rewind");
        } else if (startFastForwardPlayer) {
            sendMessageToDevice("/power_command_player_ff");
        } else if (getBatteryData) {
            sendMessageToDevice("/power_battery_data");
        } else if (getGoogleFitData) {
            sendMessageToDevice("/power_check_google_fit_data");
        } else if (volUp) {
            sendMessageToDevice("/power_volume_up");
        } else if (volDown) {
            sendMessageToDevice("/power_volume_down");
        }


        // The restart policy is whatever WearableListenerService returns.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A null intent or an absent extra both yield false.
     */
    private static boolean checkAction(Intent intent, String booleanKey) {
        return intent != null && intent.getBooleanExtra(booleanKey, false);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Read again on every message, so a stop requested through onStartCommand takes effect on
        // the next message.
        boolean isWatchfaceDestroyed = PreferencesUtil
                .getPrefs(this, "power_stop_watch_face", false);
        if (isWatchfaceDestroyed) {
            sendMessageToDevice("/power_destroy_watch_face");
            Log.d(TAG, "Watch face already destroyed.");
        } else {
            String messagePath = messageEvent.getPath();
            Log.d(TAG, "Message received on path " + messagePath);
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(Wearable.API)
                        .build();
            }
            // If the client is already connected, the short-circuit skips the wait; otherwise this
            // blocks for up to 30 seconds before giving up.
            if (mGoogleApiClient.isConnected() || mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS).isSuccess()) {
                if ("/power_config_data".equals(messagePath)) {
                    DataMap configData = DataMap.fromByteArray(messageEvent.getData());
                    Log.d(TAG, "Message has data " + configData);

                    // The payload is a serialized DataMap and is stored back as a data item under
                    // the same /power_config_data path.
                    DigitalWatchFaceUtil.putConfigDataItem(mGoogleApiClient, configData, messagePath);
                } else {
                    // Any other path falls through to the superclass handling.
                    super.onMessageReceived(messageEvent);
                }
            } else {
                Log.e(TAG, "Failed connect to Google Api client.");
            }
        }


    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        try {
            for (DataEvent dataEvent : dataEvents) {
                // Deletion events are skipped; only changed items are examined.
                if (dataEvent.getType() != DataEvent.TYPE_CHANGED) {
                    continue;
                }

                DataItem dataItem = dataEvent.getDataItem();
                Log.d(TAG, "path: " + dataItem.getUri().getPath());
                // Battery data items are republished under /power_config_data, so readers of the
                // config item receive the battery DataMap.
                if (dataItem.getUri().getPath().equals("/power_battery_data")) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                    DataMap config = dataMapItem.getDataMap();
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Config DataItem updated:" + config);
                    }
                    DigitalWatchFaceUtil.putConfigDataItem(mGoogleApiClient, config, "/power_config_data");

                }

            }
        } finally {
            // Closing in finally releases the buffer even when a handler throws; the buffer must
            // not be used after this point.
            dataEvents.close();
        }
    }

    @Override
    public void onDestroy() {
        mGoogleApiClient.disconnect();
        super.onDestroy();

    }


    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected: " + bundle);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended: " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed: " + connectionResult);
    }

    /**
     * await() blocks, so each call runs on its own new thread; separate calls can therefore
     * deliver their messages in any order.
     */
    private void sendMessageToDevice(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mGoogleApiClient == null) {
                    mGoogleApiClient = new GoogleApiClient.Builder(ConfigDataListenerService.this).addConnectionCallbacks(ConfigDataListenerService.this)
                            .addOnConnectionFailedListener(ConfigDataListenerService.this)
                            .addApi(Wearable.API)
                            .build();
                }
                NodeApi.GetConnectedNodesResult nodes =
                        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();

                // If no nodes are connected, the loop does nothing and nothing is logged.
                if (nodes != null && nodes.getNodes() != null) {
                    for (Node node : nodes.getNodes()) {
                        // The command is carried entirely by the path; the payload is null.
                        MessageApi.SendMessageResult result =
                                Wearable.MessageApi.sendMessage(mGoogleApiClient,
                                        node.getId(),
                                        path,
                                        null)
                                        .await();
                        // A failure for one node is logged and the loop goes on to the next node.
                        if (!result.getStatus().isSuccess()) {
                            Log.e(TAG, "Error during sending message");
                        } else {
                            Log.i(TAG, "Success!! sent to: " + node.getDisplayName());
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Writes a data item at the given path holding the destroyed flag and the current time.
     * Because the timestamp differs on every call, writing the same flag again still changes the
     * item.
     */
    private void syncDataWithPhoneDevice(final String path, final boolean isWatchFaceDestroyed) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mGoogleApiClient == null) {
                    mGoogleApiClient = new GoogleApiClient.Builder(ConfigDataListenerService.this)
                            .addConnectionCallbacks(ConfigDataListenerService.this)
                            .addOnConnectionFailedListener(ConfigDataListenerService.this)
                            .addApi(Wearable.API)
                            .build();
                }
                NodeApi.GetConnectedNodesResult nodes =
                        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();

                if (nodes != null && nodes.getNodes() != null) {
                    // The item is not addressed to a node: the node appears only in the log line,
                    // so the same item is written once per connected node.
                    for (Node node : nodes.getNodes()) {
                        DataMap schedulerData = new DataMap();
                        schedulerData.putBoolean("destroyed_watchface", isWatchFaceDestroyed);
                        // Milliseconds since the epoch, used as the changing field that makes each
                        // write distinct.
                        schedulerData.putLong("time", new Date().getTime());

                        PutDataMapRequest putDMR = PutDataMapRequest.create(path);
                        putDMR.getDataMap().putAll(schedulerData);
                        PutDataRequest request = putDMR.asPutDataRequest();
                        DataApi.DataItemResult result = Wearable.DataApi.putDataItem(mGoogleApiClient, request)
                                .await();


                        if (result.getStatus().isSuccess()) {
                            Log.v(TAG, "DataMap: " + schedulerData.toString() + " sent to: " + path + " " + node.getDisplayName());
                        } else {
                            Log.v(TAG, "ERROR: failed to send DataMap");
                        }
                    }
                }
            }
        }).start();


    }

    /**
     * Compares fully qualified class names against the running services and stops at the first
     * match; Integer.MAX_VALUE asks for the whole list.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean serviceRun = false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                serviceRun = true;
                break;
            }

        }
        return serviceRun;
    }


    /**
     * Fetches the daily fitness summaries for the current date from History, wraps them in a
     * FitnessDataSummary, serializes that to JSON with Gson, and publishes the string under key
     * power_fitnessData at /power_config_data.
     */
    class FetchStepHistoryTask extends AsyncTask<Void, Void, Void> {

        private History history;

        FetchStepHistoryTask(History history) {
            Log.d(TAG, "Start retrieving steps history");
            this.history = history;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A null or empty result ends the task without publishing, so the existing config
                // item is left unchanged.
                List<DailyFitnessDataSummary> dataSummaries = history.getDailySummuriesByDays(new Date());
                if (dataSummaries == null || dataSummaries.isEmpty()) {
                    return null;
                }
                FitnessDataSummary fitnessDataSummary = new FitnessDataSummary();
                fitnessDataSummary.setDataSummaries(dataSummaries);

                Gson gson = new Gson();
                String json = gson.toJson(fitnessDataSummary);

                DataMap config = new DataMap();
                config.putString("power_fitnessData", json);

                DigitalWatchFaceUtil.putConfigDataItem(mGoogleApiClient, config, "/power_config_data");

            } catch (Exception e) {
                Log.d(TAG, "Error occurred on weather update: " + e);
            }
            return null;
        }
    }

}
