// Stand-in for com.bigkoo.convenientbanner (ConvenientBanner), written from the app's calls: a paged banner
// (RecyclerView with PagerSnapHelper) with page dots, item clicks, page changes, looping and timed turning.
// XML attributes: app:canLoop (default true), app:autoTurningTime (ms, default -1 = no turning).
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bigkoo.convenientbanner.listener.OnPageChangeListener;

import java.util.Collections;
import java.util.List;

/**
 * Shows one page per item in a horizontal RecyclerView that snaps to whole pages, with a row of
 * dots below it. When canLoop is on and there are at least two items, the adapter reports ROUNDS
 * times as many positions and current starts in the middle round, so position modulo the item
 * count gives the page and scrolling either way seldom reaches an end. Settling on a snapped page,
 * setCurrentItem and the timed turn all go through select, which updates the dots and tells the
 * page-change listener.
 */
public class ConvenientBanner<T> extends RelativeLayout {
    /**
     * This stub offers only left and centred dots, while the library's PageIndicatorAlign also has
     * ALIGN_PARENT_RIGHT.
     */
    public enum PageIndicatorAlign { ALIGN_PARENT_LEFT, CENTER_HORIZONTAL }

    /** A looping banner pretends to have this many rounds of its pages and starts in the middle. */
    private static final int ROUNDS = 100000;
    private final RecyclerView pager;
    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CBViewHolderCreator creator;
    private List<T> data = Collections.emptyList();
    private int[] indicatorIds;
    private OnPageChangeListener pageChangeListener;
    private OnItemClickListener itemClickListener;
    private boolean canLoop;
    private boolean turning;
    private long turningTime;
    private int current; // adapter position of the page shown
    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            setCurrentItem(getCurrentItem() + 1, true);
            handler.postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConvenientBanner);
        canLoop = a.getBoolean(R.styleable.ConvenientBanner_canLoop, true);
        turningTime = a.getInt(R.styleable.ConvenientBanner_autoTurningTime, -1);
        a.recycle();
        pager = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        pager.setAdapter(new PageAdapter());
        snapHelper.attachToRecyclerView(pager);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int state) {
                View v = state == RecyclerView.SCROLL_STATE_IDLE ? snapHelper.findSnapView(layoutManager) : null;
                if (v != null) select(layoutManager.getPosition(v));
                if (pageChangeListener != null) pageChangeListener.onScrollStateChanged(rv, state);
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (pageChangeListener != null) pageChangeListener.onScrolled(rv, dx, dy);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setId(R.id.loPageTurningPoint);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(indicator, lp);
    }

    /** Shows one page per item (null = none), made by the creator; starts at the first page. */
    public ConvenientBanner<T> setPages(CBViewHolderCreator creator, List<T> datas) {
        this.creator = creator;
        data = datas == null ? Collections.<T>emptyList() : datas;
        reset(0);
        return this;
    }

    public ConvenientBanner<T> setCanLoop(boolean canLoop) {
        int item = getCurrentItem();
        this.canLoop = canLoop;
        reset(item);
        return this;
    }

    /** Dots below the pages: ids[0] for the other pages, ids[1] for the current one. */
    public ConvenientBanner<T> setPageIndicator(int[] ids) {
        indicatorIds = ids;
        updateIndicator();
        return this;
    }

    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        lp.addRule(ALIGN_PARENT_LEFT, align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? TRUE : 0);
        lp.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
        indicator.setLayoutParams(lp);
        return this;
    }

    public ConvenientBanner<T> setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    /** Index of the page shown in the list handed to setPages. */
    public int getCurrentItem() {
        return data.isEmpty() ? 0 : current % data.size();
    }

    /** Goes to page item; a looping banner wraps around, otherwise item is kept within the pages. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        int n = data.size();
        if (n == 0) return;
        int pos = looping() ? current - getCurrentItem() + item : Math.max(0, Math.min(n - 1, item));
        select(pos);
        if (smoothScroll && ViewCompat.isLaidOut(pager)) pager.smoothScrollToPosition(pos);
        else pager.scrollToPosition(pos);
    }

    /** Turns to the next page every autoTurningTime ms, for a looping banner of more than one page. */
    public ConvenientBanner<T> startTurning(long autoTurningTime) {
        turningTime = autoTurningTime;
        return startTurning();
    }

    public ConvenientBanner<T> startTurning() {
        stopTurning();
        turning = turningTime > 0 && looping();
        if (turning) handler.postDelayed(turnTask, turningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        handler.removeCallbacks(turnTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger on the banner holds the turning; it goes on after the finger leaves.
        int action = ev.getActionMasked();
        if (turning && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL)) {
            handler.removeCallbacks(turnTask);
            if (action != MotionEvent.ACTION_DOWN) handler.postDelayed(turnTask, turningTime);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTurning();
        super.onDetachedFromWindow();
    }

    private boolean looping() {
        return canLoop && data.size() > 1;
    }

    private void reset(int item) {
        pager.getAdapter().notifyDataSetChanged();
        current = (looping() ? data.size() * (ROUNDS / 2) : 0) + item;
        pager.scrollToPosition(current);
        updateIndicator();
    }

    private void select(int pos) {
        if (pos == current) return;
        current = pos;
        updateIndicator();
        if (pageChangeListener != null) pageChangeListener.onPageSelected(getCurrentItem());
    }

    private void updateIndicator() {
        if (indicatorIds == null) return;
        int n = data.size();
        while (indicator.getChildCount() > n) indicator.removeViewAt(0);
        while (indicator.getChildCount() < n) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(dp(3), 0, dp(3), 0);
            indicator.addView(dot);
        }
        for (int i = 0; i < n; i++) {
            ((ImageView) indicator.getChildAt(i)).setImageResource(indicatorIds[i == getCurrentItem() ? 1 : 0]);
        }
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    private class PageAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public int getItemCount() {
            return looping() ? data.size() * ROUNDS : data.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(creator.getLayoutId(), parent, false);
            v.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            Holder holder = creator.createHolder(v);
            holder.initView(v);
            return holder;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(Holder holder, int position) {
            final int index = position % data.size();
            holder.updateUI(data.get(index));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) itemClickListener.onItemClick(index);
                }
            });
        }
    }
}
