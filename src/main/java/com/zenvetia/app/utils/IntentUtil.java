/*
 * Starts an activity from a class and an optional bundle, with or without a result request, and
 * can finish the caller afterwards.
 */
package com.zenvetia.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IntentUtil {

    /**
     * Starts cls with the bundle as extras when not null; finish closes the calling activity.
     */
    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle, boolean finish) {
        activity.startActivity(intent(activity, cls, bundle));
        // finish comes after the start call, so the new screen is already requested when this one
        // closes.
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Same as startActivity, with requestCode passed to startActivityForResult.
     */
    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, boolean finish, int requestCode) {
        activity.startActivityForResult(intent(activity, cls, bundle), requestCode);
        if (finish) {
            activity.finish();
        }
    }

    private static Intent intent(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}
