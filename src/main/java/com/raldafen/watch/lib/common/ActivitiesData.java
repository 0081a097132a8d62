package com.raldafen.watch.lib.common;

/**
 * Time spent in one activity during a day. type is the Google Fit activity code
 * (Constants.BIKING_TYPE 1, WALKING_TYPE 7, RUNNING_TYPE 8); value is the duration in
 * milliseconds, kept as a boxed Float as the watch face reads it.
 */
public class ActivitiesData {
    private int type;
    private Float value;

    public ActivitiesData(int type, Float value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public Float getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "ActivitiesData{" +
                "type=" + type +
                ", value=" + value +
                '}';
    }
}
