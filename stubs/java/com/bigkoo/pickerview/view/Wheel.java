// Stand-in for com.bigkoo.pickerview (Android-PickerView), written from the app's calls: one wheel of the option
// picker, five rows with the chosen one between two divider lines. Drag to turn it or tap a row.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.List;

class Wheel extends View {
    interface Listener {
        void onSelected(int index);
    }

    private static final int ROWS = 5;
    private static final int OUTER_COLOR = 0xFFA8A8A8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rowHeight;
    private final int centerColor;
    private final int dividerColor;
    private final int touchSlop;
    private List<String> items = Collections.emptyList();
    private int selected;
    private float offset;
    private float downY;
    private int downSelected;
    private float lastY;
    Listener listener;

    Wheel(Context context, float textPx, float lineSpacing, int centerColor, int dividerColor, Typeface typeface) {
        super(context);
        paint.setTextSize(textPx);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(typeface);
        rowHeight = textPx * Math.max(1f, lineSpacing);
        this.centerColor = centerColor;
        this.dividerColor = dividerColor;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setItems(List<String> items, int selected) {
        this.items = items == null ? Collections.<String>emptyList() : items;
        this.selected = Math.max(0, Math.min(this.items.size() - 1, selected));
        offset = 0;
        invalidate();
    }

    int getSelected() {
        return selected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight * ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setColor(dividerColor);
        canvas.drawLine(0, cy - rowHeight / 2, getWidth(), cy - rowHeight / 2, paint);
        canvas.drawLine(0, cy + rowHeight / 2, getWidth(), cy + rowHeight / 2, paint);
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = Math.max(0, selected - ROWS / 2 - 1); i <= Math.min(items.size() - 1, selected + ROWS / 2 + 1); i++) {
            float y = cy + (i - selected) * rowHeight + offset;
            paint.setColor(Math.abs(y - cy) < rowHeight / 2 ? centerColor : OUTER_COLOR);
            canvas.drawText(items.get(i), cx, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                downSelected = selected;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += ev.getY() - lastY;
                lastY = ev.getY();
                while (offset > rowHeight / 2 && selected > 0) {
                    selected--;
                    offset -= rowHeight;
                }
                while (offset < -rowHeight / 2 && selected < items.size() - 1) {
                    selected++;
                    offset += rowHeight;
                }
                offset = Math.max(-rowHeight / 2, Math.min(rowHeight / 2, offset));
                break;
            // A release snaps straight to the nearest row with no fling, unlike the library's
            // wheel, which keeps turning after a fast swipe before it settles.
            case MotionEvent.ACTION_UP:
                if (Math.abs(ev.getY() - downY) < touchSlop) { // a tap picks the row under the finger
                    int row = selected + Math.round((ev.getY() - getHeight() / 2f) / rowHeight);
                    selected = Math.max(0, Math.min(items.size() - 1, row));
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (listener != null && selected != downSelected) listener.onSelected(selected);
                return true;
            default:
                return true;
        }
        invalidate();
        return true;
    }
}
