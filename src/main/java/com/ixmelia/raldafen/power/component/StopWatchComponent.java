/*
 * Runs a stopwatch shown as minutes, seconds and hundredths, with play/pause and reset icons. The
 * running flag lives in ConfigData, while the elapsed time is kept here. It is the time since
 * startTime, the moment of the last play, plus timeSwap, the time banked by earlier stops. Each
 * interactive draw recomputes the display fields only while running, so a stopped watch keeps
 * showing its last value. play, stop, pause and resetStopWatch change that state from outside the
 * drawing path.
 */
package com.ixmelia.raldafen.power.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.common.PaintText;
import com.ixmelia.raldafen.power.common.TranslatePosition;
import com.ixmelia.raldafen.power.common.WatchModelUtil;
import com.ixmelia.raldafen.power.common.component.DrawableComponent;
import com.ixmelia.raldafen.power.common.component.IRaldaFenComponent;

public class StopWatchComponent extends DrawableComponent implements IRaldaFenComponent {

    private boolean firstLoad = true;
    private PaintText mMinuteDigitalPaint;
    private TranslatePosition mStopwatchPos;
    private TranslatePosition componentPlayStopPos;
    private TranslatePosition componentResetPos;

    private ConfigData configData;
    private long startTime, timeInMillies = 0L,
            timeSwap = 0L, finalTime = 0L;
    /**
     * Icon bitmaps by key: 5 play, 6 pause, 7 reset, read once on the first draw.
     */
    SparseArray<Bitmap> stopwatchIcons = new SparseArray<Bitmap>();
    Bitmap playIcon = null, pauseIcon = null, resetIcon = null;
    /**
     * milliseconds holds hundredths of a second, from 0 to 99.
     */
    int seconds = 0, minutes = 0, milliseconds = 0;

    Paint colorBasePaint = new Paint();

    public StopWatchComponent(Typeface typeface, ConfigData configData, boolean useAmbientMode, SparseArray<Bitmap> stopwatchIcons) {
        super(useAmbientMode);
        this.configData = configData;
        this.stopwatchIcons = stopwatchIcons;
        // If ConfigData already reports running, the display counts from construction time.
        startTime = System.currentTimeMillis();
        mMinuteDigitalPaint = new PaintText();
        mMinuteDigitalPaint.setAntiAlias(true);
        mMinuteDigitalPaint.setTypeface(typeface);
        mMinuteDigitalPaint.setColor(Color.WHITE);

        colorBasePaint.setAntiAlias(true);
        colorBasePaint.setFlags(Paint.DITHER_FLAG);
        colorBasePaint.setFilterBitmap(true);
    }

    @Override
    public void drawComponentAmbientMode(Canvas canvas, float centerX, float centerY, Object... objects) {
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, float centerX, float centerY, Object... objects) {
        // Positions, text size and icons are set up here on the first interactive draw, since they
        // come from the watch model.
        if(firstLoad) {
            loadPositions();
            resetSize(getWatchModel().getModX());
            firstLoad = false;
            playIcon = stopwatchIcons.get(5);
            pauseIcon = stopwatchIcons.get(6);
            resetIcon = stopwatchIcons.get(7);
        }


        StringBuilder sb = new StringBuilder();
        if (configData.isStopWatchRunning()) {
            timeInMillies = System.currentTimeMillis() - startTime;
            finalTime = timeSwap + timeInMillies;
            // Example: finalTime 83,456 ms gives 83 seconds, hence minutes 1 and seconds 23, and
            // 8,345 % 100 gives 45 hundredths, shown as "01:23:45".
            seconds = (int) (finalTime / 1000);
            minutes = seconds / 60;
            seconds = seconds % 60;
            milliseconds = (int) (finalTime / 10) % 100;
        }

        // Each field under 10 gets a leading zero; 100 minutes or more simply print with more
        // digits.
        if (minutes < 10) {
            sb.append("0").append(minutes);
        } else {
            sb.append(minutes);
        }
        if (seconds < 10) {
            sb.append(":").append("0").append(seconds);
        } else {
            sb.append(":").append(seconds);
        }

        if (milliseconds < 10) {
            sb.append(":").append("0").append(milliseconds);
        } else {
            sb.append(":").append(milliseconds);
        }

        // Half the measured text width is taken off centerX to centre the string; the text offset
        // is scaled by getModY, while the icons use getModX.
        float move = mMinuteDigitalPaint.measureText(sb.toString()) / 2;
        mMinuteDigitalPaint.onDrawText(canvas, sb.toString(), centerX - move, centerY, mStopwatchPos, getWatchModel().getModY());

        // Only playIcon is checked, so whenever key 5 holds a bitmap, keys 6 and 7 must hold
        // bitmaps too.
        if(playIcon != null) {
            if (configData.isStopWatchRunning()) {
                // The -10 and +60 adjustments are scaled by modX here, and the whole offset is
                // scaled again by modX inside drawBitmapIcon, so they grow with modX squared.
                drawBitmapIcon(canvas, centerX, centerY, pauseIcon, componentPlayStopPos.getTranslateX() - (10 * getWatchModel().getModX()), componentPlayStopPos.getTranslateY() + (60 * getWatchModel().getModX()));
            } else {
                drawBitmapIcon(canvas, centerX, centerY, playIcon, componentPlayStopPos.getTranslateX() - (10 * getWatchModel().getModX()), componentPlayStopPos.getTranslateY() + (60 * getWatchModel().getModX()));
            }
            drawBitmapIcon(canvas, centerX, centerY, resetIcon, componentResetPos.getTranslateX(), componentResetPos.getTranslateY());
        }


    }

    /**
     * Chooses by the running flag in ConfigData, so the toggle follows whatever last set that
     * flag.
     */
    public void stopOrPlay() {
        Boolean isRunning = configData.isStopWatchRunning();
        if(isRunning){
            stop();
        }else{
            play();
        }
    }

    public void stop(){
        configData.setIsStopWatchRunning(false);
        // Folds the time elapsed since play into timeSwap, so the next play continues from there.
        timeInMillies = System.currentTimeMillis() - startTime;
        timeSwap += timeInMillies;
    }

    /**
     * Unlike stop, banks nothing and clears timeSwap, so the next play counts again from zero; the
     * shown value stays until the next running draw.
     */
    public void pause() {
        configData.setIsStopWatchRunning(false);
        timeSwap = 0L;
    }

    /**
     * Only startTime moves; timeSwap still holds the time banked by earlier stops, and the draw
     * adds it back.
     */
    public void play(){
        startTime = System.currentTimeMillis();
        configData.setIsStopWatchRunning(true);
    }

    /**
     * Zeroing the display fields together with clearing the flag makes the next draw show
     * "00:00:00".
     */
    public void resetStopWatch(){
        timeInMillies = 0L;
        timeSwap = 0;
        finalTime = 0;
        startTime = 0;
        seconds = 0;
        minutes = 0;
        milliseconds = 0;
        configData.setIsStopWatchRunning(false);
    }

    /**
     * Both offsets are multiplied by getModX, and the icon's top-left corner is placed at the
     * centre plus that offset; save and restore undo the translation.
     */
    private void drawBitmapIcon(Canvas canvas, float centerX, float centerY, Bitmap icon, float x, float y) {
        canvas.save();
        canvas.translate(getWatchModel().getModX() * x, getWatchModel().getModX() * y);
        canvas.drawBitmap(icon, centerX, centerY, colorBasePaint);
        canvas.restore();
    }

    private void resetSize(float modX) {
        mMinuteDigitalPaint.setTextSize(70f * modX);
    }

    private void loadPositions() {
        mStopwatchPos = WatchModelUtil.getPosition(getWatchModel(), "mStopwatchPos");
        componentPlayStopPos = WatchModelUtil.getPosition(getWatchModel(), "mTop");
        componentResetPos = WatchModelUtil.getPosition(getWatchModel(), "mBackPos");
    }

    @Override
    public void setColor(Integer... colors) {
        int baseColor = colors[0];
        mMinuteDigitalPaint.setColor(baseColor);
        LightingColorFilter lightingColorFilter = new LightingColorFilter(0x000000, baseColor);
        colorBasePaint.setColorFilter(lightingColorFilter);
    }

    @Override
    public void startAnimation() {

    }

    @Override
    public void endAnimation() {

    }
}
