/*
 * Static helpers round temperatures for display and move the current weather snapshot between
 * ComplexPreferences storage, Gson JSON strings and CurrentWeatherData objects. The store, read
 * and read-as-JSON methods all use the single KEY_WEATHER_DATA entry, so what
 * storeCurrentWeatherData writes is what the getters return.
 */
package com.raldafen.watch.common.weather.service.util;

import static com.raldafen.watch.lib.common.Constants.KEY_WEATHER_DATA;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.raldafen.watch.common.weather.service.model.CurrentWeatherData;
import com.raldafen.watch.common.weather.service.model.WeatherUnitType;
import com.raldafen.watch.lib.common.ComplexPreferences;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class WeatherUtil {
    private final static String TAG = "WeatherUtil";

    /**
     * Treats temp as Celsius. For the Fahrenheit code it converts with 32 + 1.8 * temp, then
     * rounds half up to a whole degree: 20.0 with Fahrenheit gives 68, and 21.5 with Celsius gives
     * 22. With Celsius, -0.5 gives -1, because HALF_UP rounds away from zero. unitType must equal
     * one of the two codes, since bd is only assigned in those branches.
     */
    public static int getRoundTemp(final String unitType, double temp){
        BigDecimal bd = null;
        if(WeatherUnitType.CELSIUS.getCode().equals(unitType)){
            bd = new BigDecimal(temp);
        }
        if(WeatherUnitType.FAHRENHEIT.getCode().equals(unitType)){
            bd = new BigDecimal((32 + (1.8 * temp)));
        }
        bd = bd.setScale(0, RoundingMode.HALF_UP);
        return bd.intValue();
    }

    public static CurrentWeatherData getCurrentWeatherData(final Context mContext){
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(mContext);
        CurrentWeatherData resultObject = complexPreferences.getObject(KEY_WEATHER_DATA, CurrentWeatherData.class);
        Log.d(TAG, "Get current weather data: " + resultObject);
        return resultObject;
    }

    /**
     * Returns an empty string rather than null when the stored object comes back null, so callers
     * can test isEmpty().
     */
    public static String getCurrentWeatherDataAsJson(final Context mContext){
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(mContext);
        CurrentWeatherData resultObject = complexPreferences.getObject(KEY_WEATHER_DATA, CurrentWeatherData.class);
        String currentWeatherDataJson = "";
        if(resultObject != null){
            Gson gson = new Gson();
            currentWeatherDataJson = gson.toJson(resultObject);
            Log.d(TAG, "Get current weather data as json : " + currentWeatherDataJson);
        }
        return currentWeatherDataJson;
    }

    public static String getConvertedCurrentWeatherDataAsJson(final Context mContext, final CurrentWeatherData resultObject){
        Gson gson = new Gson();
        String currentWeatherDataJson = gson.toJson(resultObject);
        Log.d(TAG, "Get current weather data as json : " + currentWeatherDataJson);
        return currentWeatherDataJson;
    }

    /**
     * Reverses getConvertedCurrentWeatherDataAsJson: a string produced there parses back into a
     * CurrentWeatherData through Gson's field mapping.
     */
    public static CurrentWeatherData convertJsonToCurrentWeatherData(final Context mContext, final String resultObjectJson){
        Gson gson = new Gson();
        CurrentWeatherData currentWeatherData = gson.fromJson(resultObjectJson, CurrentWeatherData.class);
        Log.d(TAG, "Get current weather data from json : " + resultObjectJson);
        return currentWeatherData;
    }

    /**
     * Replaces the snapshot that the getters above read under KEY_WEATHER_DATA; putObject is
     * followed by commit on the same ComplexPreferences instance.
     */
    public static void storeCurrentWeatherData(final Context mContext, CurrentWeatherData currentWeatherData)
    {
        ComplexPreferences pref = ComplexPreferences.getComplexPreferences(mContext);
        Log.d(TAG, "Storing weather data: " + currentWeatherData);
        pref.putObject(KEY_WEATHER_DATA,currentWeatherData);
        pref.commit();
    }
}
