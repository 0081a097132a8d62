package com.raldafen.watch.common.weather.service.provider;

import android.location.Location;
import android.util.Log;
import android.util.Xml;

import com.raldafen.watch.common.weather.service.model.RaldaFenWeather;
import com.raldafen.watch.common.weather.service.model.RaldaFenWeather.WeatherType;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Weather from YR (the Norwegian Meteorological Institute and NRK): its forecast.xml for the
 * location's coordinates. The answer names the place and lists the coming six-hour periods
 * (from, to, period 0 to 3), each with a YR symbol number and a temperature; the first period is
 * the current weather.
 */
public class YRWeatherProvider {
    private static final String TAG = "YRWeatherProvider";
    private static final String FORECAST_URL = "http://www.yr.no/place/forecast.xml";

    /**
     * Fetches and reads the forecast; throws when YR cannot be reached or its answer cannot be
     * read, so the caller keeps the weather it has.
     */
    public RaldaFenWeather getCurrentWeather(Location location)
            throws IOException, XmlPullParserException, ParseException {
        HttpUrl url = HttpUrl.parse(FORECAST_URL).newBuilder()
                .addQueryParameter("lat", String.valueOf(location.getLatitude()))
                .addQueryParameter("lon", String.valueOf(location.getLongitude()))
                .build();
        Log.d(TAG, "Requesting " + url);
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("YR answered " + response.code());
        }
        return parseForecast(response.body().string());
    }

    private RaldaFenWeather parseForecast(String xml)
            throws IOException, XmlPullParserException, ParseException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        ForecastSteps steps = new ForecastSteps();
        String cityName = null;
        String from = null;
        String period = null;
        WeatherType type = WeatherType.UNKNOWN;
        Float tempC = null;

        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                // weatherdata/location/name is the place; weatherdata/forecast/tabular/time the periods
                if ("name".equals(tag) && parser.getDepth() == 3) {
                    cityName = parser.nextText();
                } else if ("time".equals(tag)) {
                    from = parser.getAttributeValue(null, "from");
                    period = parser.getAttributeValue(null, "period");
                    type = WeatherType.UNKNOWN;
                    tempC = null;
                } else if ("symbol".equals(tag) && from != null) {
                    type = toWeatherType(Integer.parseInt(parser.getAttributeValue(null, "number")));
                } else if ("temperature".equals(tag) && from != null) {
                    // YR gives Celsius only
                    tempC = Float.parseFloat(parser.getAttributeValue(null, "value"));
                }
            } else if (event == XmlPullParser.END_TAG && "time".equals(parser.getName())) {
                if (tempC == null) {
                    throw new IOException("YR period without temperature: " + from);
                }
                // period 2 is 12:00 to 18:00, the one that stands for its day
                steps.add(from.substring(0, 10), "2".equals(period), timeFormat.parse(from).getTime(),
                        tempC, tempC, type);
                from = null;
            }
        }
        if (steps.isEmpty()) {
            throw new IOException("YR forecast without periods");
        }
        return new RaldaFenWeather(cityName, steps.get(0).max, WeatherType.values()[steps.get(0).symbolIcon],
                steps.getDaysAfter(steps.getDate(0)), steps.getSteps());
    }

    /**
     * YR's symbol numbers: 1 clear sky, 2 fair, 3 partly cloudy, 4 cloudy, 15 fog, and the
     * (light, heavy) showers, rain, sleet and snow, with or without thunder.
     */
    private static WeatherType toWeatherType(int number) {
        switch (number) {
            case 1:
                return WeatherType.CLEAR_DAY;
            case 2:
            case 3:
                return WeatherType.PARTLY_CLOUDY_DAY;
            case 4:
                return WeatherType.CLOUDY;
            case 15:
                return WeatherType.FOG;
            case 5:
            case 9:
            case 10:
            case 40:
            case 41:
            case 46:
                return WeatherType.RAIN;
            case 7:
            case 12:
            case 42:
            case 43:
            case 47:
            case 48:
                return WeatherType.SLEET;
            case 8:
            case 13:
            case 44:
            case 45:
            case 49:
            case 50:
                return WeatherType.SNOW;
            case 6:
            case 11:
            case 14:
                return WeatherType.THUNDER;
            default:
                return number >= 20 && number <= 34 ? WeatherType.THUNDER : WeatherType.UNKNOWN;
        }
    }
}
