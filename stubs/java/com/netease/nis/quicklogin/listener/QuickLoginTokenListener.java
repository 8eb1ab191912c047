// Stand-in for com.netease.nis.quicklogin (NetEase carrier one-key login), written from the app's calls:
// the answer to getting the login token.
package com.netease.nis.quicklogin.listener;

public abstract class QuickLoginTokenListener {
    public abstract void onGetTokenSuccess(String token, String accessCode);

    public abstract void onGetTokenError(String token, String msg);
}
