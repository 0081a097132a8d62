/* Stand-in for Google Play services' Fitness Field (not served): a named value of a data type,
 * whole number or decimal. */
package com.google.android.gms.fitness.data;

public class Field {

    public static final int FORMAT_INT32 = 1;
    public static final int FORMAT_FLOAT = 2;

    public static final Field FIELD_STEPS = new Field("steps", FORMAT_INT32);
    /** Meters. */
    public static final Field FIELD_DISTANCE = new Field("distance", FORMAT_FLOAT);
    /** Kilocalories. */
    public static final Field FIELD_CALORIES = new Field("calories", FORMAT_FLOAT);
    public static final Field FIELD_BPM = new Field("bpm", FORMAT_FLOAT);
    /** The activity code, see FitnessActivities. */
    public static final Field FIELD_ACTIVITY = new Field("activity", FORMAT_INT32);

    private final String name;
    private final int format;

    private Field(String name, int format) {
        this.name = name;
        this.format = format;
    }

    public String getName() {
        return name;
    }

    public int getFormat() {
        return format;
    }

    @Override
    public String toString() {
        return name;
    }
}
