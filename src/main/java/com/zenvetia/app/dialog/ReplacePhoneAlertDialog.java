/*
 * Asks the user to confirm replacing the phone number bound to an ID card, showing the server
 * message passed to getInstance. Confirm calls OnSureListener.onSure and then dismisses. Cancel
 * only dismisses. Back does nothing because the dialog is not cancelable.
 */
package com.zenvetia.app.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvetia.app.R;

/**
 * 身份证已绑定其他手机号，确认后更换为当前手机号
 */
public class ReplacePhoneAlertDialog extends DialogFragment {
    /**
     * Optional; when unset, confirm behaves like cancel.
     */
    private OnSureListener onSureListener;

    /**
     * The message goes into the arguments bundle, so it is still there when the fragment is
     * re-created.
     */
    public static ReplacePhoneAlertDialog getInstance(String msg) {
        ReplacePhoneAlertDialog dialog = new ReplacePhoneAlertDialog();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题效果
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.replace_phone_alert_dialog, null);
        ((TextView) view.findViewById(R.id.content_tv)).setText(getArguments().getString("msg"));

        view.findViewById(R.id.sure_btn).setOnClickListener(v -> {
            if (onSureListener != null) {
                onSureListener.onSure();
            }
            dismiss();
        });
        // Cancel only closes the dialog.
        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> dismiss());

        // Same window setup as the other dialogs: no decor padding, a transparent background, and
        // a width of 300 dp in pixels.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (300 * getContext().getResources().getDisplayMetrics().density);
        window.setAttributes(lp);

        // Back cannot close it, so the user must choose one of the two buttons.
        setCancelable(false);
        return view;
    }

    public void setOnSureListener(OnSureListener onSureListener) {
        this.onSureListener = onSureListener;
    }

    public interface OnSureListener {
        void onSure();
    }
}
