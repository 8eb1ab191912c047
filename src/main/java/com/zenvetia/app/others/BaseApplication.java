package com.zenvetia.app.others;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.zenvetia.app.dialog.MaintainAlertDialogFragment;

/**
 * Holds the one maintenance dialog shared by every screen.
 */
public class BaseApplication extends Application {

    public static MaintainAlertDialogFragment maintainAlertDialog;

    public static void showMaintainDialog(Context context, String message) {
        // Only one maintenance dialog is shown at a time; later calls are ignored while it is
        // visible. showNow shows it at once, so answers arriving in the same frame see it.
        if (maintainAlertDialog != null && maintainAlertDialog.getDialog() != null && maintainAlertDialog.getDialog().isShowing()){
            return;
        }
        // Other context types show nothing.
        if (context instanceof FragmentActivity){
            maintainAlertDialog = MaintainAlertDialogFragment.getInstance(message);
            maintainAlertDialog.showNow(((FragmentActivity)context).getSupportFragmentManager(),"maintainAlertDialog");
        }
    }

}
