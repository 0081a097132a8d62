/* Stand-in for Google Play services' GCM Network Manager OneoffTask (not served): a task run once within its window. */
package com.google.android.gms.gcm;

public class OneoffTask extends Task {
    private final long windowStart;
    private final long windowEnd;

    private OneoffTask(Builder builder) {
        super(builder.service, builder.tag, builder.updateCurrent, false,
                builder.requiredNetwork, builder.requiresCharging);
        windowStart = builder.windowStart;
        windowEnd = builder.windowEnd;
    }

    /** Seconds from scheduling. */
    public long getWindowStart() {
        return windowStart;
    }

    /** Seconds from scheduling. */
    public long getWindowEnd() {
        return windowEnd;
    }

    /**
     * Runs at the window's start.
     */
    @Override
    long delayMillis() {
        return windowStart * 1000L;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;
        private long windowStart;
        private long windowEnd;
        private boolean updateCurrent;
        private int requiredNetwork;
        private boolean requiresCharging;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Window in seconds from scheduling. */
        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            windowStart = windowStartSeconds;
            windowEnd = windowEndSeconds;
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            this.requiredNetwork = requiredNetwork;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
