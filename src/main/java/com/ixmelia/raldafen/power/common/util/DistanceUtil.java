/*
 * Converts a distance in meters to kilometers or miles, each rounded half-up to two decimals.
 * Rounding is done on the decimal text of the value rather than on its binary form.
 */
package com.ixmelia.raldafen.power.common.util;

import java.math.BigDecimal;

public class DistanceUtil {
    private static final String TAG = DistanceUtil.class.getSimpleName();

    /**
     * Convert the distance in km
     */
    public static float convertDistanceInKm(float distanceMeter) {
        float distanceInKm = distanceMeter / 1000;

        // For example, 2345 m gives 2.345 km, whose text "2.345" rounds half-up to 2.35.
        String text = Float.toString(distanceInKm);
        BigDecimal bd = new BigDecimal(text);
        BigDecimal rounded = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return rounded.floatValue();
    }

    /**
     * Convert the distance in miles
     */
    public static float convertDistanceInMiles(float distanceMeter) {

        // Multiplying a float by a double literal yields a double; for example, 1609 m gives about
        // 0.99978, which rounds to 1.0.
        double distanceInMiles = distanceMeter * 0.00062137;

        String text = Double.toString(distanceInMiles);
        BigDecimal bd = new BigDecimal(text);
        BigDecimal rounded = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return rounded.floatValue();
    }
}
