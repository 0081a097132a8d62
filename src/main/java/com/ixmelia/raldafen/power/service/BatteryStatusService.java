/*
 * Keeps the wearable up to date with the phone's battery level. On creation the service builds and
 * connects a Wearable GoogleApiClient; onConnected reads the sticky battery broadcast and sends
 * its level. A static receiver on ACTION_BATTERY_CHANGED sends later levels. prevResult, which
 * only a successful send result sets, suppresses repeat sends of an unchanged level. A start
 * intent carrying "power_update_battery_now" resets prevResult and rebuilds the client, which
 * forces a fresh send once it connects.
 */
package com.ixmelia.raldafen.power.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.raldafen.watch.common.manager.DataManager;

/**
 * Start battery data update
 */
public class BatteryStatusService extends Service implements
        GoogleApiClient.ConnectionCallbacks, ResultCallback<DataApi.DataItemResult> {

    private static final String TAG = "BatteryStatusService";
    private static final boolean DEBUG = false;

    /**
     * Static. Registration happens at most once until onDestroy unregisters the receiver and drops
     * it, since it calls the instance that made it.
     */
    private static BroadcastReceiver mBatteryLevelReceiver;
    /**
     * Stays true between the first onStartCommand and onDestroy, so repeated start commands
     * register the receiver only once.
     */
    private static boolean isRegistered = false;

    private GoogleApiClient mGoogleApiClient;

    /**
     * The last level the wearable confirmed, or -1 for none. Because a missing "level" extra also
     * reads as -1, an intent without it is not sent while this is -1.
     */
    private int prevResult = -1;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        // Only connection callbacks are attached, so a failed connect produces no callback here
        // and nothing is sent.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();

        mGoogleApiClient.connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        if (!isRegistered) {
            IntentFilter batIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            if (mBatteryLevelReceiver == null) {
                // Forwards every battery broadcast to this instance's requestData.
                mBatteryLevelReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        requestData(intent);
                    }
                };
            }
            registerReceiver(mBatteryLevelReceiver, batIntentFilter);
            isRegistered = true;
        }

        if (intent != null && intent.getBooleanExtra("power_update_battery_now", false)) {
            Log.d(TAG, "Send battery data now!");
            // Resetting to -1 makes the next real level count as changed, so it is sent even if
            // the wearable already had it.
            prevResult = -1;
            // After the disconnect the client is neither connected nor connecting, so the check
            // below builds a new client, and its onConnected sends the current level.
            disconnectClient();
            if(mGoogleApiClient==null || (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()))
            {
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addApi(Wearable.API)
                        .addConnectionCallbacks(this)
                        .build();
                mGoogleApiClient.connect();
            }
        }

        // The system may restart a sticky service with a null intent, which is why the extra check
        // above tests the intent for null.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The receiver is unregistered and dropped here, so the next start registers a fresh one
        // tied to the new instance.
        prevResult = -1;
        if (isRegistered) {
            unregisterReceiver(mBatteryLevelReceiver);
            mBatteryLevelReceiver = null;
            isRegistered = false;
        }
        disconnectClient();

        super.onDestroy();
    }

    public void requestData(Intent intent) {
        sendDataToWear(intent);
    }

    private void sendDataToWear(Intent intent) {
        Log.d(TAG, " sendDataToWear ");

        // The value of the "level" extra, or -1 when it is absent.
        int result = intent.getIntExtra("level", -1);
        // Compares against the last confirmed level, not the last one attempted. For example, with
        // prevResult 80, a broadcast of 80 is skipped and 81 is sent; while a send is still
        // pending, the same level can be sent again.
        final boolean hasChanged = prevResult != result;

        if (hasChanged) {
            DataMap config = new DataMap();
            config.putInt("power_level", result);
            Log.d(TAG, "Sending battery level  " + result);
            // Passes this service as the result callback, so the outcome arrives in onResult,
            // where prevResult is updated.
            DataManager.getInstance()
                    .syncDataMap(mGoogleApiClient, config, "/power_battery_data",
                            false, this);
        } else {
            Log.d(TAG, "Battery level  " + result + " is same as " + prevResult);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected ");

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver registers nothing and returns the last sticky battery
        // intent, so the current level is sent without waiting for a change.
        Intent batteryStatus = registerReceiver(null, ifilter);

        sendDataToWear(batteryStatus);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, " onConnectionSuspended ");
    }

    private void disconnectClient() {
        // Also disconnects a client that is still connecting, which cancels a pending connect.
        if (mGoogleApiClient != null && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onResult(DataApi.DataItemResult dataItemResult) {
        // On success the level is read back from the stored data item; on failure prevResult
        // becomes -1, so the next broadcast is retried even if the level has not changed.
        if (dataItemResult.getStatus().isSuccess()) {
            DataMapItem dataItem = DataMapItem.fromDataItem(dataItemResult.getDataItem());
            prevResult = dataItem.getDataMap().getInt("power_level");
            Log.d(TAG, "Battery level sent successfully " +  prevResult);
        } else {
            Log.d(TAG, "Battery level is NOT sent successfully " +  prevResult);
            prevResult = -1;
        }
    }
}
