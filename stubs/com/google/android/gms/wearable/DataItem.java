/* Stand-in for Google Play services' Wearable DataItem (not served): one item of the in-process data layer, its uri and bytes. */
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri uri;
    private final byte[] data;

    DataItem(Uri uri, byte[] data) {
        this.uri = uri;
        this.data = data;
    }

    /**
     * wear://&lt;node id&gt;&lt;path&gt;
     */
    public Uri getUri() {
        return uri;
    }

    public byte[] getData() {
        return data;
    }
}
