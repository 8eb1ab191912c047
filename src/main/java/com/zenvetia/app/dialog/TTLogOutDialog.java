/*
 * Asks the user to confirm logging out. The sure button closes the dialog, shows the host's
 * loading dialog and calls TTApiImp.logOut. Any server answer then clears the stored user and
 * returns to the home screen, while a network failure only shows a toast and leaves the login in
 * place. The host must be a BaseActivity, because the click handler casts to it for the loading
 * dialog. The dialog window is made transparent, padding-free and 300 dp wide.
 */
package com.zenvetia.app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zenvetia.app.R;
import com.zenvetia.app.activity.TTHomePageActivity;
import com.zenvetia.app.base.BaseActivity;
import com.zenvetia.app.net.TTApiImp;
import com.zenvetia.app.others.CallBack;
import com.zenvetia.app.utils.TTConstants;
import com.zenvetia.app.utils.TTSPUtils;
import com.zenvetia.app.utils.TTToastUtil;

/**
 * 退出登录确认
 */
public class TTLogOutDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题效果
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tt_log_out_dialog, null);
        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.sure_btn).setOnClickListener(v -> {
            // Taken before dismiss so the callbacks work on the screen itself rather than through
            // the dismissed fragment.
            BaseActivity activity = (BaseActivity) getActivity();
            dismiss();
            activity.showLoadingDialog();
            TTApiImp.logOut(activity, new CallBack() {
                @Override
                public void onSuccess(String result, String url) {
                    // Any answer ends the session here, even a token the server no longer knows.
                    activity.disLoadingDialog();
                    toHomeLoggedOut(activity);
                }

                // On failure the stored user stays, so the user is still logged in and can try
                // again.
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
        // 300 dp in pixels: at density 3 this is 900 px.
        lp.width = (int) (300 * getContext().getResources().getDisplayMetrics().density);
        window.setAttributes(lp);
        return view;
    }

    /**
     * Removes the stored user and goes back to the home tab, closing the calling screen.
     */
    static void toHomeLoggedOut(Activity activity) {
        // Cleared before the home screen starts, so that screen already finds no user.
        TTSPUtils.remove(activity, TTConstants.USER_INFO);
        Intent intent = new Intent(activity, TTHomePageActivity.class);
        intent.putExtra("toHome", true);
        activity.startActivity(intent);
        activity.finish();
    }
}
