/*
 * Lists updated agreements as tappable links and waits for the know button before the caller goes
 * on. getInstance stores the list as a Serializable argument. onCreateView reads the list back,
 * adds one TextView per entry that opens that agreement in TTH5WebViewActivity, and wires the
 * button to OnKnowListener. Since the dialog cannot be cancelled, that button is the only way to
 * close it.
 */
package com.zenvetia.app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.app.R;
import com.zenvetia.app.activity.TTH5WebViewActivity;
import com.zenvetia.app.beans.ProtocolUpdateInfoBean;
import com.zenvetia.app.utils.IntentUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 协议更新提示：列出更新的协议，点击查看，"我知道了"后继续
 */
public class ProtocolUpdateDialog extends DialogFragment {
    /**
     * Optional; without it, the button only dismisses.
     */
    private OnKnowListener onKnowListener;

    public static ProtocolUpdateDialog getInstance(List<ProtocolUpdateInfoBean> list) {
        ProtocolUpdateDialog dialog = new ProtocolUpdateDialog();
        Bundle bundle = new Bundle();
        // The cast means the caller must pass a List implementation that is Serializable, such as
        // ArrayList, or this line throws.
        bundle.putSerializable("list", (Serializable) list);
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
        View view = inflater.inflate(R.layout.protocol_update_dialog, null);

        // An empty list leaves protocol_layout empty, so only the button is shown.
        List<ProtocolUpdateInfoBean> list = (List<ProtocolUpdateInfoBean>) getArguments().getSerializable("list");
        LinearLayout protocolLayout = (LinearLayout) view.findViewById(R.id.protocol_layout);
        // One link per agreement, e.g. 《用户协议》, opening its linkUrl.
        for (ProtocolUpdateInfoBean bean : list) {
            TextView tv = new TextView(getContext());
            tv.setText("《" + bean.agreementName + "》");
            tv.setTextColor(Color.parseColor("#4463E1"));
            // setTextSize(float) is in sp, while the padding of 8 is raw pixels, not dp.
            tv.setTextSize(14);
            tv.setPadding(0, 8, 0, 8);
            tv.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                // The url key is set, so TTH5WebViewActivity loads the page instead of showing
                // inline content.
                bundle.putString("url", bean.linkUrl);
                bundle.putString("title", bean.agreementName);
                IntentUtil.startActivity(getActivity(), TTH5WebViewActivity.class, bundle, false);
            });
            protocolLayout.addView(tv);
        }

        view.findViewById(R.id.know_btn).setOnClickListener(v -> {
            if (onKnowListener != null) {
                onKnowListener.onKnow();
            }
            dismiss();
        });

        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (300 * getContext().getResources().getDisplayMetrics().density);
        // 300 dp converted to pixels, for example 900 px at density 3.0.
        window.setAttributes(lp);

        // The home dialog chain continues only from the button.
        setCancelable(false);
        return view;
    }

    public void setOnKnowListener(OnKnowListener onKnowListener) {
        this.onKnowListener = onKnowListener;
    }

    public interface OnKnowListener {
        void onKnow();
    }
}
