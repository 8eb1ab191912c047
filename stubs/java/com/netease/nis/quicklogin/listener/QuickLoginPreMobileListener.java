// Stand-in for com.netease.nis.quicklogin (NetEase carrier one-key login), written from the app's calls:
// the answer to getting the device number.
package com.netease.nis.quicklogin.listener;

public abstract class QuickLoginPreMobileListener {
    public abstract void onGetMobileNumberSuccess(String token, String mobileNumber);

    public abstract void onGetMobileNumberError(String token, String msg);
}
