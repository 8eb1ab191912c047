// Stand-in for com.netease.nis.quicklogin.QuickLogin (NetEase carrier one-key login), written from the app's calls.
// The device number is the system property quicklogin.mobile. Set: getting the number answers it masked
// (138****0000) and onePass answers token "ql-<mobile>" and access code "qa-<mobile>", which the backend
// stand-in maps back to the number; no login page is shown. Unset: both fail, and the app falls back to SMS login.
// Answers arrive on the main looper.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class QuickLogin {
    private static QuickLogin instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        if (instance == null) instance = new QuickLogin();
        return instance;
    }

    /** Takes the login page's look; this stand-in shows no page. */
    public void setUnifyUiConfig(UnifyUiConfig config) {
    }

    public void prefetchMobileNumber(final QuickLoginPreMobileListener listener) {
        final String mobile = mobile();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (mobile == null) listener.onGetMobileNumberError("", "no device number (quicklogin.mobile unset)");
                else listener.onGetMobileNumberSuccess("ql-" + mobile, mask(mobile));
            }
        });
    }

    public void onePass(final QuickLoginTokenListener listener) {
        final String mobile = mobile();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (mobile == null) listener.onGetTokenError("", "no device number (quicklogin.mobile unset)");
                else listener.onGetTokenSuccess("ql-" + mobile, "qa-" + mobile);
            }
        });
    }

    /** Closes the login page; there is none here. */
    public void quitActivity() {
    }

    private static String mobile() {
        String mobile = System.getProperty("quicklogin.mobile");
        return mobile == null || mobile.trim().isEmpty() ? null : mobile.trim();
    }

    private static String mask(String mobile) {
        return mobile.length() < 11 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }
}
