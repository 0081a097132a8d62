/*
 * Holds one day's step count as an int set once in the constructor. It has no setter; toString
 * labels the count.
 */
package com.raldafen.watch.lib.common;

/**
 * Steps of one day, as DailyFitnessDataSummary holds them.
 */
public class StepHistory {
    private int stepsCount;

    public StepHistory(int stepsCount) {
        this.stepsCount = stepsCount;
    }

    public int getStepsCount() {
        return stepsCount;
    }

    @Override
    public String toString() {
        return "StepHistory{" +
                "stepsCount=" + stepsCount +
                '}';
    }
}
