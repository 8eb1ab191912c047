/*
 * Lets the user share through up to three targets. getInstance turns the share info into JSON in
 * the arguments, and onCreateView parses it back and gives each target view its entry. bindTarget
 * then hides a view whose entry is missing, or wires a click that opens the system chooser with
 * that entry's text. Cancel only closes the dialog.
 */
package com.zenvetia.app.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.zenvetia.app.R;
import com.zenvetia.app.beans.ShareBean;
import com.zenvetia.app.beans.ShareInfoData;

/**
 * 分享给好友：offers the targets the share info holds; a choice hands its text and link to the system share sheet
 */
public class TTShareDialog extends DialogFragment {

    public static TTShareDialog getInstance(ShareInfoData shareInfo) {
        TTShareDialog dialog = new TTShareDialog();
        Bundle bundle = new Bundle();
        // The object travels as a JSON string and is rebuilt from it with Gson in onCreateView.
        bundle.putString("shareInfo", new Gson().toJson(shareInfo));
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
        View view = inflater.inflate(R.layout.tt_share_dialog, null);
        ShareInfoData shareInfo = new Gson().fromJson(getArguments().getString("shareInfo"), ShareInfoData.class);
        bindTarget(view.findViewById(R.id.wechat_tv), shareInfo.wechat);
        bindTarget(view.findViewById(R.id.wechat_moments_tv), shareInfo.wechat_moments);
        bindTarget(view.findViewById(R.id.qq_tv), shareInfo.qq);
        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> dismiss());

        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (300 * getContext().getResources().getDisplayMetrics().density);
        window.setAttributes(lp);
        return view;
    }

    /** A target the answer leaves out is not offered. */
    private void bindTarget(View target, ShareBean bean) {
        if (bean == null) {
            target.setVisibility(View.GONE);
            return;
        }
        // Each click handler captures its own bean, so the three targets share nothing.
        target.setOnClickListener(v -> {
            // Plain-text share: with content "Hi" and url "U" the text is "Hi" and "U" on two
            // lines, and the title serves as both subject and chooser heading.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, bean.title);
            intent.putExtra(Intent.EXTRA_TEXT, bean.content + "\n" + bean.url);
            startActivity(Intent.createChooser(intent, bean.title));
            dismiss();
        });
    }
}
