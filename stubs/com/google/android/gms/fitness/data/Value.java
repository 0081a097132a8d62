/* Stand-in for Google Play services' Fitness Value (not served): the value of one field of a
 * data point, read and written in the field's format. */
package com.google.android.gms.fitness.data;

public class Value {

    private final int format;
    private int intValue;
    private float floatValue;

    Value(int format) {
        this.format = format;
    }

    public int asInt() {
        checkFormat(Field.FORMAT_INT32);
        return intValue;
    }

    public float asFloat() {
        checkFormat(Field.FORMAT_FLOAT);
        return floatValue;
    }

    public void setInt(int value) {
        checkFormat(Field.FORMAT_INT32);
        intValue = value;
    }

    public void setFloat(float value) {
        checkFormat(Field.FORMAT_FLOAT);
        floatValue = value;
    }

    private void checkFormat(int expected) {
        if (format != expected) {
            throw new IllegalStateException("Value is not in format " + expected);
        }
    }

    @Override
    public String toString() {
        return format == Field.FORMAT_INT32 ? String.valueOf(intValue) : String.valueOf(floatValue);
    }
}
