/*
 * Groups per-day DailyFitnessDataSummary entries with separate month, week and today totals. The
 * has methods scan the daily list and report whether any day carries a given part. getTodayData
 * picks the day whose start time DateUtil considers today. The three totals are stored alongside
 * and are never derived from the list here.
 */
package com.raldafen.watch.lib.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Data object for all fitness data that are displayed in app.
 */
public class FitnessDataSummary {
    private static final String TAG = "FitnessDataSummary";
    /**
     * Starts empty, but setDataSummaries can replace it with null, which is why every scan below
     * checks for null first.
     */
    private List<DailyFitnessDataSummary> dataSummaries = new ArrayList<>();
    /**
     * These totals are plain fields set by callers; nothing here keeps them in step with
     * dataSummaries.
     */
    private TotalDataSummary monthDataSummary;
    private TotalDataSummary weekDataSummary;
    private TotalDataSummary todayDataSummary;

    public List<DailyFitnessDataSummary> getDataSummaries() {
        return dataSummaries;
    }

    public void setDataSummaries(List<DailyFitnessDataSummary> dataSummaries) {
        this.dataSummaries = dataSummaries;
    }

    public TotalDataSummary getMonthDataSummary() {
        return monthDataSummary;
    }

    public void setMonthDataSummary(TotalDataSummary monthDataSummary) {
        this.monthDataSummary = monthDataSummary;
    }

    public TotalDataSummary getTodayDataSummary() {
        return todayDataSummary;
    }

    public void setTodayDataSummary(TotalDataSummary todayDataSummary) {
        this.todayDataSummary = todayDataSummary;
    }

    public TotalDataSummary getWeekDataSummary() {
        return weekDataSummary;
    }

    public void setWeekDataSummary(TotalDataSummary weekDataSummary) {
        this.weekDataSummary = weekDataSummary;
    }

    /**
     * Stops at the first day with steps: days [no steps, steps, no steps] give true after two
     * checks, while an empty or null list gives false.
     */
    public boolean hasSteps(){
        boolean hasSteps = false;
        if (dataSummaries != null){
            for (DailyFitnessDataSummary dailyFitnessDataSummary : dataSummaries){
                if (dailyFitnessDataSummary.getSteps() != null){
                    hasSteps = true;
                    break;
                }
            }
        }
        return hasSteps;
    }

    /**
     * Delegates to each day's hasActivities, so a day counts only if its activity list is
     * non-empty, not merely present.
     */
    public boolean hasActivities(){
        boolean hasActivities = false;
        if (dataSummaries != null){
            for (DailyFitnessDataSummary dailyFitnessDataSummary : dataSummaries){
                if (dailyFitnessDataSummary.hasActivities()){
                    hasActivities = true;
                    break;
                }
            }
        }
        return hasActivities;
    }

    public boolean hasCalories(){
        boolean hasCalories = false;
        if (dataSummaries != null){
            for (DailyFitnessDataSummary dailyFitnessDataSummary : dataSummaries){
                if (dailyFitnessDataSummary.getCalories() != null){
                    hasCalories = true;
                    break;
                }
            }
        }
        return hasCalories;
    }

    public boolean hasHeartRates(){
        boolean hasHeartRates = false;
        if (dataSummaries != null){
            for (DailyFitnessDataSummary dailyFitnessDataSummary : dataSummaries){
                if (dailyFitnessDataSummary.getHeartRate() != null){
                    hasHeartRates = true;
                    break;
                }
            }
        }
        return hasHeartRates;
    }

    public boolean hasDistances(){
        boolean hasDistances = false;
        if (dataSummaries != null){
            for (DailyFitnessDataSummary dailyFitnessDataSummary : dataSummaries){
                if (dailyFitnessDataSummary.getDistance() != null){
                    hasDistances = true;
                    break;
                }
            }
        }
        return hasDistances;
    }

    /**
     * Returns the first matching day in list order, so if two entries both start today the earlier
     * one wins. Returns null when none match or the list is null, logging only in the no-match
     * case.
     */
    public DailyFitnessDataSummary getTodayData(){
        if (dataSummaries != null){
            for (DailyFitnessDataSummary dailyFitnessDataSummary : dataSummaries){
                if (DateUtil.isToday(dailyFitnessDataSummary.getStartTime())){
                    return dailyFitnessDataSummary;
                }
            }
            Log.d(TAG, "getTodayData: no today data ");
        }
        return null;
    }

    public boolean hasTodayData(){
        // Repeats the full scan of getTodayData on each call, including its log line when nothing
        // matches.
        return getTodayData() != null;
    }

    @Override
    public String toString() {
        return "FitnessDataSummary{" +
                "dataSummaries=" + dataSummaries +
                ", monthDataSummary=" + monthDataSummary +
                ", weekDataSummary=" + weekDataSummary +
                ", todayDataSummary=" + todayDataSummary +
                '}';
    }
}
