/*
 * Callback that receives a float step count, which StepCounterManager passes on after each sensor
 * event.
 */
package com.ixmelia.raldafen.power.manager;

public interface CountStepListener {
    void storeStepCounts(float stepCount);
}
