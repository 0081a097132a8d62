/* Stand-in for Google Play services' Wearable PutDataRequest (not served): the path and bytes of a data item to put. */
package com.google.android.gms.wearable;

public class PutDataRequest {
    private final String path;
    private final byte[] data;
    private final boolean urgent;

    PutDataRequest(String path, byte[] data, boolean urgent) {
        this.path = path;
        this.data = data;
        this.urgent = urgent;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Asked to be delivered at once; the in-process layer delivers every put at once.
     */
    public boolean isUrgent() {
        return urgent;
    }
}
