/*
 * Shows a service phone number with an optional description line and two buttons. getInstance
 * stores both strings in the arguments and onCreateView reads them back. A tap on call runs the
 * listener the caller set, then closes the dialog, so what calling does is left entirely to that
 * listener.
 */
package com.zenvetia.app.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvetia.app.R;

/**
 * 客服电话：号码和说明（如服务时间），"拨打"交给调用方
 */
public class TTServicePhoneDialog extends DialogFragment {
    /**
     * Held only in this field, not in the arguments; when unset, the call button just closes the
     * dialog.
     */
    private OnCallListener onCallListener;

    /**
     * @param desc may be null; the line is then hidden
     */
    public static TTServicePhoneDialog getInstance(String phone, String desc) {
        TTServicePhoneDialog dialog = new TTServicePhoneDialog();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putString("desc", desc);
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
        View view = inflater.inflate(R.layout.tt_service_phone_dialog, null);
        ((TextView) view.findViewById(R.id.phone_tv)).setText(getArguments().getString("phone"));
        String desc = getArguments().getString("desc");
        TextView descTv = (TextView) view.findViewById(R.id.desc_tv);
        descTv.setText(desc);
        // TextUtils.isEmpty covers both null and "", so either one hides the line instead of
        // leaving a blank row.
        descTv.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);

        view.findViewById(R.id.call_btn).setOnClickListener(v -> {
            // The listener runs before dismiss, while the dialog is still attached.
            if (onCallListener != null) {
                onCallListener.onCall();
            }
            dismiss();
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> dismiss());

        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (300 * getContext().getResources().getDisplayMetrics().density);
        window.setAttributes(lp);
        return view;
    }

    /**
     * Set after getInstance and before the user taps call; a later call replaces the earlier
     * listener.
     */
    public void setOnCallListener(OnCallListener onCallListener) {
        this.onCallListener = onCallListener;
    }

    public interface OnCallListener {
        void onCall();
    }
}
