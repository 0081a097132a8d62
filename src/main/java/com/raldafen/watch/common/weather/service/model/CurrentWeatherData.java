package com.raldafen.watch.common.weather.service.model;

import java.util.List;

/**
 * The weather as stored on the phone and sent to the watch as JSON (plain fields, default Gson).
 * Both current temperatures are kept so that a change of unit only has to rewrite {@link #unit}.
 */
public class CurrentWeatherData {
    public float tempC;
    public float tempF;
    /**
     * A {@link WeatherUnitType} code, "C" or "F".
     */
    public String unit;
    /**
     * Ordinal of a {@link RaldaFenWeather.WeatherType}, the key into the watch's weather icons.
     */
    public int symbol;
    public String city;
    /**
     * The coming days, starting with tomorrow.
     */
    public List<DayForecast> dayForecasts;
    public List<DayForecast> hourForecasts;

    public CurrentWeatherData(float tempC, float tempF, String unit, int symbol, String city,
                              List<DayForecast> dayForecasts, List<DayForecast> hourForecasts) {
        this.tempC = tempC;
        this.tempF = tempF;
        this.unit = unit;
        this.symbol = symbol;
        this.city = city;
        this.dayForecasts = dayForecasts;
        this.hourForecasts = hourForecasts;
    }

    /**
     * The current temperature in the stored unit: Fahrenheit for the Fahrenheit code, Celsius
     * otherwise.
     */
    public float getCurrentTemp() {
        if (WeatherUnitType.FAHRENHEIT.getCode().equals(unit)) {
            return tempF;
        }
        return tempC;
    }

    public String getUnit() {
        return unit;
    }

    @Override
    public String toString() {
        return "CurrentWeatherData{" + tempC + "C/" + tempF + "F, unit " + unit + ", symbol " + symbol
                + ", city " + city + ", days " + dayForecasts + "}";
    }
}
