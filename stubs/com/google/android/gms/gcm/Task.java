/* Stand-in for Google Play services' GCM Network Manager Task (not served): what GcmNetworkManager schedules. */
package com.google.android.gms.gcm;

/**
 * A task runs its service under its tag. The in-process scheduler always has a network and power
 * and never reboots, so the network, charging, persisted and flex settings change nothing.
 */
public abstract class Task {
    private final Class<? extends GcmTaskService> service;
    private final String tag;
    private final boolean updateCurrent;

    Task(Builder<?> builder, boolean updateCurrent) {
        this.service = builder.service;
        this.tag = builder.tag;
        this.updateCurrent = updateCurrent;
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

    /**
     * Milliseconds from scheduling (and, for a periodic task, from each run) to the next run.
     */
    abstract long delayMillis();

    @SuppressWarnings("unchecked")
    abstract static class Builder<B extends Builder<B>> {
        private Class<? extends GcmTaskService> service;
        private String tag;

        public B setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return (B) this;
        }

        public B setTag(String tag) {
            this.tag = tag;
            return (B) this;
        }
    }
}
