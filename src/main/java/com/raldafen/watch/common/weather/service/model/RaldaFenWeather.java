package com.raldafen.watch.common.weather.service.model;

import java.util.List;

/**
 * A provider's answer, turned into one shape whatever the provider: the city the provider names,
 * the current temperature, the current conditions and the forecasts.
 */
public class RaldaFenWeather {

    /**
     * Conditions the watch has an icon for. The ordinal is the key into R.array.weatherIconIds,
     * so that array lists one icon per constant, in this order; 0 is also the watch's fallback.
     * Providers map their own codes to the day constants; getWeatherType picks the night ones.
     */
    public enum WeatherType {
        UNKNOWN,
        CLEAR_DAY,
        CLEAR_NIGHT,
        PARTLY_CLOUDY_DAY,
        PARTLY_CLOUDY_NIGHT,
        CLOUDY,
        FOG,
        RAIN,
        SLEET,
        SNOW,
        THUNDER
    }

    private String cityName;
    private float tempC;
    private WeatherType symbol;
    private List<DayForecast> dayForecasts;
    private List<DayForecast> hourForecasts;

    public RaldaFenWeather(String cityName, float tempC, WeatherType symbol,
                           List<DayForecast> dayForecasts, List<DayForecast> hourForecasts) {
        this.cityName = cityName;
        this.tempC = tempC;
        this.symbol = symbol;
        this.dayForecasts = dayForecasts;
        this.hourForecasts = hourForecasts;
    }

    public String getCityName() {
        return cityName;
    }

    public float getTempC() {
        return tempC;
    }

    public float getTempF() {
        return 32 + 1.8f * tempC;
    }

    public WeatherType getSymbol() {
        return symbol;
    }

    /**
     * Clear and partly cloudy skies get their night icons outside day time; every other
     * condition looks the same by day and by night.
     */
    public WeatherType getWeatherType(WeatherType symbol, boolean isDayTime) {
        if (!isDayTime && symbol == WeatherType.CLEAR_DAY) {
            return WeatherType.CLEAR_NIGHT;
        }
        if (!isDayTime && symbol == WeatherType.PARTLY_CLOUDY_DAY) {
            return WeatherType.PARTLY_CLOUDY_NIGHT;
        }
        return symbol;
    }

    public List<DayForecast> getDayForecasts() {
        return dayForecasts;
    }

    public List<DayForecast> getHourForecasts() {
        return hourForecasts;
    }
}
