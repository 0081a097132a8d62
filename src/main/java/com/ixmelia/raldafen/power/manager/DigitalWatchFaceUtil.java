package com.ixmelia.raldafen.power.manager;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Reads and writes the watch face's config data item (a DataMap under a path such as
 * "/power_config_data") in the Wearable data layer. Results arrive through result callbacks, so
 * nothing here blocks the calling thread.
 */
public class DigitalWatchFaceUtil {
    private static final String TAG = "DigitalWatchFaceUtil";

    private static final String WEAR_URI_SCHEME = "wear";

    /**
     * Told the config DataMap that fetchConfigDataMap read.
     */
    public interface FetchConfigDataMapCallback {
        /**
         * @param config the stored config, empty when none is stored
         */
        void onConfigDataMapFetched(DataMap config);
    }

    private DigitalWatchFaceUtil() {
    }

    /**
     * Reads the config data item that this (the local) node put under path and hands its DataMap
     * to the callback.
     */
    public static void fetchConfigDataMap(final GoogleApiClient client,
                                          final FetchConfigDataMapCallback callback, final String path) {
        Wearable.NodeApi.getLocalNode(client).setResultCallback(
                new ResultCallback<NodeApi.GetLocalNodeResult>() {
                    @Override
                    public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
                        String localNode = getLocalNodeResult.getNode().getId();
                        Uri uri = new Uri.Builder()
                                .scheme(WEAR_URI_SCHEME)
                                .authority(localNode)
                                .path(path)
                                .build();
                        Wearable.DataApi.getDataItem(client, uri)
                                .setResultCallback(new DataItemResultCallback(callback));
                    }
                });
    }

    /**
     * Puts the keys of configKeysToOverwrite into the stored config under path, keeping its other
     * keys, and puts the result back.
     */
    public static void overwriteKeysInConfigDataMap(final GoogleApiClient googleApiClient,
                                                    final DataMap configKeysToOverwrite, final String path) {
        fetchConfigDataMap(googleApiClient, new FetchConfigDataMapCallback() {
            @Override
            public void onConfigDataMapFetched(DataMap currentConfig) {
                DataMap overwrittenConfig = new DataMap();
                overwrittenConfig.putAll(currentConfig);
                overwrittenConfig.putAll(configKeysToOverwrite);
                putConfigDataItem(googleApiClient, overwrittenConfig, path);
            }
        }, path);
    }

    /**
     * Replaces the data item under path with newConfig. Data listeners on both devices hear the
     * change.
     */
    public static void putConfigDataItem(GoogleApiClient googleApiClient, DataMap newConfig, String path) {
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);
        putDataMapRequest.getDataMap().putAll(newConfig);
        PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
        Wearable.DataApi.putDataItem(googleApiClient, putDataRequest)
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        if (!dataItemResult.getStatus().isSuccess()) {
                            Log.e(TAG, "putDataItem failed, status code: "
                                    + dataItemResult.getStatus().getStatusCode());
                        }
                    }
                });
    }

    private static class DataItemResultCallback implements ResultCallback<DataApi.DataItemResult> {

        private final FetchConfigDataMapCallback mCallback;

        DataItemResultCallback(FetchConfigDataMapCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onResult(DataApi.DataItemResult dataItemResult) {
            DataMap config = new DataMap();
            if (dataItemResult.getStatus().isSuccess()) {
                DataItem configDataItem = dataItemResult.getDataItem();
                if (configDataItem != null) {
                    config = DataMapItem.fromDataItem(configDataItem).getDataMap();
                }
            }
            mCallback.onConfigDataMapFetched(config);
        }
    }
}
