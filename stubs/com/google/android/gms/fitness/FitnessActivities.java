/* Stand-in for Google Play services' FitnessActivities (not served): activity names and their
 * Google Fit activity codes (biking 1, walking 7, running 8, as the project's Constants say). */
package com.google.android.gms.fitness;

public class FitnessActivities {

    public static final String BIKING = "biking";
    public static final String WALKING = "walking";
    public static final String RUNNING = "running";
    public static final String UNKNOWN = "unknown";

    private static final int UNKNOWN_CODE = 4;

    private FitnessActivities() {
    }

    /**
     * Maps an activity name to its Google Fit activity code; a name it does not know is UNKNOWN.
     */
    public static int zzdm(String name) {
        if (BIKING.equals(name)) {
            return 1;
        } else if (WALKING.equals(name)) {
            return 7;
        } else if (RUNNING.equals(name)) {
            return 8;
        }
        return UNKNOWN_CODE;
    }
}
