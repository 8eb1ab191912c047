/*
 * Draws a ring progress indicator. setRate clamps the value and asks for a redraw, and draw paints
 * a faint full circle with the done arc over it, both using one round-capped paint.
 */
package com.zenvetia.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The auth progress ring: a pale full circle with the done part (rate 0..1) drawn clockwise from
 * the top.
 */
public class ArcDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float strokeWidth;
    private final RectF oval = new RectF();
    private float rate;

    public ArcDrawable(Context context) {
        // 4 dp, e.g. 8 px at density 2.
        strokeWidth = 4 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
    }

    public void setRate(float rate) {
        // E.g. 1.5 becomes 1 and -0.2 becomes 0.
        this.rate = Math.max(0f, Math.min(1f, rate));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The square is shrunk by the stroke width so half the stroke on each side stays in
        // bounds: 100x80 with an 8 px stroke gives a 72 px circle.
        float size = Math.min(b.width(), b.height()) - strokeWidth;
        oval.set(b.exactCenterX() - size / 2, b.exactCenterY() - size / 2,
                b.exactCenterX() + size / 2, b.exactCenterY() + size / 2);
        paint.setColor(0x33FFFFFF);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFFFFFFFF);
        // Starts at -90 degrees, the top; a rate of 0.25 sweeps 90 degrees to the right side.
        canvas.drawArc(oval, -90, 360 * rate, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
