/* Stand-in for Google Play services' Fitness DataReadResult (not served): the data sets that
 * answer a DataReadRequest, one per data type asked for. */
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.List;

public class DataReadResult implements Result {

    private final List<DataSet> dataSets;
    private final Status status;

    public DataReadResult(List<DataSet> dataSets, Status status) {
        this.dataSets = dataSets;
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    /**
     * The data set of the given type; IllegalArgumentException when the request did not ask for it.
     */
    public DataSet getDataSet(DataType dataType) {
        for (DataSet dataSet : dataSets) {
            if (dataSet.getDataType().equals(dataType)) {
                return dataSet;
            }
        }
        throw new IllegalArgumentException("Attempting to read data for " + dataType + ", which was not requested");
    }
}
