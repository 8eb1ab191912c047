package com.zenvetia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The home announcement line: shows each text in turn, sliding the next one in from below every
 * few seconds. It stops while detached from the window.
 */
public class TTScrollTextView extends TextView {

    private static final long INTERVAL = 3000;

    private final List<String> list = new ArrayList<>();
    private int index;
    private boolean scrolling;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            index = (index + 1) % list.size();
            setText(list.get(index));
            TranslateAnimation in = new TranslateAnimation(0, 0, getHeight(), 0);
            in.setDuration(300);
            startAnimation(in);
            postDelayed(this, INTERVAL);
        }
    };

    public TTScrollTextView(Context context) {
        super(context);
    }

    public TTScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TTScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the texts and shows the first; null clears them.
     */
    public void setList(List<String> items) {
        removeCallbacks(next);
        list.clear();
        if (items != null) {
            list.addAll(items);
        }
        index = 0;
        setText(list.isEmpty() ? "" : list.get(0));
    }

    /**
     * Starts cycling; with fewer than two texts there is nothing to cycle.
     */
    public void startScroll() {
        scrolling = true;
        schedule();
    }

    private void schedule() {
        removeCallbacks(next);
        if (scrolling && list.size() > 1 && isAttachedToWindow()) {
            postDelayed(next, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
