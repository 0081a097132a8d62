package com.raldafen.watch.lib.common;

/**
 * Intervals for the automatic heart rate measurement, in minutes like GoogleFitSyncIntervalType.
 * H_4 is the default the phone stores and sends.
 */
public enum HeartRateIntervalsType {
    H_4(240);

    private int intervalTime;//in minutes

    HeartRateIntervalsType(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public int getIntervalTime() {
        return intervalTime;
    }
}
