package com.ixmelia.raldafen.power.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.raldafen.watch.lib.common.PreferencesUtil;

import java.util.Calendar;

public class StepCounterManager implements SensorEventListener {

    private static final String TAG = "StepCounterManager";
    private Sensor mSensor;
    private SensorManager mSensorManager;
    private CountStepListener mCountStepListener;
    private Context mContext;
    private float stepCount = 0;
    private Calendar mLastUpdateTime;
    private Calendar mUpdateTime;

    public StepCounterManager(Context context, CountStepListener listener) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        mCountStepListener = listener;
        mContext = context;
        mLastUpdateTime = Calendar.getInstance();
        mUpdateTime = Calendar.getInstance();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        calculateDailySteps(event.values[0]);
        mCountStepListener.storeStepCounts(stepCount);
        Log.d(TAG, "sensor event: " + event.accuracy + " = " + stepCount);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(TAG, "accuracy changed: " + accuracy);
    }

    /**
     * The step-counter sensor reports a running total, so each event is turned into a daily count
     * before it reaches the listener.
     */
    public void onConnect() {
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void onDisconnect() {
        // Removes this listener from every sensor it was registered on.
        mSensorManager.unregisterListener(this);
    }

    public float getStepCount() {
        // Checks the stored day here too, so a new day reads as zero before any sensor event
        // arrives.
        mLastUpdateTime.setTimeInMillis(PreferencesUtil.getLastStepCountTime(mContext));
        mUpdateTime.setTimeInMillis(System.currentTimeMillis());
        if (!isSameDay(mLastUpdateTime, mUpdateTime)) {
            resetStepCounter();
        }
        return stepCount;
    }

    public void resetStepCounter() {
        stepCount = 0;
        PreferencesUtil.storeLastStepCountTime(
                mContext, System.currentTimeMillis());
        PreferencesUtil.storeLastStepCounts(mContext, stepCount);
    }

    /**
     * The daily count is the stored daily count plus the rise in the sensor total since the last
     * event. For example, stored daily 120, stored total 5000, and sensorTotal 5030 give 150.
     */
    private void calculateDailySteps(float sensorTotal) {
        mLastUpdateTime.setTimeInMillis(PreferencesUtil.getLastStepCountTime(mContext));
        mUpdateTime.setTimeInMillis(System.currentTimeMillis());
        // if same day, calculate the difference and add it to the steps calculated already
        if (isSameDay(mLastUpdateTime, mUpdateTime)) {
            float prevStepValue = PreferencesUtil.getLastStepCounts(mContext);
            float prevTotalStepValue = PreferencesUtil.getLastTotalStepCounts(mContext);
            // if the sensor total went back (e.g. after a reboot), it counts again from zero, so
            // the whole total adds to today's steps
            if (sensorTotal < prevTotalStepValue) {
                prevTotalStepValue = 0;
            }
            // A zero stored count starts the day at one step. The total stored below becomes the
            // baseline for the next difference.
            if (prevStepValue == 0) {
                stepCount = 1;
            } else {
                stepCount = prevStepValue + (sensorTotal - prevTotalStepValue);
            }
        } else {
            // if new day, reset the counter
            resetStepCounter();
        }
        // Saved after every event, so each difference is measured from the previous event's total.
        PreferencesUtil.storeLastStepCountTime(
                mContext, System.currentTimeMillis());
        PreferencesUtil.storeLastStepCounts(mContext, stepCount);
        PreferencesUtil.storeLastTotalStepCounts(mContext, sensorTotal);
    }

    /**
     * Compares year and day-of-year in the calendars' time zone, so the day changes at local
     * midnight.
     */
    private boolean isSameDay(Calendar mLastUpdateTime, Calendar mUpdateTime) {
        return mLastUpdateTime.get(Calendar.YEAR) == mUpdateTime.get(Calendar.YEAR) &&
                mLastUpdateTime.get(Calendar.DAY_OF_YEAR) == mUpdateTime.get(Calendar.DAY_OF_YEAR);
    }
}
