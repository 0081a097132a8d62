package com.ixmelia.raldafen.power.fit;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.raldafen.watch.lib.common.ActivitiesData;
import com.raldafen.watch.lib.common.CaloriesData;
import com.raldafen.watch.lib.common.DailyFitnessDataSummary;
import com.raldafen.watch.lib.common.DistanceData;
import com.raldafen.watch.lib.common.HeartRateData;
import com.raldafen.watch.lib.common.StepHistory;
import com.raldafen.watch.lib.common.TotalDataSummary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google Fit history (steps, distance, calories, heart rate and activity segments) of a
 * connected Client and totals it per day and per period. The reads block, so call it off the main
 * thread. A failed read is shown on the display and gives null.
 */
public class History {

    /** Days in the daily summaries: the given day and the six before it. */
    private static final int DAYS = 7;

    private final GoogleApiClient client;
    private final Display display;

    public History(GoogleApiClient client, Display display) {
        this.client = client;
        this.display = display;
    }

    /**
     * One summary per day for the last DAYS days up to the day of the given date, oldest first.
     */
    public List<DailyFitnessDataSummary> getDailySummuriesByDays(Date date) {
        Calendar day = startOfDay(date);
        day.add(Calendar.DAY_OF_MONTH, 1 - DAYS);
        List<DailyFitnessDataSummary> summaries = new ArrayList<>();
        for (int i = 0; i < DAYS; i++) {
            long start = day.getTimeInMillis();
            day.add(Calendar.DAY_OF_MONTH, 1);
            DailyFitnessDataSummary summary = readSummary(start, day.getTimeInMillis());
            if (summary == null) {
                return null;
            }
            summaries.add(summary);
        }
        return summaries;
    }

    /**
     * Totals from the first day of the date's month to the end of its day.
     */
    public TotalDataSummary getTotalMonthData(Date date) {
        Calendar start = startOfDay(date);
        start.set(Calendar.DAY_OF_MONTH, 1);
        return getTotalData(start, date);
    }

    /**
     * Totals from the first day of the date's week to the end of its day.
     */
    public TotalDataSummary getTotalWeekData(Date date) {
        Calendar start = startOfDay(date);
        while (start.get(Calendar.DAY_OF_WEEK) != start.getFirstDayOfWeek()) {
            start.add(Calendar.DAY_OF_MONTH, -1);
        }
        return getTotalData(start, date);
    }

    /**
     * Totals of the date's day.
     */
    public TotalDataSummary getTotalTodayData(Date date) {
        return getTotalData(startOfDay(date), date);
    }

    private TotalDataSummary getTotalData(Calendar start, Date date) {
        Calendar end = startOfDay(date);
        end.add(Calendar.DAY_OF_MONTH, 1);
        DailyFitnessDataSummary summary = readSummary(start.getTimeInMillis(), end.getTimeInMillis());
        if (summary == null) {
            return null;
        }
        long duration = 0;
        for (ActivitiesData activitiesData : summary.getActivities()) {
            duration += activitiesData.getValue().longValue();
        }
        return new TotalDataSummary(duration,
                summary.hasDistances() ? summary.getDistance().getDistance() : 0,
                summary.hasCalories() ? summary.getCalories().getCalories() : 0,
                summary.hasSteps() ? summary.getSteps().getStepsCount() : 0);
    }

    /**
     * Reads every data type in [start, end) and totals it: steps, distance and calories are
     * summed, heart rate averaged, activity segments summed per activity as milliseconds. A part
     * without data points stays unset.
     */
    private DailyFitnessDataSummary readSummary(long start, long end) {
        DataReadRequest request = new DataReadRequest.Builder()
                .read(DataType.TYPE_STEP_COUNT_DELTA)
                .read(DataType.TYPE_DISTANCE_DELTA)
                .read(DataType.TYPE_CALORIES_EXPENDED)
                .read(DataType.TYPE_HEART_RATE_BPM)
                .read(DataType.TYPE_ACTIVITY_SEGMENT)
                .setTimeRange(start, end, TimeUnit.MILLISECONDS)
                .build();
        DataReadResult result = Fitness.HistoryApi.readData(client, request).await(1, TimeUnit.MINUTES);
        if (!result.getStatus().isSuccess()) {
            display.show("Reading history failed: " + result.getStatus().getStatusCode());
            return null;
        }

        DailyFitnessDataSummary summary = new DailyFitnessDataSummary(start, end);
        List<DataPoint> points = result.getDataSet(DataType.TYPE_STEP_COUNT_DELTA).getDataPoints();
        if (!points.isEmpty()) {
            int steps = 0;
            for (DataPoint point : points) {
                steps += point.getValue(Field.FIELD_STEPS).asInt();
            }
            summary.setSteps(new StepHistory(steps));
        }
        points = result.getDataSet(DataType.TYPE_DISTANCE_DELTA).getDataPoints();
        if (!points.isEmpty()) {
            summary.setDistance(new DistanceData(sum(points, Field.FIELD_DISTANCE)));
        }
        points = result.getDataSet(DataType.TYPE_CALORIES_EXPENDED).getDataPoints();
        if (!points.isEmpty()) {
            summary.setCalories(new CaloriesData(sum(points, Field.FIELD_CALORIES)));
        }
        points = result.getDataSet(DataType.TYPE_HEART_RATE_BPM).getDataPoints();
        if (!points.isEmpty()) {
            summary.setHeartRate(new HeartRateData(sum(points, Field.FIELD_BPM) / points.size()));
        }

        Map<Integer, Long> durations = new LinkedHashMap<>();
        points = result.getDataSet(DataType.TYPE_ACTIVITY_SEGMENT).getDataPoints();
        for (DataPoint point : points) {
            int activity = point.getValue(Field.FIELD_ACTIVITY).asInt();
            long duration = point.getEndTime(TimeUnit.MILLISECONDS) - point.getStartTime(TimeUnit.MILLISECONDS);
            Long total = durations.get(activity);
            durations.put(activity, total == null ? duration : total + duration);
        }
        for (Map.Entry<Integer, Long> entry : durations.entrySet()) {
            summary.addActivity(new ActivitiesData(entry.getKey(), entry.getValue().floatValue()));
        }
        return summary;
    }

    private static float sum(List<DataPoint> points, Field field) {
        float sum = 0;
        for (DataPoint point : points) {
            sum += point.getValue(field).asFloat();
        }
        return sum;
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
