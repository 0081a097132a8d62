package com.raldafen.watch.lib.common;

/**
 * Distance of one day in meters; DistanceUtil converts it to km or miles for display.
 */
public class DistanceData {
    private float distance;

    public DistanceData(float distance) {
        this.distance = distance;
    }

    public float getDistance() {
        return distance;
    }

    @Override
    public String toString() {
        return "DistanceData{" +
                "distance=" + distance +
                '}';
    }
}
