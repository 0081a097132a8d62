/* Stand-in for Google Play services' Fitness DataSet (not served): the data points of one data
 * type, to insert or as read back. */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataSet {

    private final DataType dataType;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    private DataSet(DataType dataType) {
        this.dataType = dataType;
    }

    public static DataSet create(DataSource dataSource) {
        return new DataSet(dataSource.getDataType());
    }

    public DataType getDataType() {
        return dataType;
    }

    /**
     * A new point of this set's data type; it joins the set only through add.
     */
    public DataPoint createDataPoint() {
        return new DataPoint(dataType);
    }

    public void add(DataPoint dataPoint) {
        if (!dataPoint.getDataType().equals(dataType)) {
            throw new IllegalArgumentException(dataPoint.getDataType() + " does not belong in " + dataType);
        }
        dataPoints.add(dataPoint);
    }

    public List<DataPoint> getDataPoints() {
        return Collections.unmodifiableList(dataPoints);
    }
}
