/*
 * Shows one text toast at a time with a custom background, white centered text and dp-based
 * padding, either at the screen center or a quarter of the screen height above the bottom. Each
 * call cancels the toast kept from the previous call before it builds a new one, and dip2px turns
 * the padding sizes into pixels.
 */
package com.zenvetia.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.app.R;

public class JFUtils {
    private static Toast toast;
    private static int yOffset;

    public static void showToast(Context context, String str, int duration, boolean atBottom) {
        if (context == null || TextUtils.isEmpty(str)) {
            return;
        }
        try {
            // For a 2400 px tall screen this gives 600 px.
            yOffset = context.getResources().getDisplayMetrics().heightPixels / 4;
            Toast oldToast = toast;
            if (oldToast != null) {
                oldToast.cancel();
                toast = null;
            }
            toast = new Toast(context);
            TextView textView = new TextView(context);
            textView.setBackgroundResource(R.drawable.custom_toast);
            textView.setPadding(dip2px(context, 20.0f), dip2px(context, 12.0f), dip2px(context, 20.0f), dip2px(context, 12.0f));
            textView.setTextColor(Color.WHITE);
            textView.setText(str);
            textView.setGravity(Gravity.CENTER);
            toast.setView(textView);
            toast.setDuration(duration);
            if (atBottom) {
                toast.setGravity(Gravity.BOTTOM, 0, yOffset);
            } else {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        } catch (Exception e) {
            // Any failure while building or showing cancels the toast assigned so far and clears
            // the field.
            Toast failedToast = toast;
            if (failedToast != null) {
                failedToast.cancel();
                toast = null;
            }
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 20 dp at density 1.33 is
        // 26.6, plus 0.5 is 27.1, so the result is 27.
        return (int) ((dpValue * context.getResources().getDisplayMetrics().density) + 0.5f);
    }
}
