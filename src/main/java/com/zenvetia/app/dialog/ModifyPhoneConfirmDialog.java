/*
 * Asks the user to confirm a phone number change in a fixed-width, non-cancelable dialog. Agree
 * calls OnAgreeOrNotListener.onAgree, if a listener is set, and dismisses; disagree only
 * dismisses, without any callback.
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

/**
 * 修改手机号确认对话框
 */

public class ModifyPhoneConfirmDialog extends DialogFragment {
    private OnAgreeOrNotListener onAgreeOrNotListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题效果
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.modify_phone_confirm_dialog, null);

        view.findViewById(R.id.agree_btn).setOnClickListener(v -> {
            if (onAgreeOrNotListener != null) {
                onAgreeOrNotListener.onAgree();
            }
            dismiss();
        });
        view.findViewById(R.id.disagree_btn).setOnClickListener(v -> {
            dismiss();
        });

        // getDialog() is already non-null here because DialogFragment creates its dialog before
        // asking for the content view; padding and background are cleared so the layout fills the
        // window.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 300 dp converted to pixels, for example 600 px at density 2.0.
        lp.width = (int) (300 * getContext().getResources().getDisplayMetrics().density);
        window.setAttributes(lp);

        // Back press and outside taps do not close the dialog; only the two buttons do.
        setCancelable(false);
        return view;
    }

    public void setOnAgreeOrNotListener(OnAgreeOrNotListener onAgreeOrNotListener) {
        this.onAgreeOrNotListener = onAgreeOrNotListener;
    }

    public interface OnAgreeOrNotListener {
        void onAgree();
    }
}
