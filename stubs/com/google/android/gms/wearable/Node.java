/* Stand-in for Google Play services' Wearable Node (not served): one device of the in-process phone-watch pair. */
package com.google.android.gms.wearable;

public class Node {
    private final String id;
    private final String displayName;

    Node(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return "Node{id=" + id + ", displayName=" + displayName + "}";
    }
}
