/*
 * Builds a YQL query that turns the location's coordinates into a place and asks for that place's
 * forecast in Celsius, sends it with OkHttp and reads the JSON answer with Gson. getCurrentWeather
 * walks down to query.results.channel. Temperatures pass through toCelsius when the units say
 * Fahrenheit, and condition codes are mapped to a WeatherType by toWeatherType. Forecast days
 * dated after the current condition become DayForecast entries, and the hourly list passed on is
 * left empty.
 */
package com.raldafen.watch.common.weather.service.provider;

import android.location.Location;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldafen.watch.common.weather.service.model.DayForecast;
import com.raldafen.watch.common.weather.service.model.RaldaFenWeather;
import com.raldafen.watch.common.weather.service.model.RaldaFenWeather.WeatherType;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Weather from Yahoo: a YQL query of weather.forecast for the place at the location's
 * coordinates, in Celsius (u='c'), answered as JSON. The channel names the city and holds the
 * current condition and a forecast by day; Yahoo gives no hourly forecast.
 */
public class YahooWeatherProvider {
    private static final String TAG = "YahooWeatherProvider";
    private static final String YQL_URL = "http://query.yahooapis.com/v1/public/yql";

    /**
     * Fetches and reads the forecast; throws when Yahoo cannot be reached or its answer cannot be
     * read, so the caller keeps the weather it has.
     */
    public static RaldaFenWeather getCurrentWeather(Location location) throws IOException, ParseException {
        // The inner select resolves the coordinates, written as "(lat,lon)" text, to a woeid. The
        // outer select looks up weather.forecast for that woeid.
        String yql = "select * from weather.forecast where woeid in (select woeid from geo.places(1) where text=\"("
                + location.getLatitude() + "," + location.getLongitude() + ")\") and u='c'";
        // addQueryParameter percent-encodes the quotes, spaces and brackets of the query.
        HttpUrl url = HttpUrl.parse(YQL_URL).newBuilder()
                .addQueryParameter("q", yql)
                .addQueryParameter("format", "json")
                .build();
        Log.d(TAG, "Requesting " + url);
        // execute blocks the calling thread until the answer arrives. A fresh client is built on
        // each call.
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        if (!response.isSuccessful()) {
            // The body is closed before throwing so the connection is released.
            response.body().close();
            throw new IOException("Yahoo answered " + response.code());
        }
        // The chain expects the nesting query, then results, then channel in the answer.
        JsonObject channel = JsonParser.parseString(response.body().string()).getAsJsonObject()
                .getAsJsonObject("query").getAsJsonObject("results").getAsJsonObject("channel");

        // Only "F" counts as Fahrenheit; any other unit is taken as already Celsius.
        boolean fahrenheit = "F".equals(channel.getAsJsonObject("units").get("temperature").getAsString());
        JsonObject item = channel.getAsJsonObject("item");
        JsonObject condition = item.getAsJsonObject("condition");
        // the condition's date, e.g. "Mon, 03 Jun 2024 12:00 PM CEST", names today
        Date today = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).parse(condition.get("date").getAsString());

        // Forecast dates carry no weekday. parse reads from the start of the text and ignores
        // anything after the year.
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        List<DayForecast> days = new ArrayList<>();
        for (JsonElement element : item.getAsJsonArray("forecast")) {
            JsonObject day = element.getAsJsonObject();
            Date date = dayFormat.parse(day.get("date").getAsString());
            // today is midnight of the condition's day, so the forecast entry for that same day is
            // equal rather than after and is skipped. For example, with the condition on 03 Jun,
            // the "03 Jun 2024" entry is dropped and "04 Jun 2024" is kept.
            if (date.after(today)) {
                // Each day's time is its midnight plus 43,200,000 ms, which is noon. Low comes
                // before high, and the type is stored by ordinal.
                days.add(new DayForecast(date.getTime() + TimeUnit.HOURS.toMillis(12),
                        toCelsius(day.get("low").getAsFloat(), fahrenheit),
                        toCelsius(day.get("high").getAsFloat(), fahrenheit),
                        toWeatherType(day.get("code").getAsInt()).ordinal()));
            }
        }

        // The last argument is an empty list because Yahoo gives no hourly forecast.
        return new RaldaFenWeather(channel.getAsJsonObject("location").get("city").getAsString(),
                toCelsius(condition.get("temp").getAsFloat(), fahrenheit),
                toWeatherType(condition.get("code").getAsInt()), days, new ArrayList<DayForecast>());
    }

    private static float toCelsius(float temp, boolean fahrenheit) {
        // For example, 50°F gives (50 - 32) / 1.8 = 10°C.
        return fahrenheit ? (temp - 32) / 1.8f : temp;
    }

    /**
     * Yahoo's condition codes 0 to 47 (3200: not available).
     */
    private static WeatherType toWeatherType(int code) {
        // Codes without a case, including 3200, fall to UNKNOWN.
        switch (code) {
            case 0: case 1: case 2: case 3: case 4: case 37: case 38: case 39: case 45: case 47:
                return WeatherType.THUNDER;
            case 5: case 6: case 7: case 8: case 10: case 17: case 18: case 35:
                return WeatherType.SLEET;
            case 9: case 11: case 12: case 40:
                return WeatherType.RAIN;
            case 13: case 14: case 15: case 16: case 41: case 42: case 43: case 46:
                return WeatherType.SNOW;
            case 19: case 20: case 21: case 22:
                return WeatherType.FOG;
            case 23: case 24: case 25: case 26: case 27: case 28:
                return WeatherType.CLOUDY;
            case 29: case 30: case 44:
                return WeatherType.PARTLY_CLOUDY_DAY;
            case 31: case 32: case 33: case 34: case 36:
                return WeatherType.CLEAR_DAY;
            default:
                return WeatherType.UNKNOWN;
        }
    }
}
