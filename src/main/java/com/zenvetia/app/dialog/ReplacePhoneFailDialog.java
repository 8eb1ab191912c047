/*
 * Tells the user that replacing the phone failed, showing the mobile number and explanation passed
 * to getInstance. Its one button dismisses it, and nothing is reported back to the caller.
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
 * 更换手机号失败，显示服务器返回的手机号和说明
 */
public class ReplacePhoneFailDialog extends DialogFragment {

    /**
     * Both strings are stored in the arguments and read in onCreateView. A null value shows as an
     * empty TextView.
     */
    public static ReplacePhoneFailDialog getInstance(String mobile, String text) {
        ReplacePhoneFailDialog dialog = new ReplacePhoneFailDialog();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        bundle.putString("text", text);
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
        View view = inflater.inflate(R.layout.replace_phone_fail_dialog, null);
        ((TextView) view.findViewById(R.id.mobile_tv)).setText(getArguments().getString("mobile"));
        ((TextView) view.findViewById(R.id.content_tv)).setText(getArguments().getString("text"));
        view.findViewById(R.id.know_btn).setOnClickListener(v -> dismiss());

        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (300 * getContext().getResources().getDisplayMetrics().density);
        window.setAttributes(lp);

        // Not cancelable, so the know button is the only way to close it.
        setCancelable(false);
        return view;
    }
}
