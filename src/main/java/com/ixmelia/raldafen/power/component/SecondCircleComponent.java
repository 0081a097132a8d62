/*
 * Draws the seconds progress as an open arc around the edge of the watch face. The arc starts at
 * twelve o'clock and sweeps clockwise by the angle TimeUtil.getSecondDegrees returns for the
 * seconds value the caller passes in. Stroke settings are fixed in the constructor, and afterwards
 * only the colour changes, through setColor. In ambient mode the arc is drawn only when the
 * configuration asks for full ambient. As an animator listener it asks the engine for a redraw on
 * each animation frame.
 */
package com.ixmelia.raldafen.power.component;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.common.component.DrawableComponent;
import com.ixmelia.raldafen.power.common.component.IRaldaFenComponent;
import com.ixmelia.raldafen.power.common.util.TimeUtil;

/**
 * Outer circle change on time (only seconds)
 */
public class SecondCircleComponent extends DrawableComponent implements IRaldaFenComponent, 
     ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener{

    private static final String TAG = "SecondCircleComponent";

    private Paint colorPaint = new Paint();
    private final RectF rect = new RectF();

    private ConfigData configData;
    private int mStroke;
    private Paint paintBg;
    CanvasWatchFaceService.Engine engine;

    public SecondCircleComponent(CanvasWatchFaceService.Engine engine, ConfigData configData,
                                 Paint colorPaint, int stroke) {
        super(true);
        this.engine = engine;
        this.configData = configData;
        this.mStroke = stroke;
        this.colorPaint.setStrokeWidth(mStroke);
        this.colorPaint.setAntiAlias(true);
        this.colorPaint.setStrokeCap(Paint.Cap.BUTT);
        this.colorPaint.setStyle(Paint.Style.STROKE);

        paintBg = new Paint();
        paintBg.setColor(Color.BLACK);
        paintBg.setAntiAlias(true);
        paintBg.setStrokeWidth(mStroke);
        paintBg.setStrokeCap(Paint.Cap.BUTT);
        paintBg.setStyle(Paint.Style.STROKE);
    }

    /**
     * Falls back to the interactive drawing only under full ambient, so in ordinary ambient mode
     * the circle is not drawn at all.
     */
    @Override
    protected void drawComponentAmbientMode(Canvas canvas, float centerX, float centerY, Object... objects) {

        if(configData.isFullAmbient()){
            drawComponentInteractiveMode(canvas, centerX, centerY, objects);
        }
    }

    /**
     * Expects objects[0] to be a Float holding the seconds value; another type or an empty array
     * throws before anything is drawn.
     */
    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, float centerX, float centerY, Object... objects) {
        Float currentSeconds = (Float) objects[0];

        final float mWidthSpec = getWatchModel().getWidth();
        final float mHeightSpec = getWatchModel().getHeight();
        canvas.save();

        // The oval is inset 4 pixels from each edge of the watch model's size; the stroke is
        // centred on the oval's outline, so half of mStroke lies outward from that inset.
        rect.set(4, 4, mWidthSpec - 4, mHeightSpec - 4);
        // In Canvas angles 0 is three o'clock, so -90 puts the start at twelve; useCenter false
        // keeps it an open ring rather than a pie slice.
        canvas.drawArc(rect, -90, TimeUtil.getSecondDegrees(currentSeconds), false, colorPaint);

        canvas.restore();
    }

    @Override
    public void setColor(Integer... colors) {
        colorPaint.setColor(colors[0]);
    }

    @Override
    public void startAnimation() {
    }

    @Override
    public void endAnimation() {

    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {

    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    /**
     * Each animated value change only triggers a redraw; the arc itself reads no animator value.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        engine.invalidate();
    }

}
