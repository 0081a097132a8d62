/* Stand-in for Google Play services' GCM Network Manager Task (not served): what GcmNetworkManager schedules. */
package com.google.android.gms.gcm;

/**
 * A task runs its service under its tag. The in-process scheduler always has a network and never
 * reboots: the required network, charging and persisted settings are kept as given.
 */
public abstract class Task {
    private final Class<? extends GcmTaskService> service;
    private final String tag;
    private final boolean updateCurrent;
    private final boolean persisted;
    private final int requiredNetwork;
    private final boolean requiresCharging;

    Task(Class<? extends GcmTaskService> service, String tag, boolean updateCurrent,
         boolean persisted, int requiredNetwork, boolean requiresCharging) {
        this.service = service;
        this.tag = tag;
        this.updateCurrent = updateCurrent;
        this.persisted = persisted;
        this.requiredNetwork = requiredNetwork;
        this.requiresCharging = requiresCharging;
    }

    public Class<? extends GcmTaskService> getService() {
        return service;
    }

    public String getTag() {
        return tag;
    }

    public boolean isUpdateCurrent() {
        return updateCurrent;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public int getRequiredNetwork() {
        return requiredNetwork;
    }

    public boolean getRequiresCharging() {
        return requiresCharging;
    }

    /**
     * Milliseconds from scheduling (and, for a periodic task, from each run) to the next run.
     */
    abstract long delayMillis();
}
