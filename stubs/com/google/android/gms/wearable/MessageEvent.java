/* Stand-in for Google Play services' Wearable MessageEvent (not served): one message of the in-process data layer. */
package com.google.android.gms.wearable;

public class MessageEvent {
    private final String path;
    private final byte[] data;

    MessageEvent(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    /**
     * The payload as sent; null when the sender sent none.
     */
    public byte[] getData() {
        return data;
    }
}
