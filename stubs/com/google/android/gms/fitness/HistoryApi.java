/* Stand-in for Google Play services' Fitness HistoryApi (not served): an in-process store that
 * keeps the data points inserted through insertData and answers readData by data type and time
 * range (a point belongs to the range its start time falls in). No buckets: callers total.
 * The store belongs to the application that uses it; a new application (a new process, as
 * Robolectric makes one per test) starts with an empty store. */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryApi {

    private final List<DataPoint> store = new ArrayList<>();
    private Context application;

    HistoryApi() {
    }

    public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
        checkConnected(client);
        synchronized (store) {
            store.addAll(dataSet.getDataPoints());
        }
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
        checkConnected(client);
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        List<DataSet> dataSets = new ArrayList<>();
        synchronized (store) {
            for (DataType dataType : request.getDataTypes()) {
                DataSet dataSet = DataSet.create(new DataSource.Builder().setDataType(dataType).build());
                for (DataPoint point : store) {
                    long time = point.getStartTime(TimeUnit.MILLISECONDS);
                    if (point.getDataType().equals(dataType) && time >= start && time < end) {
                        dataSet.add(point);
                    }
                }
                dataSets.add(dataSet);
            }
        }
        return new PendingResult<>(new DataReadResult(dataSets, new Status(0)));
    }

    private void checkConnected(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        synchronized (store) {
            Context app = client.getContext().getApplicationContext();
            if (app != application) {
                application = app;
                store.clear();
            }
        }
    }
}
