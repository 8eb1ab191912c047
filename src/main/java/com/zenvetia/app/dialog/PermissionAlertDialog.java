/*
 * Explains a permission request in a non-cancelable dialog that shows a caller-chosen image above
 * a caller-chosen content layout inside a scroll view. getInstance stores both resource ids as
 * arguments, and onCreate reads them back. onCreateView then inflates the content layout into the
 * ScrollView. Each button calls the matching OnAgreeOrNotListener method, if one is set, and then
 * dismisses, so the host learns the choice through the listener.
 */
package com.zenvetia.app.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.zenvetia.app.R;

/**
 * 权限提示对话框
 */

public class PermissionAlertDialog extends DialogFragment {
    private int imgResId;
    private int contentResId;
    private OnAgreeOrNotListener onAgreeOrNotListener;

    /**
     * @param imgResId     图片id
     * @param contentResId 文本布局id
     */
    public static PermissionAlertDialog getInstance(int imgResId, int contentResId) {
        PermissionAlertDialog dialog = new PermissionAlertDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("imgResId", imgResId);
        bundle.putInt("contentResId", contentResId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题效果
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle bundle = getArguments();
        // Reading the ids in onCreate makes them available before onCreateView; a dialog created
        // without getInstance has no arguments and fails here.
        imgResId = bundle.getInt("imgResId");
        contentResId = bundle.getInt("contentResId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.permission_alert_dialog, null);

        ((ImageView) view.findViewById(R.id.iv)).setImageResource(imgResId);

        ScrollView contentLayout = (ScrollView) view.findViewById(R.id.content_layout);
        // contentResId must name a layout resource. A ScrollView takes a single direct child, so
        // content_layout must be empty in the layout for this add to succeed.
        View contentView = inflater.inflate(contentResId, null);
        contentLayout.addView(contentView);

        view.findViewById(R.id.agree_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAgreeOrNotListener != null) {
                    onAgreeOrNotListener.onAgree();
                }
                dismiss();
            }
        });
        view.findViewById(R.id.disagree_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAgreeOrNotListener != null) {
                    onAgreeOrNotListener.onDisagree();
                }
                dismiss();
            }
        });

        // getDialog() is already set here because DialogFragment creates its dialog before the
        // content view; padding and background are cleared so the layout fills the window.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 320 dp converted to pixels, for example 960 px at density 3.0.
        lp.width = (int) (320 * getContext().getResources().getDisplayMetrics().density);
        window.setAttributes(lp);

        setCancelable(false);
        return view;
    }

    public void setOnAgreeOrNotListener(OnAgreeOrNotListener onAgreeOrNotListener) {
        this.onAgreeOrNotListener = onAgreeOrNotListener;
    }

    public interface OnAgreeOrNotListener {
        void onAgree();

        void onDisagree();
    }
}
