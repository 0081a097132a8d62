/* Stand-in for Google Play services' Wearable DataEventBuffer (not served): the data events of one delivery. */
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Each receiver gets its own buffer; close() releases its events, after which it is empty.
 */
public class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> events;

    DataEventBuffer(DataEvent... events) {
        this.events = new ArrayList<DataEvent>(Arrays.asList(events));
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }

    public void close() {
        events.clear();
    }
}
