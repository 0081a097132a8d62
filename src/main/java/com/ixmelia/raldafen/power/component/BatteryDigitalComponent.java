/*
 * Draws the battery percentage as text, with an optional icon, at a position looked up for the
 * current watch model. The level comes from the caller as the first draw argument, not from
 * ConfigData. The position and text size are resolved on the first interactive draw, because they
 * need the watch model. Ambient mode reuses the interactive drawing only when full ambient is
 * enabled.
 */
package com.ixmelia.raldafen.power.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.common.PaintText;
import com.ixmelia.raldafen.power.common.TranslatePosition;
import com.ixmelia.raldafen.power.common.WatchModelUtil;
import com.ixmelia.raldafen.power.common.component.DrawableComponent;
import com.ixmelia.raldafen.power.common.component.IRaldaFenComponent;

public class BatteryDigitalComponent extends DrawableComponent implements IRaldaFenComponent {

    Integer color;
    Bitmap mBatteryLevelIcon;
    ConfigData configData;
    Paint iconColor = new Paint();
    private TranslatePosition mBatteryDigitalPaintPos;
    private boolean firstLoad = true;
    private PaintText mBatteryDigitalPaint = new PaintText();
    private SparseArray<Bitmap> additionalImages;

    public BatteryDigitalComponent(ConfigData configData,
                                   SparseArray<Bitmap> additionalImages,
                                   Typeface typeface, boolean useAmbientMode) {

        super(useAmbientMode);

        mBatteryDigitalPaint.setAntiAlias(true);
        mBatteryDigitalPaint.setTypeface(typeface);
        this.configData = configData;
        this.additionalImages = additionalImages;
    }

    @Override
    public void drawComponentAmbientMode(Canvas canvas, float centerX, float centerY,
                                         Object... results) {
        if (configData.isFullAmbient()) drawComponentInteractiveMode(canvas, centerX, centerY
                , results);
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, float centerX, float centerY,
                                                Object... results) {
        // The first result must be an Integer; any other type fails the cast, and null prints as
        // "null%".
        Integer Battery = (Integer) results[0];

        // Runs only once, so a later change of watch model keeps the first position and text size.
        if (firstLoad) {

            loadPositions();
            setTextSize();
            firstLoad = false;
        }

        // The text offset is the model position plus a fixed 30 by 14, all scaled: for example, a
        // translate X of 10 adds getScaledXSize(10) + getScaledXSize(30).
        mBatteryDigitalPaint.onDrawText(canvas, Battery + "%", centerX, centerY,
                getScaledXSize(mBatteryDigitalPaintPos.getTranslateX()) + getScaledXSize(30),
                getScaledYSize(mBatteryDigitalPaintPos.getTranslateY()) + getScaledYSize(14));
        // The icon is stored under key 1; if that key is missing, only the text is drawn.
        mBatteryLevelIcon = additionalImages.get(1);
        if (null != mBatteryLevelIcon)
            drawBitmapIcon(canvas, centerX, centerY, mBatteryLevelIcon, mBatteryDigitalPaintPos);
    }

    private void setTextSize() {
        // Base size 20 scaled by the model's X factor: a factor of 1.5 gives 30.
        mBatteryDigitalPaint.setTextSize(20.0f * getWatchModel().getModX());
    }

    private void loadPositions() {
        // Looks up the layout entry keyed "mPaintBattery" for this model.
        mBatteryDigitalPaintPos =
                WatchModelUtil.getPosition(getWatchModel(), "mPaintBattery");
    }

    @Override
    public void setColor(Integer... color) {

        // Keeps the first color and applies it to the text; any further colors are ignored.
        this.color = color[0];
        mBatteryDigitalPaint.setColor(this.color);
    }

    @Override
    public void startAnimation() {
    }

    @Override
    public void endAnimation() {
    }

    /**
     * Both offsets are scaled by getModX, so the vertical shift uses the horizontal factor, and
     * save/restore keeps the translation local to this bitmap.
     */
    private void drawBitmapIcon(Canvas canvas, float centerX, float centerY,
                                Bitmap sourceBitmap, float tx, float ty) {
        canvas.save();
        canvas.translate(getWatchModel().getModX() * tx, getWatchModel().getModX() * ty);
        canvas.drawBitmap(sourceBitmap, centerX, centerY, null);
        canvas.restore();
    }
}
