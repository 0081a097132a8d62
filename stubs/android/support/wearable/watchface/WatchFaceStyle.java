/*
 * Stand-in for the Wear OS watch-face support library's WatchFaceStyle (not served): the style a
 * face hands its host. The host part of this stand-in reads whether the face accepts taps.
 */
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {

    public static final int PEEK_MODE_VARIABLE = 0;
    public static final int PEEK_MODE_SHORT = 1;

    public static final int AMBIENT_PEEK_MODE_VISIBLE = 0;

    public static final int PEEK_OPACITY_MODE_OPAQUE = 0;
    public static final int PEEK_OPACITY_MODE_TRANSLUCENT = 1;

    public static final int PROGRESS_MODE_NONE = 0;

    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;

    public static final int PROTECT_STATUS_BAR = 0x1;
    public static final int PROTECT_HOTWORD_INDICATOR = 0x2;

    private final boolean acceptsTapEvents;

    private WatchFaceStyle(boolean acceptsTapEvents) {
        this.acceptsTapEvents = acceptsTapEvents;
    }

    /**
     * Whether the host delivers taps (onTapCommand) to the face.
     */
    public boolean getAcceptsTapEvents() {
        return acceptsTapEvents;
    }

    /**
     * Collects the style settings; build() makes the style. Only the tap setting changes what this
     * host does: the peek card, status bar and hotword settings are for a real watch's system UI,
     * which this host does not draw.
     */
    public static class Builder {
        private boolean acceptsTapEvents;
        private int cardPeekMode = PEEK_MODE_VARIABLE;
        private int ambientPeekMode = AMBIENT_PEEK_MODE_VISIBLE;
        private int peekOpacityMode = PEEK_OPACITY_MODE_OPAQUE;
        private int cardProgressMode = PROGRESS_MODE_NONE;
        private int backgroundVisibility = BACKGROUND_VISIBILITY_INTERRUPTIVE;
        private int viewProtection;
        private int hotwordIndicatorGravity;
        private int statusBarGravity;
        private boolean showSystemUiTime = true;

        public Builder(Service service) {
        }

        public Builder setAcceptsTapEvents(boolean acceptsTapEvents) {
            this.acceptsTapEvents = acceptsTapEvents;
            return this;
        }

        public Builder setCardPeekMode(int cardPeekMode) {
            this.cardPeekMode = cardPeekMode;
            return this;
        }

        public Builder setAmbientPeekMode(int ambientPeekMode) {
            this.ambientPeekMode = ambientPeekMode;
            return this;
        }

        public Builder setPeekOpacityMode(int peekOpacityMode) {
            this.peekOpacityMode = peekOpacityMode;
            return this;
        }

        public Builder setCardProgressMode(int cardProgressMode) {
            this.cardProgressMode = cardProgressMode;
            return this;
        }

        public Builder setBackgroundVisibility(int backgroundVisibility) {
            this.backgroundVisibility = backgroundVisibility;
            return this;
        }

        public Builder setViewProtection(int viewProtection) {
            this.viewProtection = viewProtection;
            return this;
        }

        public Builder setHotwordIndicatorGravity(int hotwordIndicatorGravity) {
            this.hotwordIndicatorGravity = hotwordIndicatorGravity;
            return this;
        }

        public Builder setStatusBarGravity(int statusBarGravity) {
            this.statusBarGravity = statusBarGravity;
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime) {
            this.showSystemUiTime = showSystemUiTime;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(acceptsTapEvents);
        }
    }
}
