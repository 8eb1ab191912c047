/*
 * Offers a bottom sheet with camera, album and cancel rows for choosing where an ID card image
 * comes from. The camera and album rows call the matching OnCameraOrAlbumListener method, if one
 * was set, and then dismiss; cancel only dismisses.
 */
package com.zenvetia.app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetia.app.R;

/**
 * 身份证选择对话框
 */

public class IdCardSelectDialog extends BottomSheetDialogFragment {
    private OnCameraOrAlbumListener onCameraOrAlbumListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.id_card_select_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.camera_tv).setOnClickListener(v -> {
            if (onCameraOrAlbumListener != null) {
                onCameraOrAlbumListener.onCamera();
            }
            dismiss();
        });
        view.findViewById(R.id.album_tv).setOnClickListener(v -> {
            if (onCameraOrAlbumListener != null) {
                onCameraOrAlbumListener.onAlbum();
            }
            dismiss();
        });
        view.findViewById(R.id.cancel_tv).setOnClickListener(v -> dismiss());
    }

    @Override
    public void onStart() {
        super.onStart();
        // 去掉默认背景
        View bgView = getDialog().getWindow().findViewById(R.id.design_bottom_sheet);
        // design_bottom_sheet is the support library's sheet container; making it transparent lets
        // the layout's own background shape show, and the null check covers a missing container.
        if (bgView != null) {
            bgView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setOnCameraOrAlbumListener(OnCameraOrAlbumListener onCameraOrAlbumListener) {
        this.onCameraOrAlbumListener = onCameraOrAlbumListener;
    }

    /**
     * Neither method receives arguments; the dialog only reports which row was chosen.
     */
    public interface OnCameraOrAlbumListener {
        void onCamera();

        void onAlbum();
    }
}
