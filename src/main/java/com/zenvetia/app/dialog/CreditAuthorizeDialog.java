/*
 * Shows a fixed-width, non-cancelable consent dialog whose body text contains a tappable link that
 * opens the credit authorization page in an in-app web view. The host registers an OnAgreeListener
 * through the setter before showing the dialog. The agree button calls that listener, if one is
 * set, and then dismisses. It is the only control that closes the dialog; the link opens a page
 * but leaves the dialog in place.
 */
package com.zenvetia.app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvetia.app.R;
import com.zenvetia.app.activity.TTH5WebViewActivity;
import com.zenvetia.app.utils.IntentUtil;

/**
 * 个人征信授权
 */

public class CreditAuthorizeDialog extends DialogFragment {
    private OnAgreeListener onAgreeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题效果
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.credit_authorize_dialog, null);

        TextView contentTv = (TextView) view.findViewById(R.id.content_tv);
        // The string resource must contain the bracketed title 《个人征信授权书》; if it is missing,
        // indexOf returns -1 and setSpan rejects the range.
        String content = getString(R.string.credit_authorize_content);
        SpannableString spannableString = new SpannableString(content);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://res.example/credit_authorize.html");
                bundle.putString("title", "个人征信授权书");
                IntentUtil.startActivity(getActivity(), TTH5WebViewActivity.class, bundle, false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in blue without an underline, overriding the default link
                // styling.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#4463E1"));
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(span, content.indexOf("《个人征信授权书》"), content.indexOf("《个人征信授权书》") + "《个人征信授权书》".length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpan; the transparent highlight
        // hides the press background.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTv.setHighlightColor(Color.TRANSPARENT);
        contentTv.setText(spannableString);

        view.findViewById(R.id.agree_btn).setOnClickListener(v -> {
            if (onAgreeListener != null) {
                onAgreeListener.onAgree();
            }
            dismiss();
        });

        // getDialog() is already set here because DialogFragment creates its dialog before asking
        // for the content view; padding and background are cleared so the layout alone fills the
        // window.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 302 dp converted to pixels; at density 2.0 this gives 604 px.
        lp.width = (int) (302 * getContext().getResources().getDisplayMetrics().density);
        window.setAttributes(lp);

        setCancelable(false);
        return view;
    }

    public void setOnAgreeListener(OnAgreeListener onAgreeListener) {
        this.onAgreeListener = onAgreeListener;
    }

    public interface OnAgreeListener {
        void onAgree();
    }
}
