/*
 * Pushes DataMap payloads from this device to other Wear OS nodes through the Google Play services
 * Wearable API, either as synced data items or as one-shot messages. Callers get a single shared
 * instance from getInstance. Every method takes a GoogleApiClient the caller has already built,
 * and sends nothing if that client is not connected. Data items go through DataApi.putDataItem
 * with an asynchronous result callback. Messages go through MessageApi.sendMessage, and the
 * blocking node lookups run on a new worker thread so the calling thread does not wait.
 */
package com.raldafen.watch.common.manager;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DataManager {
    private static final String TAG = "DataManager";

    private static DataManager instance = null;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public void sendAllData(final GoogleApiClient mGoogleApiClient) {
    }

    public void syncDataMap(GoogleApiClient mGoogleApiClient, DataMap dataMap, String path, boolean useSameData) {
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);
        // When useSameData is true, the current epoch time in milliseconds is written into the
        // caller's own map under "time". Repeated calls with otherwise identical content therefore
        // still produce a changed data item.
        if (useSameData) {
            dataMap.putLong("time", new Date().getTime());
        }
        // Copies the caller's entries, including any "time" entry, into the request's own map. The
        // request is built even when the client is disconnected, but then nothing is sent.
        putDataMapRequest.getDataMap().putAll(dataMap);
        PutDataRequest request = putDataMapRequest.asPutDataRequest();
        // With a disconnected client nothing is sent and nothing is logged.
        if (mGoogleApiClient.isConnected()) {
            Log.d(TAG, "DataMap  " + dataMap + " sending to " + path);
            Wearable.DataApi.putDataItem(mGoogleApiClient, request)
                    .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                        @Override
                        public void onResult(DataApi.DataItemResult dataItemResult) {
                            // The result arrives asynchronously, and only failures are logged,
                            // with their status code.
                            if (!dataItemResult.getStatus().isSuccess()) {
                                Log.e(TAG, "ERROR: failed to putDataItem, status code: "
                                        + dataItemResult.getStatus().getStatusCode());
                            }

                        }
                    });
        }
    }

    /**
     * Works like the overload above, except that the request is marked urgent and the caller's
     * callback receives the result. If the client is not connected, that callback is never
     * invoked.
     */
    public void syncDataMap(GoogleApiClient mGoogleApiClient, DataMap dataMap, String path, boolean useSameData, ResultCallback<DataApi.DataItemResult> resultCallback) {
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);
        if (useSameData) {
            dataMap.putLong("time", new Date().getTime());
        }
        putDataMapRequest.getDataMap().putAll(dataMap);
        // Asks the Data Layer to deliver this item right away instead of batching it with others.
        putDataMapRequest.setUrgent();
        PutDataRequest request = putDataMapRequest.asPutDataRequest();
        if (mGoogleApiClient.isConnected()) {
            Log.d(TAG, "DataMap  " + dataMap + " sending to " + path);
            Wearable.DataApi.putDataItem(mGoogleApiClient, request)
                    .setResultCallback(resultCallback);
        }
    }

    /**
     * Sends message to connected nodes
     *
     * @param dataMap data map to send
     * @param path    path
     */
    public void sendMessageDataMap(final GoogleApiClient mGoogleApiClient, String mPeerId, final DataMap dataMap, final String path) {
        if (mGoogleApiClient.isConnected()) {
            Log.d(TAG, "Sending data " + dataMap + " to path " + path);
            // Runs on a new thread because each await blocks until the node list or a send
            // completes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Waits up to 50 seconds for the node list. Each send below waits with no
                    // timeout, so this thread may run for a long time.
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await(50, TimeUnit.SECONDS);
                    if (nodes != null && nodes.getNodes() != null) {
                        // The same bytes go to every connected node. A failed send is logged and
                        // the loop moves on to the next node, and an empty node list means nothing
                        // is sent.
                        for (Node node : nodes.getNodes()) {
                            MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(
                                    mGoogleApiClient, node.getId(), path, dataMap.toByteArray()).await();

                            if (!result.getStatus().isSuccess()) {
                                Log.e(TAG, "Error during send message.");
                            } else {
                                Log.i(TAG, "Success!! sent to: " + node.getDisplayName());
                            }
                        }
                    }
                }
            }).start();
        } else {
            Log.d(TAG, "sendMessageDataMap, mGoogleApiClient is not connected for " + path);
        }

    }

    /**
     * Sends message to the given peer, or to all connected nodes if no peer is given
     *
     * @param dataMap data map to send
     * @param path    path
     */
    public void sendMessageDataMapWithCallback(final GoogleApiClient mGoogleApiClient, final String mPeerId, final DataMap dataMap, final String path, final SendMessageCallback sendMessageCallback) {
        if (mGoogleApiClient.isConnected()) {
            // With a peer id, the message goes only to that node, without waiting for a result,
            // and success is reported at once, before delivery is known.
            if (mPeerId != null) {
                Wearable.MessageApi.sendMessage(mGoogleApiClient, mPeerId, path, dataMap.toByteArray());
                sendMessageCallback.sendingResult(true);
            } else {
                // Without a peer id, this branch works like sendMessageDataMap, but the node
                // lookup has no timeout.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
                        if (nodes != null && nodes.getNodes() != null) {
                            for (Node node : nodes.getNodes()) {
                                MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(
                                        mGoogleApiClient, node.getId(), path, dataMap.toByteArray()).await();

                                if (!result.getStatus().isSuccess()) {
                                    Log.e(TAG, "Error during send message.");
                                } else {
                                    Log.i(TAG, "Success!! sent to: " + node.getDisplayName());
                                }
                            }
                            // Reported as true on the worker thread after all nodes have been
                            // tried, whether or not each send succeeded. This line is not reached
                            // when the node result is null.
                            sendMessageCallback.sendingResult(true);
                        }
                    }
                }).start();
            }
        } else {
            // When disconnected, false is reported synchronously on the caller's thread.
            sendMessageCallback.sendingResult(false);
            Log.d(TAG, " sendMessageDataMapWithCallback , mGoogleApiClient is not connected for " + path);
        }

    }
}
