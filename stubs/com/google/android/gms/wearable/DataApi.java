/* Stand-in for Google Play services' Wearable DataApi (not served): an in-process data layer for one phone-watch pair. */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps one data item per path, shared by both programs of the pair. A put that changes an item
 * is handed, through the main looper, to every listener whose client is connected and to every
 * live WearableListenerService; a put of the same bytes changes nothing and tells no one.
 */
public class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static class DataItemResult implements Result {
        private final Status status;
        private final DataItem dataItem;

        DataItemResult(Status status, DataItem dataItem) {
            this.status = status;
            this.dataItem = dataItem;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        /**
         * The item put or read; null when nothing is stored under the path asked for.
         */
        public DataItem getDataItem() {
            return dataItem;
        }
    }

    private final Map<String, DataItem> items = new HashMap<String, DataItem>();
    private final Map<DataListener, GoogleApiClient> listeners = new LinkedHashMap<DataListener, GoogleApiClient>();

    DataApi() {
    }

    synchronized void clear() {
        items.clear();
        listeners.clear();
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        if (!Wearable.usable(client)) {
            return new PendingResult<DataItemResult>(new DataItemResult(Wearable.NOT_CONNECTED, null));
        }
        final DataItem item = new DataItem(new Uri.Builder().scheme("wear")
                .authority(NodeApi.LOCAL_NODE.getId()).path(request.getPath()).build(), request.getData());
        DataItem previous;
        synchronized (this) {
            previous = items.put(request.getPath(), item);
        }
        if (previous == null || !Arrays.equals(previous.getData(), item.getData())) {
            Wearable.post(new Runnable() {
                @Override
                public void run() {
                    deliverChange(item);
                }
            });
        }
        return new PendingResult<DataItemResult>(new DataItemResult(Wearable.SUCCESS, item));
    }

    /**
     * Reads the item stored under the uri's path, whichever node the uri names.
     */
    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        if (!Wearable.usable(client)) {
            return new PendingResult<DataItemResult>(new DataItemResult(Wearable.NOT_CONNECTED, null));
        }
        DataItem item;
        synchronized (this) {
            item = items.get(uri.getPath());
        }
        return new PendingResult<DataItemResult>(new DataItemResult(Wearable.SUCCESS, item));
    }

    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        if (!Wearable.usable(client)) {
            return new PendingResult<Status>(Wearable.NOT_CONNECTED);
        }
        synchronized (this) {
            listeners.put(listener, client);
        }
        return new PendingResult<Status>(Wearable.SUCCESS);
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
        return new PendingResult<Status>(Wearable.SUCCESS);
    }

    private void deliverChange(DataItem item) {
        Map<DataListener, GoogleApiClient> current;
        synchronized (this) {
            current = new LinkedHashMap<DataListener, GoogleApiClient>(listeners);
        }
        for (Map.Entry<DataListener, GoogleApiClient> entry : current.entrySet()) {
            // A disconnected client's listener hears nothing, as Play services drops it.
            if (entry.getValue().isConnected()) {
                entry.getKey().onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, item)));
            }
        }
        for (WearableListenerService service : WearableListenerService.LIVE) {
            service.onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, item)));
        }
    }
}
