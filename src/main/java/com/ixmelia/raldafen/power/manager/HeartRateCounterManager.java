/*
 * Reads the device's default heart-rate sensor and forwards each positive reading to a
 * HeartRateListener. The constructor looks up the sensor and keeps the listener. register starts
 * event delivery at the normal rate, and unRegister stops it, so the listener is only called
 * between those two calls.
 */
package com.ixmelia.raldafen.power.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class HeartRateCounterManager implements SensorEventListener {

    private static final String TAG = "HRCounterManager";
    private Sensor mSensor;
    private SensorManager mSensorManager;
    private HeartRateListener mHeartRateListener;
    private Context mContext;

    public HeartRateCounterManager(Context context, HeartRateListener listener) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE);
        mHeartRateListener = listener;
        mContext = context;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.d(TAG, "onSensorChanged() called with: event = [" + event + "]");
        final float hr = event.values[0];
        // Readings of zero or below are dropped, so the listener only gets readings above zero.
        if (!(hr <= 0)) {
            mHeartRateListener.storeHeartRates(hr);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(TAG, "accuracy changed: " + accuracy);
    }

    public void register() {
        Log.d(TAG, "register: HeartRateCounterManager");
        mSensorManager.registerListener(this, mSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unRegister() {
        Log.d(TAG, "unRegister: HeartRateCounterManager");
        // Only the heart-rate sensor is unregistered, which leaves any other registration of this
        // listener in place.
        mSensorManager.unregisterListener(this, mSensor);
    }

}
