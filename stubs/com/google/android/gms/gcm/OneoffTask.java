/* Stand-in for Google Play services' GCM Network Manager OneoffTask (not served): a task run once within its window. */
package com.google.android.gms.gcm;

public class OneoffTask extends Task {
    private final long windowStart;

    private OneoffTask(Builder builder) {
        super(builder, builder.updateCurrent);
        windowStart = builder.windowStart;
    }

    /**
     * Runs at the window's start.
     */
    @Override
    long delayMillis() {
        return windowStart * 1000L;
    }

    public static class Builder extends Task.Builder<Builder> {
        private long windowStart;
        private boolean updateCurrent;

        /** Window in seconds from scheduling. */
        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            windowStart = windowStartSeconds;
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
