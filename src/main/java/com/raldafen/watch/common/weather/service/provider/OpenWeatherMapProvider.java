package com.raldafen.watch.common.weather.service.provider;

import android.location.Location;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldafen.watch.common.weather.service.model.RaldaFenWeather;
import com.raldafen.watch.common.weather.service.model.RaldaFenWeather.WeatherType;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Weather from OpenWeatherMap: the current weather (/data/2.5/weather) and the five-day forecast
 * in three-hour steps (/data/2.5/forecast), both JSON, asked for in metric units (Celsius).
 */
public class OpenWeatherMapProvider {
    private static final String TAG = "OpenWeatherMapProvider";
    private static final String WEATHER_URL = "http://api.openweathermap.org/data/2.5/weather";
    private static final String FORECAST_URL = "http://api.openweathermap.org/data/2.5/forecast";

    /**
     * Fetches and reads both answers; throws when OpenWeatherMap cannot be reached or an answer
     * cannot be read, so the caller keeps the weather it has.
     */
    public static RaldaFenWeather getCurrentWeather(Location location) throws IOException, ParseException {
        JsonObject current = fetch(WEATHER_URL, location);
        JsonObject forecast = fetch(FORECAST_URL, location);

        // dt is in seconds (UTC), dt_txt is the same moment as "yyyy-MM-dd HH:mm:ss" in UTC
        SimpleDateFormat utcDay = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        utcDay.setTimeZone(TimeZone.getTimeZone("UTC"));
        String today = utcDay.format(new Date(current.get("dt").getAsLong() * 1000));

        ForecastSteps steps = new ForecastSteps();
        for (JsonElement element : forecast.getAsJsonArray("list")) {
            JsonObject step = element.getAsJsonObject();
            String dtTxt = step.get("dt_txt").getAsString();
            JsonObject main = step.getAsJsonObject("main");
            steps.add(dtTxt.substring(0, 10), dtTxt.startsWith("12:", 11), step.get("dt").getAsLong() * 1000,
                    main.get("temp_min").getAsFloat(), main.get("temp_max").getAsFloat(), toWeatherType(step));
        }

        return new RaldaFenWeather(current.get("name").getAsString(),
                current.getAsJsonObject("main").get("temp").getAsFloat(),
                toWeatherType(current), steps.getDaysAfter(today), steps.getSteps());
    }

    private static JsonObject fetch(String baseUrl, Location location) throws IOException {
        HttpUrl url = HttpUrl.parse(baseUrl).newBuilder()
                .addQueryParameter("lat", String.valueOf(location.getLatitude()))
                .addQueryParameter("lon", String.valueOf(location.getLongitude()))
                .addQueryParameter("units", "metric")
                .build();
        Log.d(TAG, "Requesting " + url);
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("OpenWeatherMap answered " + response.code());
        }
        return JsonParser.parseString(response.body().string()).getAsJsonObject();
    }

    /**
     * OpenWeatherMap's condition id of the first "weather" entry: 2xx thunderstorm, 3xx drizzle,
     * 5xx rain (511 freezing rain), 6xx snow (611 to 616 sleet), 7xx mist and fog, 800 clear,
     * 801 and 802 few and scattered clouds, 803 and 804 broken and overcast clouds.
     */
    private static WeatherType toWeatherType(JsonObject answer) {
        int id = answer.getAsJsonArray("weather").get(0).getAsJsonObject().get("id").getAsInt();
        if (id >= 200 && id < 300) {
            return WeatherType.THUNDER;
        } else if (id == 511 || (id >= 611 && id <= 616)) {
            return WeatherType.SLEET;
        } else if (id >= 300 && id < 600) {
            return WeatherType.RAIN;
        } else if (id >= 600 && id < 700) {
            return WeatherType.SNOW;
        } else if (id >= 700 && id < 800) {
            return WeatherType.FOG;
        } else if (id == 800) {
            return WeatherType.CLEAR_DAY;
        } else if (id == 801 || id == 802) {
            return WeatherType.PARTLY_CLOUDY_DAY;
        } else if (id == 803 || id == 804) {
            return WeatherType.CLOUDY;
        }
        return WeatherType.UNKNOWN;
    }
}
