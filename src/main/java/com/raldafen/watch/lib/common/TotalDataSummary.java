package com.raldafen.watch.lib.common;

/**
 * Totals of a period (today, week or month) for the watch's total views: active time in
 * milliseconds, distance in meters, calories and steps.
 */
public class TotalDataSummary {
    private long duration;
    private float distance;
    private float calories;
    private int steps;

    public TotalDataSummary(long duration, float distance, float calories, int steps) {
        this.duration = duration;
        this.distance = distance;
        this.calories = calories;
        this.steps = steps;
    }

    public long getDuration() {
        return duration;
    }

    public float getDistance() {
        return distance;
    }

    public float getCalories() {
        return calories;
    }

    public int getSteps() {
        return steps;
    }

    @Override
    public String toString() {
        return "TotalDataSummary{" +
                "duration=" + duration +
                ", distance=" + distance +
                ", calories=" + calories +
                ", steps=" + steps +
                '}';
    }
}
