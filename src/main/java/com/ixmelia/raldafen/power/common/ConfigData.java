/*
 * Holds one watch face's settings together with its latest readings (battery, heart rate, steps,
 * distance, durations, calories, weather) behind the IConfigData interface. Each accessor reads or
 * writes one private field directly, with no validation, conversion, events or locking, so a value
 * reads back exactly as it was last set, including null for object fields. Defaults come from the
 * field initializers, from Constants for the colors and for googleFitIntervals, and from Java
 * defaults (false, 0, null) for the rest. toString renders most of the state into one string.
 */
package com.ixmelia.raldafen.power.common;

import com.raldafen.watch.common.weather.service.model.CurrentWeatherData;
import com.raldafen.watch.lib.common.Constants;
import com.raldafen.watch.lib.common.FitnessDataSummary;
import com.raldafen.watch.lib.common.IConfigData;
import com.raldafen.watch.lib.common.WatchOption;

import java.util.ArrayList;

/**
 * Fields are plain, non-volatile and unsynchronized, so a reader on another thread has no
 * guarantee of seeing a write unless callers synchronize outside this class.
 */
public class ConfigData implements IConfigData {
    private boolean automaticHeartRate;
    /**
     * The eight placeHolderType fields hold digit strings by default. No accessor parses or
     * range-checks them, so any string, including a non-numeric one or null, is stored and
     * returned as is.
     */
    private String placeHolderType1 = "24";
    private String placeHolderType2 = "1";
    private String placeHolderType3 = "17";
    private String placeHolderType4 = "0";
    private String placeHolderType5 = "2";
    private String placeHolderType6 = "16";
    private String placeHolderType7 = "0";
    private String placeHolderType8 = "1";
    /**
     * Colors are kept as ints, with interactive and ambient values held apart for both background
     * and text.
     */
    private int backgroundColor = Constants.DEFAULT_BG_INTERACTIVE_COLOR_VALUE;
    private int backgroundAmbientColor = Constants.DEFAULT_BG_AMBIENT_COLOR_VALUE;
    private int textColor = Constants.DEFAULT_TEXT_COLOR_VALUE;
    private int textColorAmbient = Constants.DEFAULT_TEXT_AMBIENT_COLOR_VALUE;
    private boolean use24hFormat;
    private int batteryLevel;
    private int screenTime;
    private boolean smoothSeconds;
    private boolean fullAmbient;
    private boolean useAnimation;
    private String watchHands = "0";
    /**
     * weatherUnit, timeZoneId and fitnessDataSummary start null, so callers must handle null until
     * the matching setter runs. weatherUnit is not linked to the unit held inside
     * currentWeatherData, and setting one does not update the other.
     */
    private String weatherUnit;
    private int weatherTemp;
    private int weatherIcon;
    private boolean transparentPeek;
    private int dateFormatSpinner;
    private boolean okCenter;
    private boolean smallPeekCard;
    /**
     * useWeather, useTapIndicator, usePresetColors, useHeartRateLocaly, useStepCounterLocaly,
     * showShortcuts and leadingZero start true. useInteractive, locked, isStopWatchRunning,
     * useGoogleFitIntegration and usePremium are set to false explicitly, which matches the Java
     * default.
     */
    private boolean useWeather = true;
    private boolean useInteractive = false;
    private boolean useTapIndicator = true;
    private int colorPreset;
    /**
     * Starts at WatchOption.CLOCK rather than null. setViewOption still accepts null, and
     * getViewOption then returns it.
     */
    private WatchOption viewOption = WatchOption.CLOCK;
    private boolean locked = false;
    private boolean isStopWatchRunning = false;
    private boolean leadingZero = true;
    private String timeZoneId;
    /**
     * The current* fields hold the latest readings pushed in through setters. Nothing here
     * computes, accumulates or resets them, so a reading stays until it is overwritten. Heart
     * rate, distance and calories are floats, steps is an int, and the four durations are longs.
     */
    private float currentHeartRate;
    private int currentSteps;
    private float currentDistance;
    private long currentDuration;
    private float currentCalories;
    private boolean usePresetColors = true;
    private long currentWalkingDuration;
    private long currentBikingDuration;
    private long currentRunningDuration;
    private boolean useGoogleFitIntegration = false;
    /**
     * Defaults to 0, while googleFitIntervals takes its default from Constants. Neither setter
     * rejects zero or negative values.
     */
    private int hearRateIntervals;
    private int googleFitIntervals = Constants.KEY_DEFAULT_GOOGLE_FIT_VALUE;
    private String distanceUnit = "km";
    /**
     * Starts as a non-null CurrentWeatherData built from zeros, "C", an empty string and two new
     * empty lists. As a result getCurrentWeatherData returns non-null until a setter stores null.
     */
    private CurrentWeatherData currentWeatherData = new CurrentWeatherData(0f, 0f, "C", 0, "", new ArrayList<>(), new ArrayList<>());
    private boolean useHeartRateLocaly = true;
    private boolean useStepCounterLocaly = true;
    private boolean usePremium = false;
    private boolean showShortcuts = true;
    /**
     * Starts null, and nothing in this class creates one.
     */
    private FitnessDataSummary fitnessDataSummary;

    @Override
    public int getTextColor() {
        return textColor;
    }

    @Override
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public int getTextColorAmbient() {
        return textColorAmbient;
    }

    @Override
    public void setTextColorAmbient(int textColorAmbient) {
        this.textColorAmbient = textColorAmbient;
    }

    @Override
    public int getColorPreset() {
        return colorPreset;
    }

    /**
     * Stores the id only. The four color fields and usePresetColors keep their values.
     */
    @Override
    public void setColorPreset(int presetId) {
        this.colorPreset = presetId;
    }

    @Override
    public boolean isUse24hFormat() {
        return use24hFormat;
    }

    @Override
    public void setUse24hFormat(boolean use24hFormat) {
        this.use24hFormat = use24hFormat;
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * No range check: any int is kept, including a negative value or one above 100.
     */
    @Override
    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    @Override
    public int getScreenTime() {
        return screenTime;
    }

    @Override
    public void setScreenTime(int screenTime) {
        this.screenTime = screenTime;
    }

    @Override
    public boolean isSmoothSeconds() {
        return smoothSeconds;
    }

    @Override
    public void setSmoothSeconds(boolean smoothSeconds) {
        this.smoothSeconds = smoothSeconds;
    }

    @Override
    public boolean isFullAmbient() {
        return fullAmbient;
    }

    @Override
    public void setFullAmbient(boolean fullAmbient) {
        this.fullAmbient = fullAmbient;
    }

    @Override
    public boolean isUseAnimation() {
        return useAnimation;
    }

    @Override
    public void setUseAnimation(boolean useAnimation) {
        this.useAnimation = useAnimation;
    }

    @Override
    public String getWeatherUnit() {
        return weatherUnit;
    }

    @Override
    public void setWeatherUnit(String weatherUnit) {
        this.weatherUnit = weatherUnit;
    }

    @Override
    public int getWeatherTemp() {
        return weatherTemp;
    }

    @Override
    public void setWeatherTemp(int weatherTemp) {
        this.weatherTemp = weatherTemp;
    }

    @Override
    public int getWeatherIcon() {
        return weatherIcon;
    }

    @Override
    public void setWeatherIcon(int weatherIcon) {
        this.weatherIcon = weatherIcon;
    }

    @Override
    public boolean isTransparentPeek() {
        return transparentPeek;
    }

    @Override
    public void setTransparentPeek(boolean transparentPeek) {
        this.transparentPeek = transparentPeek;
    }

    @Override
    public int getDateFormatSpinner() {
        return dateFormatSpinner;
    }

    @Override
    public void setDateFormatSpinner(int dateFormatSpinner) {
        this.dateFormatSpinner = dateFormatSpinner;
    }

    @Override
    public boolean isOkCenter() {
        return okCenter;
    }

    @Override
    public void setOkCenter(boolean okCenter) {
        this.okCenter = okCenter;
    }

    @Override
    public boolean isSmallPeekCard() {
        return smallPeekCard;
    }

    @Override
    public void setSmallPeekCard(boolean smallPeekCard) {
        this.smallPeekCard = smallPeekCard;
    }

    @Override
    public void setUseWeather(boolean useWeather) {
        this.useWeather = useWeather;
    }

    @Override
    public boolean isUseWeather() {
        return useWeather;
    }

    @Override
    public boolean isUseInteractive() {
        return useInteractive;
    }

    @Override
    public void setUseInteractive(boolean useInteractive) {
        this.useInteractive = useInteractive;
    }

    @Override
    public boolean isUseTapIndicator() {
        return useTapIndicator;
    }

    @Override
    public void setUseTapIndicator(boolean useTapIndicator) {
        this.useTapIndicator = useTapIndicator;
    }

    /**
     * Returns the stored reference itself. If the object allows changes, a change made by one
     * caller is seen by every later reader.
     */
    @Override
    public CurrentWeatherData getCurrentWeatherData() {
        return currentWeatherData;
    }

    /**
     * Keeps the caller's object rather than a copy. It also accepts null, which replaces the
     * initial non-null value.
     */
    @Override
    public void setCurrentWeatherData(CurrentWeatherData currentWeatherData) {
        this.currentWeatherData = currentWeatherData;
    }

    public String getPlaceHolderType1() {
        return placeHolderType1;
    }

    public void setPlaceHolderType1(String placeHolderType1) {
        this.placeHolderType1 = placeHolderType1;
    }

    public String getPlaceHolderType2() {
        return placeHolderType2;
    }

    public void setPlaceHolderType2(String placeHolderType2) {
        this.placeHolderType2 = placeHolderType2;
    }

    public String getPlaceHolderType3() {
        return placeHolderType3;
    }

    public void setPlaceHolderType3(String placeHolderType3) {
        this.placeHolderType3 = placeHolderType3;
    }

    public String getPlaceHolderType4() {
        return placeHolderType4;
    }

    public void setPlaceHolderType4(String placeHolderType4) {
        this.placeHolderType4 = placeHolderType4;
    }

    public String getPlaceHolderType6() {
        return placeHolderType6;
    }

    public void setPlaceHolderType6(String placeHolderType6) {
        this.placeHolderType6 = placeHolderType6;
    }

    public String getPlaceHolderType7() {
        return placeHolderType7;
    }

    public void setPlaceHolderType7(String placeHolderType7) {
        this.placeHolderType7 = placeHolderType7;
    }

    public String getPlaceHolderType8() {
        return placeHolderType8;
    }

    public void setPlaceHolderType8(String placeHolderType8) {
        this.placeHolderType8 = placeHolderType8;
    }

    @Override
    public int getBackgroundAmbientColor() {
        return backgroundAmbientColor;
    }

    @Override
    public void setBackgroundAmbientColor(int backgroundAmbientColor) {
        this.backgroundAmbientColor = backgroundAmbientColor;
    }

    @Override
    public WatchOption getViewOption() {
        return viewOption;
    }

    @Override
    public void setViewOption(WatchOption viewOption) {
        this.viewOption = viewOption;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean isLeadingZero() {
        return leadingZero;
    }

    @Override
    public void setLeadingZero(boolean leadingZero) {
        this.leadingZero = leadingZero;
    }

    @Override
    public String getTimeZoneId() {
        return timeZoneId;
    }

    @Override
    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    @Override
    public String getPlaceHolderType5() {
        return placeHolderType5;
    }

    @Override
    public void setPlaceHolderType5(String placeHolderType5) {
        this.placeHolderType5 = placeHolderType5;
    }

    /**
     * The setter name has an extra "Is", while the getter matches the field name. Only the flag is
     * stored; no timing state is kept here.
     */
    @Override
    public void setIsStopWatchRunning(boolean isStopWatchRunning) {
        this.isStopWatchRunning = isStopWatchRunning;
    }

    @Override
    public boolean isStopWatchRunning() {
        return isStopWatchRunning;
    }

    @Override
    public FitnessDataSummary getFitnessDataSummary() {
        return fitnessDataSummary;
    }

    @Override
    public void setFitnessDataSummary(FitnessDataSummary fitnessDataSummary) {
        this.fitnessDataSummary = fitnessDataSummary;
    }

    @Override
    public float getCurrentHeartRate() {
        return currentHeartRate;
    }

    @Override
    public void setCurrentHeartRate(float currentHeartRate) {
        this.currentHeartRate = currentHeartRate;
    }

    @Override
    public int getCurrentSteps() {
        return currentSteps;
    }

    @Override
    public void setCurrentSteps(int currentSteps) {
        this.currentSteps = currentSteps;
    }

    @Override
    public boolean isAutomaticHeartRate() {
        return automaticHeartRate;
    }

    @Override
    public void setAutomaticHeartRate(boolean currentState) {
        this.automaticHeartRate = currentState;
    }

    /**
     * No unit is stored with the value. distanceUnit is a separate field, and changing it does not
     * convert currentDistance.
     */
    @Override
    public void setCurrentDistance(float currentDistance) {
        this.currentDistance = currentDistance;
    }

    @Override
    public float getCurrentDistance() {
        return currentDistance;
    }

    @Override
    public long getCurrentDuration() {
        return currentDuration;
    }

    /**
     * currentDuration is independent of the walking, biking and running durations. Setting one
     * never updates the others or any total.
     */
    @Override
    public void setCurrentDuration(long currentDuration) {
        this.currentDuration = currentDuration;
    }

    @Override
    public void setCurrentCalories(float currentCalories) {
        this.currentCalories = currentCalories;
    }

    @Override
    public float getCurrentCalories() {
        return currentCalories;
    }

    @Override
    public void setHearRateIntervals(int value) {
        this.hearRateIntervals = value;
    }

    @Override
    public int getHearRateIntervals() {
        return hearRateIntervals;
    }

    @Override
    public boolean isUsePresetColors() {
        return usePresetColors;
    }

    @Override
    public void setUsePresetColors(boolean usePresetColors) {
        this.usePresetColors = usePresetColors;
    }

    @Override
    public long getCurrentWalkingDuration() {
        return currentWalkingDuration;
    }

    @Override
    public void setCurrentWalkingDuration(long currentWalkingDuration) {
        this.currentWalkingDuration = currentWalkingDuration;
    }

    @Override
    public long getCurrentBikingDuration() {
        return currentBikingDuration;
    }

    @Override
    public void setCurrentBikingDuration(long currentBikingDuration) {
        this.currentBikingDuration = currentBikingDuration;
    }

    @Override
    public long getCurrentRunningDuration() {
        return currentRunningDuration;
    }

    @Override
    public void setCurrentRunningDuration(long currentRunningDuration) {
        this.currentRunningDuration = currentRunningDuration;
    }

    @Override
    public int getGoogleFitIntervals() {
        return googleFitIntervals;
    }

    @Override
    public void setGoogleFitIntervals(int googleFitIntervals) {
        this.googleFitIntervals = googleFitIntervals;
    }

    @Override
    public boolean isUseHeartRateLocaly() {
        return useHeartRateLocaly;
    }

    @Override
    public boolean isUseStepCounterLocaly() {
        return useStepCounterLocaly;
    }

    @Override
    public boolean isUseGoogleFitIntegration() {
        return useGoogleFitIntegration;
    }

    @Override
    public void setUseGoogleFitIntegration(boolean useGoogleFitIntegration) {
        this.useGoogleFitIntegration = useGoogleFitIntegration;
    }

    /**
     * The two local flags and useGoogleFitIntegration are independent booleans. This class does
     * not keep them mutually exclusive, so all three may be true at once.
     */
    @Override
    public void setUseHeartRateLocaly(boolean useHeartRateLocaly) {
        this.useHeartRateLocaly = useHeartRateLocaly;
    }

    @Override
    public void setUseStepCounterLocaly(boolean useStepCounterLocaly) {
        this.useStepCounterLocaly = useStepCounterLocaly;
    }

    @Override
    public String getWatchHands() {
        return watchHands;
    }

    /**
     * Any string is kept, with no check that it matches the digit-string form of the "0" default.
     */
    @Override
    public void setWatchHands(String watchHands) {
        this.watchHands = watchHands;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    @Override
    public boolean isUsePremium() {
        return usePremium;
    }

    /**
     * Only sets the flag; no other field here depends on it.
     */
    @Override
    public void setUsePremium(boolean premium) {
        this.usePremium = premium;
    }

    @Override
    public boolean isShowShortcuts() {
        return showShortcuts;
    }

    @Override
    public void setShowShortcuts(boolean showShortcuts) {
        this.showShortcuts = showShortcuts;
    }

    /**
     * Builds the string with + concatenation. String fields are wrapped in single quotes, null
     * fields print as null, and object fields use their own toString. It covers every field except
     * watchHands and distanceUnit, and its order differs from declaration order in places; for
     * example, usePremium follows locked.
     */
    @Override
    public String toString() {
        return "ConfigData{" +
                "automaticHeartRate=" + automaticHeartRate +
                ", placeHolderType1='" + placeHolderType1 + '\'' +
                ", placeHolderType2='" + placeHolderType2 + '\'' +
                ", placeHolderType3='" + placeHolderType3 + '\'' +
                ", placeHolderType4='" + placeHolderType4 + '\'' +
                ", placeHolderType5='" + placeHolderType5 + '\'' +
                ", placeHolderType6='" + placeHolderType6 + '\'' +
                ", placeHolderType7='" + placeHolderType7 + '\'' +
                ", placeHolderType8='" + placeHolderType8 + '\'' +
                ", backgroundColor=" + backgroundColor +
                ", backgroundAmbientColor=" + backgroundAmbientColor +
                ", textColor=" + textColor +
                ", textColorAmbient=" + textColorAmbient +
                ", use24hFormat=" + use24hFormat +
                ", batteryLevel=" + batteryLevel +
                ", screenTime=" + screenTime +
                ", smoothSeconds=" + smoothSeconds +
                ", fullAmbient=" + fullAmbient +
                ", useAnimation=" + useAnimation +
                ", weatherUnit='" + weatherUnit + '\'' +
                ", weatherTemp=" + weatherTemp +
                ", weatherIcon=" + weatherIcon +
                ", transparentPeek=" + transparentPeek +
                ", dateFormatSpinner=" + dateFormatSpinner +
                ", okCenter=" + okCenter +
                ", smallPeekCard=" + smallPeekCard +
                ", useWeather=" + useWeather +
                ", useInteractive=" + useInteractive +
                ", useTapIndicator=" + useTapIndicator +
                ", colorPreset=" + colorPreset +
                ", viewOption=" + viewOption +
                ", locked=" + locked +
                ", usePremium=" + usePremium +
                ", isStopWatchRunning=" + isStopWatchRunning +
                ", leadingZero=" + leadingZero +
                ", timeZoneId='" + timeZoneId + '\'' +
                ", currentHeartRate=" + currentHeartRate +
                ", currentSteps=" + currentSteps +
                ", currentDistance=" + currentDistance +
                ", currentDuration=" + currentDuration +
                ", currentCalories=" + currentCalories +
                ", currentWalkingDuration=" + currentWalkingDuration +
                ", currentRunningDuration=" + currentRunningDuration +
                ", currentBikingDuration=" + currentBikingDuration +
                ", usePresetColors=" + usePresetColors +
                ", useGoogleFitIntegration=" + useGoogleFitIntegration +
                ", hearRateIntervals=" + hearRateIntervals +
                ", googleFitIntervals=" + googleFitIntervals +
                ", currentWeatherData=" + currentWeatherData +
                ", fitnessDataSummary=" + fitnessDataSummary +
                ", useHeartRateLocaly=" + useHeartRateLocaly +
                ", useStepCounterLocaly=" + useStepCounterLocaly +
                ", showShortcuts=" + showShortcuts +
                '}';
    }
}
