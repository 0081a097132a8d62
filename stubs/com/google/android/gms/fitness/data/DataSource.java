/* Stand-in for Google Play services' Fitness DataSource (not served): where inserted data comes
 * from; here only its data type. */
package com.google.android.gms.fitness.data;

public class DataSource {

    private final DataType dataType;

    private DataSource(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public static class Builder {
        private DataType dataType;

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public DataSource build() {
            if (dataType == null) {
                throw new IllegalStateException("Must set data type");
            }
            return new DataSource(dataType);
        }
    }
}
