/*
 * Shows a three-second countdown that updates once a second, then dismisses itself and runs the
 * constructor's callback. It cannot be cancelled, so only the timer ends it.
 */
package com.zenvetia.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.zenvetia.app.R;

/**
 * 提现后等待几秒再刷新首页卡片，倒计时结束关闭并回调
 */
public class TTCountDownDialog extends Dialog {
    private final Activity activity;
    /**
     * Runs on the main thread after dismiss, once the countdown ends.
     */
    private final Runnable callback;

    public TTCountDownDialog(Activity activity, Runnable onFinish) {
        super(activity, R.style.tt_dialog_style);
        this.activity = activity;
        this.callback = onFinish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_count_down_dialog);
        TextView countTv = (TextView) findViewById(R.id.count_tv);

        // The timer starts when the dialog is created and shown, not when the constructor runs. It
        // covers 3000 ms in steps of 1000 ms.
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up: 2999 ms left shows "3s".
                countTv.setText((millisUntilFinished / 1000 + 1) + "s");
            }

            @Override
            public void onFinish() {
                // A host that went away gets no callback.
                if (activity.isFinishing()) {
                    return;
                }
                dismiss();
                callback.run();
            }
        }.start();

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
