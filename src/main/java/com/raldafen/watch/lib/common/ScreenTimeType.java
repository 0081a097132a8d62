package com.raldafen.watch.lib.common;

/**
 * How long the watch screen stays on, in milliseconds. Declaration order is the order of the
 * R.array.screenTimes spinner entries: the position of a type is its ordinal().
 */
public enum ScreenTimeType {
    S_5(5000),
    S_10(10000),
    S_15(15000),
    S_30(30000);

    private int screenTime;

    ScreenTimeType(int screenTime) {
        this.screenTime = screenTime;
    }

    public int getScreenTime() {
        return screenTime;
    }

    /**
     * An unknown time falls back to position 0 (S_5).
     */
    public static int getTypePositionByTime(int screenTime) {
        int pos = 0;
        for (ScreenTimeType type : ScreenTimeType.values()) {
            if (type.getScreenTime() == screenTime) {
                pos = type.ordinal();
                break;
            }
        }
        return pos;
    }
}
