/*
 * Stores a tap target's center in unscaled coordinates together with an id, and tests whether a
 * touch lands within a circle around that center once it is scaled to the screen.
 */
package com.ixmelia.raldafen.power.common.util;

public class TapCenterPosition {

    public float tapX;

    public float tapY;

    public String positionComponentId;

    public TapCenterPosition(float tapX, float tapY, String positionComponentId) {
        this.tapX = tapX;
        this.tapY = tapY;
        this.positionComponentId = positionComponentId;
    }

    /**
     * Compares squared distance with squared radius, so no square root is needed and the edge
     * counts as inside; for example, center (10,10) at scale 2 becomes (20,20), and a touch at
     * (23,24) gives 9+16=25, which is inside for radius 5.
     */
    public boolean isTouchCirclePosition(float xTouch, float yTouch, float radius, float scaleX, float
            scaleY) {
        double left = Math.pow((xTouch - (tapX * scaleX)), 2) + Math.pow((yTouch - (tapY * scaleY)), 2);
        double right = Math.pow(radius, 2);
        if (left <= right) {
            return true;
        } else {
            return false;
        }
    }

}
