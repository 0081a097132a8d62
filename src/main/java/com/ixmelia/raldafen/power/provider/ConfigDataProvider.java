/*
 * Reads the stored watch face settings from preferences, each with its own default when the key is
 * unset, and adds the current weather as JSON. It writes them into a DataMap that the caller
 * supplies, under the same keys they are stored under. The single shared instance is created
 * lazily and holds no state, so every call reflects the preferences at that moment. The map is
 * changed in place and also returned, so callers can use either the argument or the result.
 */
package com.ixmelia.raldafen.power.provider;

import android.content.Context;

import com.google.android.gms.wearable.DataMap;
import com.raldafen.watch.common.weather.service.util.WeatherUtil;
import com.raldafen.watch.lib.common.Constants;
import com.raldafen.watch.lib.common.HeartRateIntervalsType;
import com.raldafen.watch.lib.common.PreferencesUtil;

/**
 * All the configuration data used for customizing watch display
 */
public class ConfigDataProvider {

    /**
     * Lazily created by getInstance; the class has no fields besides this one, so the instance is
     * only an access point.
     */
    private static ConfigDataProvider instance = null;

    /**
     * The first call creates the instance; later calls return that same object.
     */
    public static ConfigDataProvider getInstance() {
        if(instance==null)
            instance = new ConfigDataProvider();
        return instance;
    }


    /*
    * Collects the stored configuration data into the given map.
    * This will be served to wear
    */
    public DataMap getDataMap(Context context, DataMap config){
        // The eight slot settings are kept as strings and passed on as strings, unparsed; each key
        // has its own default, used when nothing has been saved yet.
        String mPlace1 = PreferencesUtil.getPrefs(context, "power_key_place_1","24");
        String mPlace2 = PreferencesUtil.getPrefs(context, "power_key_place_2","1");
        String mPlace3 = PreferencesUtil.getPrefs(context, "power_key_place_3","17");
        String mPlace4 = PreferencesUtil.getPrefs(context, "power_key_place_4","0");
        String mPlace5 = PreferencesUtil.getPrefs(context, "power_key_place_5","2");
        String mPlace6 = PreferencesUtil.getPrefs(context, "power_key_place_6","16");
        String mPlace7 = PreferencesUtil.getPrefs(context, "power_key_place_7","0");
        String mPlace8 = PreferencesUtil.getPrefs(context, "power_key_place_8","1");
        // The weather goes out under "power_weather_data", the only key written here that is not
        // read from a preference of the same name.
        String mWeatherJsonData = WeatherUtil.getCurrentWeatherDataAsJson(context);
        // Colors are stored as ints, with their defaults taken from Constants; the values are
        // copied as they are, with no range check.
        int interactiveBgColor = PreferencesUtil.getPrefs(context, "power_bg_interactive_color",
            Constants.DEFAULT_BG_INTERACTIVE_COLOR_VALUE);
        int ambientBgColor = PreferencesUtil.getPrefs(context, "power_bg_ambient_color",
            Constants.DEFAULT_BG_AMBIENT_COLOR_VALUE);
        int textColor = PreferencesUtil.getPrefs(context, "power_text_color",
            Constants.DEFAULT_TEXT_COLOR_VALUE);
        int ambientTextColor = PreferencesUtil.getPrefs(context, "power_text_ambient_color",
            Constants.DEFAULT_TEXT_AMBIENT_COLOR_VALUE);
        // Screen time falls back to 5000 when unset.
        int screenTime = PreferencesUtil.getPrefs(context, "power_screen_time",5000);
        boolean is24HourFormatUsed = PreferencesUtil.getPrefs(context, "power_use_24h_format", false);
        boolean isFullAmbientUsed = PreferencesUtil.getPrefs(context, "power_full_ambient", false);
        boolean isAnimationUsed = PreferencesUtil.getPrefs(context, "power_use_animation", false);
        boolean isInteractiveEnabled = PreferencesUtil.getPrefs(context, "power_use_interactive", false);
        // Only tap actions, shortcuts, leading zeros, preset colors and automatic heart rate
        // default to true; every other flag here defaults to false.
        boolean areDiffActionsUsed = PreferencesUtil.getPrefs(context, "power_use_tap", true);
        boolean changedOkToTransparent = PreferencesUtil.getPrefs(context, "power_transparent_peek", false);
        boolean changedOkInCenter = PreferencesUtil.getPrefs(context, "power_ok_center", false);
        boolean isSmallSizeForPeek = PreferencesUtil.getPrefs(context, "power_small_peek_card", false);
        boolean isShortcutsEnabled = PreferencesUtil.getPrefs(context, "power_show_shortcuts", true);
        boolean isPremium = PreferencesUtil.getPrefs(context, "power_premium", false);
        boolean isDateWithLeadingZeros = PreferencesUtil.getPrefs(context, "power_leading_zero", true);
        boolean isColorsAsPresetsEnabled = PreferencesUtil.getPrefs(context, "power_use_preset_colors", true);
        int dateFormat = PreferencesUtil.getPrefs(context, "power_key_date_format", 0);

        // The interval defaults to the interval time of HeartRateIntervalsType.H_4, and the Google
        // Fit interval defaults to a Constants value.
        int heartRateIntervals = PreferencesUtil.getPrefs(context, "power_heart_rate_intervals", HeartRateIntervalsType.H_4.getIntervalTime());
        int googleFitIntervals = PreferencesUtil.getPrefs(context, "power_google_fit_intervals", Constants.KEY_DEFAULT_GOOGLE_FIT_VALUE);
        boolean autoHeartRateEnabled = PreferencesUtil.getPrefs(context, "power_automatic_heart_rate", true);

        boolean isGoogleFitUsed = PreferencesUtil.getPrefs(context, "power_google_fit_logged_in", false);
        String distanceUnit = PreferencesUtil.getPrefs(context, "power_distance_unit_on_gf", "km");

        // Automatic heart rate is sent as true only when the Google Fit logged-in flag is also
        // true. For example, a stored automatic value of true with logged_in false sends false,
        // while logged_in true passes the stored value through unchanged.
        autoHeartRateEnabled = PreferencesUtil.getPrefs(context, "power_google_fit_logged_in", false) ? autoHeartRateEnabled : false;

        // Each outgoing key matches the preference key it was read from, so the receiving side can
        // use the same names; a key already present in the map is overwritten.
        config.putString("power_weather_data", mWeatherJsonData);
        config.putString("power_key_place_1", mPlace1);
        config.putString("power_key_place_2", mPlace2);
        config.putString("power_key_place_3", mPlace3);
        config.putString("power_key_place_4", mPlace4);
        config.putString("power_key_place_5", mPlace5);
        config.putString("power_key_place_6", mPlace6);
        config.putString("power_key_place_7", mPlace7);
        config.putString("power_key_place_8", mPlace8);
        config.putBoolean("power_use_24h_format", is24HourFormatUsed);
        config.putBoolean("power_full_ambient", isFullAmbientUsed);
        config.putInt("power_bg_interactive_color", interactiveBgColor);
        config.putInt("power_bg_ambient_color", ambientBgColor);
        config.putInt("power_text_color", textColor);
        config.putInt("power_text_ambient_color", ambientTextColor);
        config.putInt("power_screen_time", screenTime);
        config.putBoolean("power_use_interactive", isInteractiveEnabled);
        config.putBoolean("power_use_tap", areDiffActionsUsed);
        config.putBoolean("power_ok_center", changedOkInCenter);
        config.putBoolean("power_transparent_peek", changedOkToTransparent);
        config.putBoolean("power_small_peek_card", isSmallSizeForPeek);
        config.putBoolean("power_leading_zero", isDateWithLeadingZeros);
        config.putInt("power_key_date_format", dateFormat);
        config.putBoolean("power_automatic_heart_rate", autoHeartRateEnabled);
        config.putBoolean("power_use_preset_colors", isColorsAsPresetsEnabled);
        config.putInt("power_heart_rate_intervals", heartRateIntervals);
        config.putInt("power_google_fit_intervals", googleFitIntervals);
        config.putBoolean("power_google_fit_logged_in", isGoogleFitUsed);
        config.putString("power_distance_unit_on_gf", distanceUnit);
        config.putBoolean("power_premium", isPremium);
        config.putBoolean("power_show_shortcuts", isShortcutsEnabled);
        config.putBoolean("power_use_animation", isAnimationUsed);

        // This is the same object that was passed in, so callers such as storeDataMap can ignore
        // the return value.
        return config;
    }

}
