package com.ixmelia.raldafen.power.manager;

/**
 * Callback receiving each positive heart-rate reading forwarded by HeartRateCounterManager.
 */
public interface HeartRateListener {
    void storeHeartRates(float updatedHeartRates);
}
