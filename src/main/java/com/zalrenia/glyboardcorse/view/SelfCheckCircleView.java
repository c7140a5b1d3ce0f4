/*
 * Draws a circular progress ring. setProgress clamps the value and asks for a redraw. onDraw fits
 * a square oval into the smaller side of the view, paints a translucent grey full circle, then
 * paints a blue arc over it whose sweep follows the progress.
 */
package com.zalrenia.glyboardcorse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The self-check ring: a faint full circle with an arc over it for the progress (0..100),
 * starting at the top and going clockwise.
 */
public class SelfCheckCircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public SelfCheckCircleView(Context context) {
        super(context);
    }

    public SelfCheckCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelfCheckCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setProgress(int progress) {
        // Clamping keeps the sweep within 0..360 degrees: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 15;
        // The stroke is centred on the oval's edge, so the oval is inset by half the stroke on
        // each side to keep the stroke inside the view. In a 300 by 150 view, size is 150, stroke
        // 10, left 80 and top 5, giving an oval 140 across.
        float left = (getWidth() - size + stroke) / 2, top = (getHeight() - size + stroke) / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0x55888888);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x00, 0xA0, 0xE9));
        // -90 degrees is the top, and each progress point is 3.6 degrees, so 25 sweeps a quarter
        // turn.
        canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
    }
}
