/*
 * Shows a notice whose one button only closes it. getInstance takes no arguments, so the content
 * comes from the layout alone. The window gets the same transparent, unpadded, 300 dp wide look as
 * the app's other dialogs.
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
 * 首页每日一次的新人福利提示
 */
public class TTNewPersonBenefitDialogFragment extends DialogFragment {

    public static TTNewPersonBenefitDialogFragment getInstance() {
        return new TTNewPersonBenefitDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题效果
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tt_new_person_benefit_dialog_fragment, null);
        view.findViewById(R.id.know_btn).setOnClickListener(v -> dismiss());

        // getDialog() is already set here, since DialogFragment builds its Dialog before asking
        // for the view.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        // At density 2 the width is 600 px.
        lp.width = (int) (300 * getContext().getResources().getDisplayMetrics().density);
        window.setAttributes(lp);
        return view;
    }
}
