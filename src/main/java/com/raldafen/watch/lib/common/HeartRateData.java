package com.raldafen.watch.lib.common;

/**
 * Average heart rate (BPM) of one day. The "Avarage" spelling is the one HeartRateComponent calls.
 */
public class HeartRateData {
    private float heartRateAvarage;

    public HeartRateData(float heartRateAvarage) {
        this.heartRateAvarage = heartRateAvarage;
    }

    public float getHeartRateAvarage() {
        return heartRateAvarage;
    }

    @Override
    public String toString() {
        return "HeartRateData{" +
                "heartRateAvarage=" + heartRateAvarage +
                '}';
    }
}
