/*
 * Shows a plain themed dialog telling the user the available credit is short by a given amount.
 * The know button just cancels. The continue button calls the API helper's xdToRecommendActivity
 * and then cancels. The layout is built in onCreate through init, so the amount has to be supplied
 * in the constructor.
 */
package com.zenvetia.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvetia.app.R;
import com.zenvetia.app.net.TTRetrofitApiHelper;

/**
 * 额度不足弹框
 */
public class LimitNotEnoughDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private String amount;

    public LimitNotEnoughDialog(Context context, int theme, String amount) {
        super(context, theme);
        this.context = context;
        this.amount = amount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init(){
        View view = View.inflate(context, R.layout.limit_not_enough_dialog, null);
        setContentView(view);
        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        // The amount is concatenated as it is, so "500" shows 可用额度不足500元, and a null amount would
        // print "null".
        titleTv.setText("可用额度不足" + amount + "元");

        findViewById(R.id.know_btn).setOnClickListener(this);
        findViewById(R.id.continue_btn).setOnClickListener(this);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is 300 dp converted to pixels, for example 900 px at density 3.0.
        lp.width = (int) (context.getResources().getDisplayMetrics().density * 300);
        dialogWindow.setAttributes(lp);

        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.know_btn){
            cancel();
        }else if (view.getId() == R.id.continue_btn){
            TTRetrofitApiHelper.getInstance(context).xdToRecommendActivity();
            cancel();
        }
    }
}
