/*
 * Describes a screen by its width, height and roundness, plus modX and modY scale factors that
 * start at 1 and a map from keys to translate offsets. The constructor and setPositions store the
 * map by reference. Models built from the same map therefore share it, and a put made through one
 * is seen by all of them.
 */
package com.ixmelia.raldafen.power.common;

import java.util.HashMap;
import java.util.Map;

public class WatchModel {
    private float width;
    private float height;
    private boolean round;
    private float modX = 1;
    private float modY = 1;
    /**
     * The constructor replaces this HashMap with its argument, which may be null.
     */
    private Map<String,TranslatePosition> positions = new HashMap<>();

    public WatchModel(float width, float height, boolean round, Map<String,TranslatePosition> positions) {
        this.width = width;
        this.height = height;
        this.round = round;
        this.positions = positions;
    }

    public Map<String,TranslatePosition> getPositions() {
        return positions;
    }

    public void setPositions(Map<String,TranslatePosition> positions) {
        this.positions = positions;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean isRound() {
        return round;
    }

    /**
     * Compares only height, roundness and width, using float ==. modX, modY and positions are
     * ignored, so two models that differ only in offsets or scale are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WatchModel)) return false;

        WatchModel that = (WatchModel) o;

        if (height != that.height) return false;
        if (round != that.round) return false;
        return width == that.width;
    }

    @Override
    public String toString() {
        return "WatchModel{" +
                "width=" + width +
                ", height=" + height +
                ", round=" + round +
                ", modX=" + modX +
                ", modY=" + modY +
                ", positions=" + positions +
                '}';
    }

    public float getModX() {
        return modX;
    }

    public void setModX(float modX) {
        this.modX = modX;
    }

    public float getModY() {
        return modY;
    }

    public void setModY(float modY) {
        this.modY = modY;
    }
}
