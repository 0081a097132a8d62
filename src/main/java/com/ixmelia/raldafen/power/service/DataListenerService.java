/*
 * Phone-side listener for messages and data items from the wearable. Messages are dispatched by
 * exact path to start or stop the battery, weather and Google Fit services, to control music
 * playback and volume, or to force a battery send. The start message also builds a new
 * GoogleApiClient. When it connects, onConnected sends the phone's stored config to the wearable
 * through ConfigDataProvider, and sendingResult, makeConnection or onDestroy later disconnect it.
 * Changes to the "/power_config_data" data item copy up to two colors into preferences and
 * broadcast "UPDATE_COLORS" once per batch.
 */
package com.ixmelia.raldafen.power.service;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.raldafen.watch.common.manager.DataManager;
import com.raldafen.watch.common.manager.SendMessageCallback;
import com.raldafen.watch.common.weather.service.UpdateWeatherService;
import com.raldafen.watch.lib.common.PreferencesUtil;
import com.ixmelia.raldafen.power.activity.MainActivity;
import com.ixmelia.raldafen.power.provider.ConfigDataProvider;
import com.ixmelia.raldafen.power.util.MusicPlayUtil;

/**
 * Used collect paths from wear and from phone app listens if phone app is sending config data
 */
public class DataListenerService extends WearableListenerService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SendMessageCallback {

    private static final String TAG = "DataListenerService";
    /**
     * CMDNAME is the extra key that createPlayCommandIntent writes its command under; the CMD
     * values below are command strings that can be passed to it.
     */
    public static final String CMDNAME = "command";
    public static final String CMDTOGGLEPAUSE = "togglepause";
    public static final String CMDSTOP = "stop";
    public static final String CMDPAUSE = "pause";
    public static final String CMDPREVIOUS = "previous";
    public static final String CMDNEXT = "next";
    /**
     * The intent action that createPlayCommandIntent uses.
     */
    public static final String SERVICECMD = "com.android.music.musicservicecommand";

    /**
     * Null until the first start message; replaced by each later makeConnection call.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate() {
        Log.d(TAG, " onCreate ");
        super.onCreate();
    }

    /**
     * Builds a new client on every call. Once connected, onConnected sends the config back, and
     * disconnectClient drops the client at the next call, when sendingResult is called or when the
     * service is destroyed.
     */
    private void makeConnection() {
        // Connect the GoogleApiClient
        disconnectClient();
        // Built on the application context, with both connection and failure listeners; a failed
        // connection is only logged, so the config is not sent.
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mGoogleApiClient.connect();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, " onDestroy ");
        // Releases the client if a config send is still connecting or connected when the service
        // goes away.
        disconnectClient();

        super.onDestroy();
    }

    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);

        // The debug toasts here and elsewhere appear only when MainActivity.DEBUG is true.
        if(MainActivity.DEBUG) {
            Toast.makeText(this, " onPeerConnected", Toast.LENGTH_SHORT).show();
        }

        Log.d(TAG, " onPeerConnected " + peer);
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        Log.d(TAG, " onPeerDisconnected " + peer);

        // A peer whose id is "cloud" is ignored. Any other disconnecting node stops the battery
        // and weather services, but not the Google Fit service.
        if(!peer.getId().equals("cloud")) {
            stopAllServices();
            if(MainActivity.DEBUG) {
                Toast.makeText(this, " onPeerDisconnected stopping services " + peer.getId(), Toast.LENGTH_SHORT).show();
            }
        }

        super.onPeerDisconnected(peer);
    }

    /**
     * Services are started and stopped based on messages from wear
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d(TAG, " onMessageReceived - received msg from wearable " + messageEvent.getPath());
        if(MainActivity.DEBUG) {
            Toast.makeText(this, " onMessageReceived - received msg from wearable " + messageEvent.getPath(), Toast.LENGTH_SHORT).show();
        }

        // The connection starts before the services do, and the config is sent back later, from
        // onConnected, on its own schedule.
        if (messageEvent.getPath().equals("/power_start_watch_face")) {
            makeConnection();
            startServices();
        } else if (messageEvent.getPath().equals("/power_destroy_watch_face")) {
            Log.d(TAG, " onMessageReceived - stopping services");
            stopAllServices();
        } else if (messageEvent.getPath().equals("/power_command_player_start_stop")) {
            Log.d(TAG, " onMessageReceived - start stop player");
            startStopPlayer();
        } else if (messageEvent.getPath().equals("/power_command_player_rewind")) {
            Log.d(TAG, " onMessageReceived - rewind player");
            rewindPlayer();
        } else if (messageEvent.getPath().equals("/power_command_player_ff")) {
            Log.d(TAG, " onMessageReceived - ff player");
            ffPlayer();
        } else if (messageEvent.getPath().equals("/power_volume_up")) {
            Log.d(TAG, " onMessageReceived - volume up");
            volumeUp();
        } else if (messageEvent.getPath().equals("/power_volume_down")) {
            Log.d(TAG, " onMessageReceived - volume down");
            volumeDown();
        } else if (messageEvent.getPath().equals("/power_battery_data")) {
            Log.d(TAG, " onMessageReceived - start battery service");
            // Uses the same extra as startServices, so the battery service resets prevResult and
            // resends even if the level has not changed.
            Intent batteryStatusServiceIntent = new Intent(this, BatteryStatusService.class);
            batteryStatusServiceIntent.putExtra("power_update_battery_now", true);
            startService(batteryStatusServiceIntent);
        } else if(messageEvent.getPath().equals("/power_check_google_fit_data")) {
            Log.d(TAG, " onMessageReceived - PATH_SUMMARY_GOOGLE_FIT_DATA");
            // Passes an empty request option, just as startServices does.
            startGoogleFitService("");
        }
        else {
            // Any path not matched above goes to the superclass.
            super.onMessageReceived(messageEvent);
        }
    }

    /**
     * Fast forward an audio track
     */
    private void ffPlayer() {
        MusicPlayUtil.nextMusicPlay(DataListenerService.this);
    }

    /*
    Rewind a track
    */
    private void rewindPlayer() {
        MusicPlayUtil.prevMusicPlay(DataListenerService.this);
    }

    /**
     * Start or stop an audio track
     */
    private void startStopPlayer() {
        // Any exception from the audio lookup or the player calls is logged and the message is
        // dropped.
        try {
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);

            // Whether music is active decides the toggle: an active stream is stopped, otherwise
            // playback is started.
            if (am.isMusicActive()) {
                Log.d(TAG, "startStopPlayer: music is playing. Pausing ...");
                MusicPlayUtil.stopMusicPlay(DataListenerService.this);
            } else {
                Log.d(TAG, "startStopPlayer: music is stopped. Starting ...");
                MusicPlayUtil.startMusicPlay(DataListenerService.this);
            }
        } catch (Exception e) {
            Log.e(TAG, "startStopPlayer: ", e);
        }
    }

    /**
     * Phone music volume up
     */
    private void volumeUp() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Moves the music stream one step per message and shows the volume UI on the phone.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Phone music volume down
     */
    private void volumeDown() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Build a music service intent carrying the given command
     */
    public Intent createPlayCommandIntent(String command) {
        // Puts the command under the CMDNAME extra, for example "next" for CMDNEXT.
        Intent intent = new Intent(SERVICECMD);
        intent.putExtra(CMDNAME, command);
        return intent;
    }

    /**
     * Listeners for watch face config data change. Wear updates it on its own and phone should get it.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // The flag collects changes across the whole batch, so at most one "UPDATE_COLORS"
        // broadcast is sent however many events arrive.
        boolean isColorChanged = false;
        try {
            for (DataEvent event : dataEvents) {
                // Only changed items are handled; deleted items and items at other paths are
                // skipped.
                if (event.getType() == DataEvent.TYPE_CHANGED) {
                    DataItem dataItem = event.getDataItem();
                    if (dataItem.getUri().getPath().equals("/power_config_data")) {
                        DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                        DataMap config = dataMapItem.getDataMap();
                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                            Log.d(TAG, "Config DataItem updated:" + config);
                        }
                        // Each color key is saved independently, so a map that carries only one of
                        // them updates only that preference; the value must be an int for the
                        // cast.
                        if(config.containsKey("power_bg_interactive_color")) {
                            int interactiveBgColor = (Integer) config.get("power_bg_interactive_color");
                            PreferencesUtil.savePrefs(this, "power_bg_interactive_color", interactiveBgColor);
                            isColorChanged = true;
                        }

                        if(config.containsKey("power_text_color")) {
                            int textColor = (Integer) config.get("power_text_color");
                            PreferencesUtil.savePrefs(this, "power_text_color", textColor);
                            isColorChanged = true;
                        }
                    }
                }
            }
            if(isColorChanged) {
                sendBroadcast(new Intent("UPDATE_COLORS"));
            }
        } finally {
            // Closing in finally releases the buffer even if reading an item throws.
            dataEvents.close();
        }

        super.onDataChanged(dataEvents);
    }

    /**
     * Sending back config data which is manipulated by user from phone to watch
     */
    private void sendBackConfigData() {
        // A fresh map is filled with the full stored config, so the wearable receives every
        // setting and not just the ones that changed.
        DataMap config = new DataMap();
        config = storeDataMap(config);
        // Uses the client from makeConnection, which onConnected has just reported as connected.
        DataManager.getInstance()
                .sendMessageDataMap(mGoogleApiClient, null, config, "/power_config_data");
    }

    /**
     * Stop all running services and clear any data from them like alarms
     */
    private void stopAllServices() {
        Log.d(TAG, " stopAllServices ");
        if(MainActivity.DEBUG) {
            Toast.makeText(this, "Stopping services", Toast.LENGTH_SHORT).show();
        }
        // Stopping the battery service triggers its onDestroy, which unregisters its battery
        // receiver and disconnects its client.
        Intent batteryStatusServiceIntent = new Intent(this, BatteryStatusService.class);
        stopService(batteryStatusServiceIntent);

        stopWeatherService();
    }

    private void startWeatherService() {
        Log.d(TAG, " startWeatherService ");
        UpdateWeatherService.startAndScheduleWeatherServiceWithNow(this);
    }

    private void stopWeatherService() {
        Log.d(TAG, " stopWeatherService ");
        UpdateWeatherService.stopScheduleWeatherService(this);
    }

    private void startServices() {
        Log.d(TAG, " startServices ");
        if(MainActivity.DEBUG) {
            Toast.makeText(this, "Starting services", Toast.LENGTH_SHORT).show();
        }

        // The battery start carries the send-now extra, so the wearable gets a level at once;
        // weather is then started and scheduled, and Google Fit is asked for data with an empty
        // option.
        Intent batteryStatusServiceIntent = new Intent(this, BatteryStatusService.class);
        batteryStatusServiceIntent.putExtra("power_update_battery_now", true);
        startService(batteryStatusServiceIntent);

        startWeatherService();
        startGoogleFitService("");
    }

    private void startGoogleFitService(String requestOption) {
        // The option travels in the "request_option" extra.
        Intent startIntent = new Intent(this, GoogleFitDataService.class);
        startIntent.putExtra("request_option", requestOption);
        startService(startIntent);
    }

    /**
     * Get data from phone store to map
     */
    private DataMap storeDataMap(DataMap config) {
        //informing all the configuration data stored in phone
        ConfigDataProvider.getInstance().getDataMap(this, config);
        return config;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, " onConnected - sendBackConfigData");
        // The send starts only after the connection is made, because sendBackConfigData needs a
        // connected client.
        sendBackConfigData();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, " onConnectionSuspended ");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, " onConnectionFailed ");
    }

    @Override
    public void sendingResult(boolean result) {
        // The client is disconnected whatever the result, so each start message leaves no
        // connection open after its send.
        disconnectClient();
    }

    private void disconnectClient() {
        // Disconnects only when the client exists and is either connected or still connecting.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() | mGoogleApiClient.isConnecting()) {
            Log.d(TAG, " disconnect client ");
            mGoogleApiClient.disconnect();
        }
    }
}
