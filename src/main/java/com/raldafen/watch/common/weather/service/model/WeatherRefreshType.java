package com.raldafen.watch.common.weather.service.model;

/**
 * Weather refresh periods offered on the phone. Declaration order matters: the spinner shows the
 * titles in this order and getTypePositionByTime returns ordinal().
 */
public enum WeatherRefreshType {
    H_1(60 * 60 * 1000, "1 hour"),
    H_2(2 * 60 * 60 * 1000, "2 hours"),
    H_4(4 * 60 * 60 * 1000, "4 hours"),
    H_6(6 * 60 * 60 * 1000, "6 hours"),
    H_12(12 * 60 * 60 * 1000, "12 hours");

    /**
     * Counted in milliseconds, for example H_4 is 14,400,000.
     */
    private int refreshTime;
    private String title;

    WeatherRefreshType(int refreshTime, String title) {
        this.refreshTime = refreshTime;
        this.title = title;
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    public String getTitle() {
        return title;
    }

    /**
     * An unknown time falls back to position 0 (H_1).
     */
    public static int getTypePositionByTime(int refreshTime) {
        int pos = 0;
        for (WeatherRefreshType type : WeatherRefreshType.values()) {
            if (type.getRefreshTime() == refreshTime) {
                pos = type.ordinal();
                break;
            }
        }
        return pos;
    }
}
