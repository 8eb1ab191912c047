/*
 * Confirms account cancellation. Cancel only dismisses. Confirm dismisses, shows the host's
 * loading dialog, and calls TTApiImp.logOff, whose answer decides whether the user goes home
 * logged out, logs in again, or sees a message. The host activity must be a BaseActivity, since
 * the confirm handler casts it and uses its loading dialog.
 */
package com.zenvetia.app.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zenvetia.app.R;
import com.zenvetia.app.base.BaseActivity;
import com.zenvetia.app.net.TTApiImp;
import com.zenvetia.app.others.CallBack;
import com.zenvetia.app.utils.TTToastUtil;
import com.zenvetia.app.utils.TTToolsUtil;

import org.json.JSONObject;

/**
 * 注销账户确认
 */
public class TTLogOffDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题效果
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tt_log_off_dialog, null);
        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.sure_btn).setOnClickListener(v -> {
            // Captured before dismiss and used by the callbacks, which run after this fragment is
            // gone.
            BaseActivity activity = (BaseActivity) getActivity();
            dismiss();
            activity.showLoadingDialog();
            TTApiImp.logOff(activity, new CallBack() {
                @Override
                public void onSuccess(String result, String url) {
                    // The loader is hidden first on every path through the answer.
                    activity.disLoadingDialog();
                    // Only code 0 cancels the account; 2 or 3 ends the session; otherwise the server's msg is shown.
                    try {
                        JSONObject data = new JSONObject(result);
                        // getInt throws when code is missing or not a number. That lands in the
                        // catch and shows the network error.
                        int code = data.getInt("code");
                        if (code == 0) {
                            TTToastUtil.showCustomToast(activity, "账户已注销");
                            TTLogOutDialog.toHomeLoggedOut(activity);
                        } else if (code == 2 || code == 3) {
                            TTToolsUtil.reLogin(activity, true);
                        } else {
                            TTToastUtil.showCustomToast(activity, data.optString("msg"));
                        }
                    } catch (Exception e) {
                        TTToastUtil.showCustomToast(activity, activity.getString(R.string.net_error));
                    }
                }

                @Override
                public void onFails(String error) {
                    activity.disLoadingDialog();
                    TTToastUtil.showCustomToast(activity, activity.getString(R.string.net_error));
                }
            });
        });

        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (300 * getContext().getResources().getDisplayMetrics().density);
        window.setAttributes(lp);
        // Unlike the other dialogs, this one stays cancelable, so back closes it without sending
        // any request.
        return view;
    }
}
