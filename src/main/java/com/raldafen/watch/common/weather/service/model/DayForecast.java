package com.raldafen.watch.common.weather.service.model;

/**
 * One forecast period: a whole day in dayForecasts, one provider time step in hourForecasts.
 * Temperatures are always Celsius (the watch converts them with getRoundTemp); symbolIcon is the
 * ordinal of a {@link RaldaFenWeather.WeatherType}, the key into the watch's weather icons.
 */
public class DayForecast {
    /**
     * Milliseconds; for a day, noon of that day in the phone's time zone.
     */
    public long timestamp;
    public float min;
    public float max;
    public int symbolIcon;

    public DayForecast(long timestamp, float min, float max, int symbolIcon) {
        this.timestamp = timestamp;
        this.min = min;
        this.max = max;
        this.symbolIcon = symbolIcon;
    }

    @Override
    public String toString() {
        return "DayForecast{" + timestamp + ", min " + min + ", max " + max + ", symbol " + symbolIcon + "}";
    }
}
