/*
 * Non-cancelable agreement dialog whose close and agree buttons each report to one OnCloseListener
 * and then dismiss. Subclasses only swap the inflated layout through getLayoutId(), and that
 * layout must contain both close_btn and agree_btn views. Without a listener, both buttons simply
 * close the dialog.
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
 * 协议确认对话框：勾选协议时弹出，关闭则取消勾选，同意则记录
 */
public class ProtocolConfirmDialog extends DialogFragment {
    /**
     * Optional; set it before the dialog is shown, since the click handlers read it at click time.
     */
    private OnCloseListener onCloseListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题效果
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * The layout with the agreement texts; subclasses show their own agreements.
     */
    protected int getLayoutId() {
        return R.layout.protocol_confirm_dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), null);

        // The listener runs before dismiss, while the dialog is still attached.
        view.findViewById(R.id.close_btn).setOnClickListener(v -> {
            if (onCloseListener != null) {
                onCloseListener.onClose();
            }
            dismiss();
        });
        view.findViewById(R.id.agree_btn).setOnClickListener(v -> {
            if (onCloseListener != null) {
                onCloseListener.onConfirm();
            }
            dismiss();
        });

        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 300 dp converted to pixels, for example 900 px at density 3.0.
        lp.width = (int) (300 * getContext().getResources().getDisplayMetrics().density);
        window.setAttributes(lp);

        // One of the two buttons must be chosen, so the box never stays ticked without consent.
        setCancelable(false);
        return view;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    /**
     * onClose answers the close button and onConfirm the agree button; exactly one of them is
     * called per dialog.
     */
    public interface OnCloseListener {
        void onClose();

        void onConfirm();
    }
}
