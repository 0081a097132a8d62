/* Stand-in for Google Play services' Fitness DataPoint (not served): one value of a data type over
 * a time interval. */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class DataPoint {

    private final DataType dataType;
    private final Value value;
    private long startMillis;
    private long endMillis;

    DataPoint(DataType dataType) {
        this.dataType = dataType;
        this.value = new Value(dataType.getField().getFormat());
    }

    public DataType getDataType() {
        return dataType;
    }

    /**
     * The point's value; set it through the Value (setInt or setFloat, as the field's format says).
     */
    public Value getValue(Field field) {
        if (field != dataType.getField()) {
            throw new IllegalArgumentException(field + " is not a field of " + dataType);
        }
        return value;
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
        startMillis = timeUnit.toMillis(startTime);
        endMillis = timeUnit.toMillis(endTime);
        return this;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public String toString() {
        return "DataPoint{" + dataType + ", " + value + ", " + startMillis + "-" + endMillis + '}';
    }
}
