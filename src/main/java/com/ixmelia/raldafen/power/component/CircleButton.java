package com.ixmelia.raldafen.power.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round button filled with its colour. A grey ring outlines it so light and dark colours both
 * show; the ring is thick while the button is selected, and a disabled button is drawn faded.
 */
public class CircleButton extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;

    public CircleButton(Context context) {
        this(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.GRAY);
        setClickable(true);
    }

    public int getColor() {
        return color;
    }

    /**
     * Shows the colour on the button.
     */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float ringWidth = (isSelected() ? 4 : 1) * density;
        float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth;
        if (radius <= 0) {
            return;
        }
        int alpha = isEnabled() ? 255 : 80;
        fillPaint.setColor(color);
        fillPaint.setAlpha(Color.alpha(color) * alpha / 255);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setAlpha(alpha);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, fillPaint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, ringPaint);
    }
}
