package com.raldafen.watch.common.weather.service.provider;

import com.raldafen.watch.common.weather.service.model.DayForecast;
import com.raldafen.watch.common.weather.service.model.RaldaFenWeather;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The time steps of a provider's forecast (YR's periods, OpenWeatherMap's three-hour steps) in
 * the order the provider gives them, folded into days for the watch.
 */
class ForecastSteps {
    private final List<String> dates = new ArrayList<>();
    private final List<Boolean> middays = new ArrayList<>();
    private final List<DayForecast> steps = new ArrayList<>();

    /**
     * @param date    the step's day as "yyyy-MM-dd"
     * @param midday  whether the step covers noon; its symbol then stands for the whole day
     */
    void add(String date, boolean midday, long timestamp, float minC, float maxC,
             RaldaFenWeather.WeatherType type) {
        dates.add(date);
        middays.add(midday);
        steps.add(new DayForecast(timestamp, minC, maxC, type.ordinal()));
    }

    boolean isEmpty() {
        return steps.isEmpty();
    }

    DayForecast get(int index) {
        return steps.get(index);
    }

    String getDate(int index) {
        return dates.get(index);
    }

    List<DayForecast> getSteps() {
        return steps;
    }

    /**
     * The days after today: the lowest and highest temperature of the day's steps and the symbol
     * of its midday step (of its first step when none covers noon).
     */
    List<DayForecast> getDaysAfter(String today) throws ParseException {
        List<DayForecast> days = new ArrayList<>();
        DayForecast day = null;
        String dayDate = null;
        for (int i = 0; i < steps.size(); i++) {
            String date = dates.get(i);
            if (date.compareTo(today) <= 0) {
                continue;
            }
            DayForecast step = steps.get(i);
            if (!date.equals(dayDate)) {
                dayDate = date;
                day = new DayForecast(noonOf(date), step.min, step.max, step.symbolIcon);
                days.add(day);
            } else {
                day.min = Math.min(day.min, step.min);
                day.max = Math.max(day.max, step.max);
            }
            if (middays.get(i)) {
                day.symbolIcon = step.symbolIcon;
            }
        }
        return days;
    }

    /**
     * Noon of a "yyyy-MM-dd" day in the phone's time zone, so the watch names the right weekday.
     */
    static long noonOf(String date) throws ParseException {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dayFormat.parse(date).getTime() + TimeUnit.HOURS.toMillis(12);
    }
}
