/*
 * Lists the sync interval choices, each a minute count with a display title, and maps a stored
 * minute count back to a choice or to its position.
 */
package com.raldafen.watch.lib.common;

public enum GoogleFitSyncIntervalType {
    M_2(2, "2 min"),
    M_5(5, "5 min"),
    M_10(10, "10 min"),
    M_30(30, "30 min"),
    H_1(60, "1 hour"),
    H_4(240, "4 hours"),
    H_12(720, "12 hours");

    private int intervalTime;//in minutes
    private String title;

    GoogleFitSyncIntervalType(int intervalTime, String title){
        this.intervalTime = intervalTime;
        this.title = title;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the ordinal of the matching minute count, e.g. 60 gives 4, and returns 0 (M_2) when
     * nothing matches, such as for 7.
     */
    public static int getTypePositionByTime(int refreshTime){
        int pos = 0;
        for(GoogleFitSyncIntervalType type : GoogleFitSyncIntervalType.values()){
            if(type.getIntervalTime() == refreshTime){
                pos = type.ordinal();
                break;
            }
        }
        return pos;
    }

    /**
     * The fallback here is H_12, not M_2 as in getTypePositionByTime, so an unmatched 7 gives
     * position 0 there but H_12 here.
     */
    public static GoogleFitSyncIntervalType getTypeByTime(int refreshTime){
        for(GoogleFitSyncIntervalType type : GoogleFitSyncIntervalType.values()){
            if(type.getIntervalTime() == refreshTime){
                return type;
            }
        }
        return GoogleFitSyncIntervalType.H_12;
    }


}
