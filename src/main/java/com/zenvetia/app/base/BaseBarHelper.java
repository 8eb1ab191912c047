/*
 * Builds a title bar: a LinearLayout that inflates xd_view_title into itself from every
 * constructor. It keeps references to the bar's back icon, title, right-side text, bottom divider
 * and close button, which callers reach through getters. On KITKAT and later it pads the bar's
 * parent container down by the status bar height, so the content starts below the status bar area.
 */
package com.zenvetia.app.base;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetia.app.R;
import com.zenvetia.app.utils.DimenUtils;

public class BaseBarHelper extends LinearLayout {
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Because inflate is given this as the parent, it attaches the layout and returns the helper
     * itself, not the layout's own root.
     */
    protected View mToolBarView;
    protected RelativeLayout mToolBar;
    protected TextView toolbarTitle;
    protected ImageView toolbarBack;
    protected TextView toolbarTextRight;
    protected View mBottomLineView;
    private ImageView closeBtn;

    public BaseBarHelper(Context context) {
        super(context);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // initToolBar runs inside the constructor, so a subclass override executes before that
        // subclass's own field initializers.
        initToolBar();
    }

    public BaseBarHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        initToolBar();
    }

    public BaseBarHelper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        initToolBar();
    }

    protected void initToolBar() {
        mToolBarView = mInflater.inflate(R.layout.xd_view_title, this);
        mToolBar = mToolBarView.findViewById(R.id.toolbar);
        toolbarBack = mToolBarView.findViewById(R.id.iv_back);
        toolbarTitle = mToolBarView.findViewById(R.id.tv_title);
        toolbarTextRight = mToolBarView.findViewById(R.id.tv_textRight);
        mBottomLineView = mToolBarView.findViewById(R.id.toolbar_bottom_line);
        closeBtn = mToolBarView.findViewById(R.id.close_btn);
        // Padding is applied only from API 19 up. Below that, toolbarParent keeps the layout's own
        // padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View toolbarParent = mToolBarView.findViewById(R.id.toolbar_parent);
            int statusBarHeight = DimenUtils.getStatusBarHeight(mContext);
            toolbarParent.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    public View getToolBarView() {
        return mToolBarView;
    }

    public TextView getToolbarTitle() {
        return toolbarTitle;
    }

    public void setToolbarTitle(String title) {
        // If the layout has no tv_title, the title is skipped without an error.
        if (null != toolbarTitle) {
            toolbarTitle.setText(title);
        }
    }

    public ImageView getToolbarBack() {
        return toolbarBack;
    }

    /**
     * GONE removes the divider from layout, so it takes no space.
     */
    public void hideBottomLine() {
        if (mBottomLineView != null) {
            mBottomLineView.setVisibility(GONE);
        }
    }

    /**
     * Reading the close button also makes it visible, so even a caller that only wants the
     * reference reveals it.
     */
    public ImageView getCloseBtn() {
        if (closeBtn != null) {
            closeBtn.setVisibility(View.VISIBLE);
        }
        return closeBtn;
    }
}
