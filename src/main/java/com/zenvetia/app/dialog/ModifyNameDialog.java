/*
 * Collects a new name in a bottom sheet and hands it to the host through OnSureListener. The sure
 * button trims the input. An empty result gets a toast and keeps the sheet open; otherwise the
 * name is reported and the sheet dismisses. The close icon dismisses without reporting anything.
 */
package com.zenvetia.app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenvetia.app.R;
import com.zenvetia.app.utils.TTToastUtil;

/**
 * 修改姓名
 */

public class ModifyNameDialog extends BottomSheetDialogFragment {
    private OnSureListener onSureListener;
    private EditText nameEdt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.modify_name_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameEdt = (EditText) view.findViewById(R.id.name_edt);

        view.findViewById(R.id.sure_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input of only spaces counts as empty, and "  abc " is passed on
                // as "abc".
                String name = nameEdt.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    TTToastUtil.showCustomToast(getActivity(), "请输入姓名");
                } else {
                    // The listener is optional; without one, a valid name still closes the sheet.
                    if (onSureListener != null) {
                        onSureListener.onSure(name);
                    }
                    dismiss();
                }
            }
        });

        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnSureListener(OnSureListener onSureListener) {
        this.onSureListener = onSureListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 去掉默认背景
        View bgView = getDialog().getWindow().findViewById(R.id.design_bottom_sheet);
        // design_bottom_sheet is the support library's sheet container; clearing its background
        // lets the layout's own shape show, and the container may be absent, hence the null check.
        if (bgView != null) {
            bgView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public interface OnSureListener {
        void onSure(String name);
    }
}
