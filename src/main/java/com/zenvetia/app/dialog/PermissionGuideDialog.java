/*
 * Guides the user to grant a denied permission through a titled dialog whose agree button opens
 * this app's system settings page. Two getInstance overloads store the title, the content and,
 * optionally, isLocationService as arguments. onCreate reads them, with isLocationService
 * defaulting to false, and onCreateView binds them. Both buttons report to OnAgreeOrNotListener,
 * if one is set, before dismissing, and the dialog cannot be cancelled by back press or outside
 * taps.
 */
package com.zenvetia.app.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvetia.app.R;

/**
 * 权限设置引导对话框
 */

public class PermissionGuideDialog extends DialogFragment {
    private String title;
    private String content;
    private boolean isLocationService = false;
    private OnAgreeOrNotListener onAgreeOrNotListener;

    /**
     * Leaves isLocationService unset, so onCreate falls back to false and agree opens the settings
     * page.
     */
    public static PermissionGuideDialog getInstance(String title, String content) {
        PermissionGuideDialog dialog = new PermissionGuideDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Passing true makes agree only notify and dismiss, with no settings screen.
     */
    public static PermissionGuideDialog getInstance(String title, String content, boolean isLocationService) {
        PermissionGuideDialog dialog = new PermissionGuideDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putBoolean("isLocationService", isLocationService);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题效果
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        title = getArguments().getString("title");
        content = getArguments().getString("content");
        isLocationService = getArguments().getBoolean("isLocationService", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.permission_guide_dialog, null);

        ((TextView) view.findViewById(R.id.title_tv)).setText(title);
        ((TextView) view.findViewById(R.id.content_tv)).setText(content);

        view.findViewById(R.id.agree_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before either branch, so it is notified even when the settings
                // screen opens next.
                if (onAgreeOrNotListener != null) {
                    onAgreeOrNotListener.onAgree();
                }

                if (isLocationService) {
                    // 定位服务场景下不跳转应用设置页
                    dismiss();
                    return;
                }

                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task rather than on
                // top of this app's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The package: URI points the details screen at this app, e.g.
                // package:com.zenvetia.app.
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                intent.setData(uri);
                // dismiss follows startActivity, so the dialog is gone when the user comes back
                // from settings.
                startActivity(intent);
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
        // content view; padding and background are cleared so the layout alone sets the look.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 300 dp converted to pixels, for example 600 px at density 2.0.
        lp.width = (int) (300 * getContext().getResources().getDisplayMetrics().density);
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
