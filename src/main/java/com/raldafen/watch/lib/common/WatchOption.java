package com.raldafen.watch.lib.common;

/**
 * The views the watch face switches between. ConfigData keeps the current one.
 */
public enum WatchOption {
    CLOCK,
    MENU,
    STOPWATCH,
    PLAYER,
    FORECAST,
    STEPS,
    DISTANCE,
    CALORIES,
    HEART_RATE,
    ACTIVE_TIME,
    ACTIVITY_WALKING,
    ACTIVITY_RUNNING,
    ACTIVITY_BIKING,
    TODAY_VIEW,
    WEEK_VIEW,
    MONTH_VIEW
}
