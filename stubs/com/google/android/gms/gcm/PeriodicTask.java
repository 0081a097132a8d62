/* Stand-in for Google Play services' GCM Network Manager PeriodicTask (not served): a task run every period until cancelled. */
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {
    private final long period;

    private PeriodicTask(Builder builder) {
        super(builder, false);
        period = builder.period;
    }

    /** Seconds between runs. */
    public long getPeriod() {
        return period;
    }

    /**
     * Runs at the end of each period.
     */
    @Override
    long delayMillis() {
        return period * 1000L;
    }

    public static class Builder extends Task.Builder<Builder> {
        private long period;

        /** Period in seconds. */
        public Builder setPeriod(long periodSeconds) {
            period = periodSeconds;
            return this;
        }

        public Builder setFlex(long flexSeconds) {
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            return this;
        }

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
