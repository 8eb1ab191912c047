/*
 * Retention dialog for leaving an unfinished auth step. The Context must be a FragmentActivity
 * that implements OnBackDialogListener, because host() and the reason dialog both cast it.
 * Continue calls onContinue. Leave runs askReasonThenClose, which may first show ExitReasonDialog
 * with the cached reasons and then calls onClose. A date string in shared preferences limits that
 * survey to the first leave of each day.
 */
package com.zenvetia.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.zenvetia.app.R;
import com.zenvetia.app.beans.CeaseAuthReasonResponse;
import com.zenvetia.app.net.TTApiImp;
import com.zenvetia.app.others.CallBack;
import com.zenvetia.app.others.OnBackDialogListener;
import com.zenvetia.app.utils.DateUtil;
import com.zenvetia.app.utils.TTConstants;
import com.zenvetia.app.utils.TTJsonUtils;
import com.zenvetia.app.utils.TTSharedUtil;

/**
 * 认证未完成时返回的挽留弹框。宿主实现 OnBackDialogListener：继续留在本页，离开则先问放弃原因（每天最多一次）再关闭
 */
public class TTAuthBackAlertDialog extends Dialog {
    /**
     * Cast both to the host listener and to the FragmentActivity that shows the reason dialog.
     */
    private final Context context;

    public TTAuthBackAlertDialog(Context context) {
        super(context, R.style.tt_dialog_style);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_auth_back_alert_dialog);
        findViewById(R.id.continue_btn).setOnClickListener(v -> {
            // Dismissed before the host is called, so the dialog is gone whatever the host does
            // next.
            dismiss();
            host().onContinue();
        });
        findViewById(R.id.leave_btn).setOnClickListener(v -> {
            dismiss();
            askReasonThenClose();
        });

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (300 * context.getResources().getDisplayMetrics().density);
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    private OnBackDialogListener host() {
        return (OnBackDialogListener) context;
    }

    /**
     * The reasons cached by BaseActivity.getCeaseAuthReason are asked at most once a day
     * (LAST_CEASE_AUTH_REASON_TIME holds the yyyy-MM-dd of the last survey). Chosen codes are
     * saved; "暂不评价" (no choice) saves nothing. The host closes either way.
     */
    private void askReasonThenClose() {
        // The reasons come from the cached JSON, not from a fresh request.
        CeaseAuthReasonResponse cached = TTJsonUtils.fromJson(TTSharedUtil.getString(context, TTConstants.CEASE_AUTH_REASON), CeaseAuthReasonResponse.class);
        String today = DateUtil.getCurrentDate("yyyy-MM-dd");
        // A null cache, an empty reason list, or a stored date equal to today's yyyy-MM-dd all
        // skip the survey and close the host at once.
        if (cached == null || cached.data == null || cached.data.isEmpty()
                || today.equals(TTSharedUtil.getString(context, TTConstants.LAST_CEASE_AUTH_REASON_TIME))) {
            host().onClose();
            return;
        }
        // The date is saved before the dialog shows, so closing it without a choice still counts
        // as today's survey.
        TTSharedUtil.putString(context, TTConstants.LAST_CEASE_AUTH_REASON_TIME, today);

        ExitReasonDialog reasonDialog = ExitReasonDialog.getInstance(cached.data);
        reasonDialog.setOnCommitListener(reasonCode -> {
            reasonDialog.dismiss();
            if (!TextUtils.isEmpty(reasonCode)) {
                // The answer is not waited for: leaving does not depend on it.
                TTApiImp.saveCeaseAuthReason(context, reasonCode, new CallBack() {
                    @Override
                    public void onSuccess(String result, String url) {
                    }

                    @Override
                    public void onFails(String error) {
                    }
                });
            }
            // onClose runs whether or not a code was chosen.
            host().onClose();
        });
        // This cast is why the Context must be a FragmentActivity.
        reasonDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "exitReasonDialog");
    }
}
