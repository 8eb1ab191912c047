package com.zenvetia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.zenvetia.app.R;

/**
 * The modal loading spinner; the back key and outside taps do not close it.
 */
public class TTLoadingDialog extends Dialog {

    public TTLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_loading_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
