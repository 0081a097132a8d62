/*
 * Draws one of two Google Fit images, chosen each frame by the Boolean in params[0]: true shows
 * the image under key 0 at the menu position, false the image under key 1 at the exit position.
 * Positions are resolved once, on the first interactive draw. Ambient mode reuses the same drawing
 * only when ConfigData reports full ambient.
 */
package com.ixmelia.raldafen.power.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.util.SparseArray;

import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.common.TranslatePosition;
import com.ixmelia.raldafen.power.common.WatchModelUtil;
import com.ixmelia.raldafen.power.common.component.DrawableComponent;
import com.ixmelia.raldafen.power.common.component.IRaldaFenComponent;

/**
 * Menu transformer for Google fit activity.
 */
public class GoogleFitComponent extends DrawableComponent implements IRaldaFenComponent {

    /**
     * Cleared after the first interactive draw so positions are looked up once.
     */
    private boolean firstLoad = true;
    private TranslatePosition menuImagePos;
    private TranslatePosition exitImagePos;
    private Integer color;
    /**
     * Paint that setColor tints.
     */
    private Paint imagePaint;
    private ConfigData configData;
    private SparseArray<Bitmap> fitArrays;

    /**
     * Constructor
     * @param configData
     * @param fitArrays
     * @param useAmbientMode
     */
    public GoogleFitComponent(ConfigData configData,SparseArray<Bitmap> fitArrays, boolean useAmbientMode) {
        super(useAmbientMode);
        this.configData = configData;
        this.fitArrays = fitArrays;
        imagePaint= new Paint();
        imagePaint.setAntiAlias(true);
        imagePaint.setFlags(Paint.DITHER_FLAG);
        imagePaint.setFilterBitmap(true);
    }

    @Override
    public void drawComponentAmbientMode(Canvas canvas, float centerX, float centerY, Object... params) {
        // Outside full ambient this component draws nothing.
        if(configData.isFullAmbient()) {
            drawComponentInteractiveMode(canvas, centerX, centerY, params);
        }
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, float centerX, float centerY, Object... params) {
        // params[0] must be a Boolean; an empty array throws on the read and a null value throws
        // when unboxed in the test below.
        Boolean clockView = (Boolean) params[0];
        if (firstLoad) {
            loadPositions();
            firstLoad = false;
        }
        if(clockView){
            drawBitmapIcon(canvas, centerX, centerY, fitArrays.get(0), menuImagePos);
        } else {
            drawBitmapIcon(canvas, centerX, centerY, fitArrays.get(1), exitImagePos);
        }


    }

    private void loadPositions() {
        // The menu image uses the "heartImagePos" entry and the exit image "stepsImagePos".
        menuImagePos = WatchModelUtil.getPosition(getWatchModel(), "heartImagePos");
        exitImagePos = WatchModelUtil.getPosition(getWatchModel(), "stepsImagePos");


    }

    @Override
    public void setColor(Integer... colorParam) {
        color = colorParam[0];
        // A multiplier of 0 plus the color as the addition turns every pixel into that color,
        // keeping its alpha.
        LightingColorFilter lightingColorFilter = new LightingColorFilter(0,color);
        imagePaint.setColorFilter(lightingColorFilter);
    }

    @Override
    public void startAnimation() {

    }

    @Override
    public void endAnimation() {

    }

    /**
     * Shifts the canvas by the offsets times getModX on both axes, draws the bitmap's top-left at
     * the center, then restores so the shift does not leak into later drawing.
     */
    private void drawBitmapIcon(Canvas canvas, float centerX, float centerY, Bitmap mWeatherIcon, float translateX, float translateY) {
        canvas.save();
        canvas.translate(getWatchModel().getModX() * translateX, getWatchModel().getModX() * translateY);
        canvas.drawBitmap(mWeatherIcon, centerX, centerY, null);
        canvas.restore();
    }

}
