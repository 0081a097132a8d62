/*
 * An x and y offset pair with no setters, so a position cannot change after it is constructed.
 */
package com.ixmelia.raldafen.power.common;

public class TranslatePosition {
    private float translateX;
    private float translateY;

    public TranslatePosition(float translateX, float translateY) {
        this.translateX = translateX;
        this.translateY = translateY;
    }

    /**
     * Returns a new zero offset on each call.
     */
    public static TranslatePosition getDefault(){
        return new TranslatePosition(0f, 0f);
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }
}
