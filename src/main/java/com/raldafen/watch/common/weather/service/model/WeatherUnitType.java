package com.raldafen.watch.common.weather.service.model;

/**
 * Temperature unit chosen on the phone. The code is stored under "power_weather_unit" and shown
 * after the degree sign on the watch, e.g. "21°C".
 */
public enum WeatherUnitType {
    CELSIUS("C"),
    FAHRENHEIT("F");

    private String code;

    WeatherUnitType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
