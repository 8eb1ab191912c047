/*
 * Shows a maintenance notice carrying a server message, closable only by its button. getInstance
 * puts the message in the arguments, and onCreateView reads it back into content_tv.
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
 * 系统维护提示，内容为服务器返回的 msg
 */
public class MaintainAlertDialogFragment extends DialogFragment {

    /**
     * Use this factory rather than the constructor, so the message travels in the arguments bundle
     * that onCreateView reads.
     */
    public static MaintainAlertDialogFragment getInstance(String message) {
        MaintainAlertDialogFragment dialog = new MaintainAlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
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
        View view = inflater.inflate(R.layout.maintain_alert_dialog_fragment, null);
        ((TextView) view.findViewById(R.id.content_tv)).setText(getArguments().getString("message"));
        view.findViewById(R.id.know_btn).setOnClickListener(v -> dismiss());

        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 300 dp converted to pixels, for example 900 px at density 3.0. The decor
        // padding is removed and the background made transparent so the layout alone sets the
        // look.
        lp.width = (int) (300 * getContext().getResources().getDisplayMetrics().density);
        window.setAttributes(lp);

        // Only the button closes the notice.
        setCancelable(false);
        return view;
    }
}
