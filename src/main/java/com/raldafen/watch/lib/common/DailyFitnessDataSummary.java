/*
 * Holds one time window's fitness readings: optional steps, calories, heart rate and distance
 * parts that start null until set, a list of activities that starts empty, and the window's start
 * and end times.
 */
package com.raldafen.watch.lib.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Data object for all fitness data that are displayed in app.
 */
public class DailyFitnessDataSummary {
    private StepHistory steps;
    private CaloriesData calories;
    /**
     * Created empty and never reassigned, so addActivity and hasActivities never see null.
     */
    private List<ActivitiesData> activities = new ArrayList<>();
    private HeartRateData heartRate;
    private DistanceData distance;
    private long startTime;
    private long endTime;

    /**
     * Only the two times are set here; every other part stays null, and every has method reports
     * false until a setter or addActivity runs.
     */
    public DailyFitnessDataSummary(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public CaloriesData getCalories() {
        return calories;
    }

    public void setCalories(CaloriesData calories) {
        this.calories = calories;
    }

    public DistanceData getDistance() {
        return distance;
    }

    public void setDistance(DistanceData distance) {
        this.distance = distance;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public HeartRateData getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(HeartRateData heartRate) {
        this.heartRate = heartRate;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public StepHistory getSteps() {
        return steps;
    }

    public void setSteps(StepHistory steps) {
        this.steps = steps;
    }

    public void addActivity(ActivitiesData activitiesData){
        activities.add(activitiesData);
    }

    /**
     * Returns the field itself, so adding to or clearing the returned list changes this summary.
     */
    public List<ActivitiesData> getActivities() {
        return activities;
    }

    public boolean hasSteps() {
        return steps != null;
    }

    /**
     * Unlike the null checks beside it, this tests emptiness: it is false right after construction
     * and true after one addActivity.
     */
    public boolean hasActivities() {
        return !activities.isEmpty();
    }

    public boolean hasDistances() {
        return distance != null;
    }

    public boolean hasCalories() {
        return calories != null;
    }

    @Override
    public String toString() {
        return "DailyFitnessDataSummary{" +
                "activities=" + activities +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", steps=" + steps +
                ", calories=" + calories +
                ", heartRate=" + heartRate +
                ", distance=" + distance +
                '}';
    }
}
