/* Stand-in for Google Play services' GCM Network Manager PeriodicTask (not served): a task run every period until cancelled. */
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {
    private final long period;
    private final long flex;

    private PeriodicTask(Builder builder) {
        super(builder.service, builder.tag, false, builder.persisted, 0, false);
        period = builder.period;
        flex = builder.flex;
    }

    /** Seconds between runs. */
    public long getPeriod() {
        return period;
    }

    /** Seconds a run may come before its period ends. */
    public long getFlex() {
        return flex;
    }

    /**
     * Runs at the end of each period.
     */
    @Override
    long delayMillis() {
        return period * 1000L;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;
        private long period;
        private long flex;
        private boolean persisted;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Period in seconds. */
        public Builder setPeriod(long periodSeconds) {
            period = periodSeconds;
            return this;
        }

        /** Flex in seconds. */
        public Builder setFlex(long flexSeconds) {
            flex = flexSeconds;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            this.persisted = persisted;
            return this;
        }

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
