// Stand-in for com.netease.nis.quicklogin (NetEase carrier one-key login), written from the app's calls:
// clicks on the app's own views on the login page.
package com.netease.nis.quicklogin.utils;

import android.content.Context;
import android.view.View;

public class LoginUiHelper {
    public interface CustomViewListener {
        void onClick(Context context, View view);
    }
}
