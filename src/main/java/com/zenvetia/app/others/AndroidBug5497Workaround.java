/*
 * Shrinks an activity's content view to the visible window height when the soft keyboard covers
 * part of the screen, and restores the full height when the keyboard goes away. A global layout
 * listener on the content's first child recomputes the visible height on each layout pass. It
 * changes the child's layout height only when that value differs from the last one seen.
 */
package com.zenvetia.app.others;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zenvetia.app.utils.JFStatusBarUtil;

public class AndroidBug5497Workaround {

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass with a nonzero height always runs the resize.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    public static void assistActivity (Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();//应用可用高度
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;//获取键盘高度

            // Counts the keyboard as shown when more than a quarter of the root height is hidden.
            // With a root of 2000 and a usable height of 1200, the difference is 800, which is
            // over 500, so the height becomes 1200. A usable height of 1900 gives 100, so the
            // height is 2000.
            if (heightDifference > (usableHeightSansKeyboard/4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            // Remembering the height makes the layout pass triggered by requestLayout a no-op, so
            // resizing does not repeat.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);//应用可用显示区域
        return r.bottom - r.top + JFStatusBarUtil.getStatusBarHeight(mChildOfContent.getContext());
    }
}
