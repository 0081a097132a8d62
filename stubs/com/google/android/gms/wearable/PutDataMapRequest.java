/* Stand-in for Google Play services' Wearable PutDataMapRequest (not served): a DataMap to be put under a path. */
package com.google.android.gms.wearable;

public class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap();
    private boolean urgent;

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataMapRequest setUrgent() {
        urgent = true;
        return this;
    }

    /**
     * Freezes the map as it is now into the request's bytes.
     */
    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(path, dataMap.toByteArray(), urgent);
    }
}
