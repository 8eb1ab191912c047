// Stand-in for io.feeeei.circleseekbar.CircleSeekBar, written from the app's calls: a round progress ring that
// fills clockwise from the top. XML attributes: app:wheel_max_process (default 100), app:wheel_cur_process,
// app:wheel_reached_color, app:wheel_unreached_color, app:wheel_reached_width, app:wheel_unreached_width,
// app:wheel_can_touch (accepted; this ring only shows progress and takes no touches).
package io.feeeei.circleseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Paints a full unreached ring, then, for progress above zero, a round-capped arc clockwise from
 * the top sweeping 360 × cur / max degrees. The ring is inset by half the wider stroke inside the
 * centred padded square, and setCurProcess clamps to 0..max and redraws.
 */
public class CircleSeekBar extends View {
    private final Paint reached = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreached = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int maxProcess;
    private int curProcess;

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleSeekBar);
        maxProcess = Math.max(1, a.getInt(R.styleable.CircleSeekBar_wheel_max_process, 100));
        curProcess = a.getInt(R.styleable.CircleSeekBar_wheel_cur_process, 0);
        reached.setColor(a.getColor(R.styleable.CircleSeekBar_wheel_reached_color, 0xFF415FCD));
        unreached.setColor(a.getColor(R.styleable.CircleSeekBar_wheel_unreached_color, 0xFFE6E9F5));
        reached.setStrokeWidth(a.getDimension(R.styleable.CircleSeekBar_wheel_reached_width, 8 * density));
        unreached.setStrokeWidth(a.getDimension(R.styleable.CircleSeekBar_wheel_unreached_width, 8 * density));
        a.recycle();
        reached.setStyle(Paint.Style.STROKE);
        reached.setStrokeCap(Paint.Cap.ROUND);
        unreached.setStyle(Paint.Style.STROKE);
    }

    /** Progress from 0 to wheel_max_process. */
    public void setCurProcess(int curProcess) {
        this.curProcess = Math.max(0, Math.min(maxProcess, curProcess));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = Math.max(reached.getStrokeWidth(), unreached.getStrokeWidth()) / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(oval, 0, 360, false, unreached);
        if (curProcess > 0) canvas.drawArc(oval, -90, 360f * curProcess / maxProcess, false, reached);
    }
}
