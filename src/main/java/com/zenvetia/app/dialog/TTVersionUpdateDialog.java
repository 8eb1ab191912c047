/*
 * Shows a version update notice built from a config and opens its download URL in whatever app
 * handles it. With constraintUpdate 2 the update is forced: the cancel button is hidden, back and
 * outside taps do not close the dialog, and the update button leaves it open. Any other value
 * allows closing.
 */
package com.zenvetia.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvetia.app.R;
import com.zenvetia.app.beans.TTVersionUpdateConfig;

/**
 * 版本更新：constraintUpdate 1 可稍后更新，2 强制更新（无取消，不可关闭）
 */
public class TTVersionUpdateDialog extends Dialog {
    private final Activity activity;
    private final TTVersionUpdateConfig config;

    public TTVersionUpdateDialog(Activity activity, TTVersionUpdateConfig config) {
        super(activity, R.style.tt_dialog_style);
        this.activity = activity;
        this.config = config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_version_update_dialog);
        // Only 2 forces; 1, 0 or any other value leaves the dialog closable.
        boolean forced = config.constraintUpdate == 2;

        ((TextView) findViewById(R.id.version_tv)).setText("V" + config.outsideVersion);
        ((TextView) findViewById(R.id.content_tv)).setText(config.updateContent);

        findViewById(R.id.update_btn).setOnClickListener(v -> {
            // The download page opens in the browser; a forced update keeps the dialog up.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.downloadUrl)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            if (!forced) {
                dismiss();
            }
        });
        View cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setVisibility(forced ? View.GONE : View.VISIBLE);
        cancelBtn.setOnClickListener(v -> dismiss());

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is 300 dp from the activity's density, e.g. 750 px at density 2.5.
        lp.width = (int) (300 * activity.getResources().getDisplayMetrics().density);
        window.setAttributes(lp);

        // Outside taps never close it, even when optional; only the back button follows forced.
        setCanceledOnTouchOutside(false);
        setCancelable(!forced);
    }
}
