// Stand-in for com.netease.nis.quicklogin (NetEase carrier one-key login), written from the app's calls:
// the login page's privacy check (the stand-in shows no page, so it is never asked).
package com.netease.nis.quicklogin.listener;

import android.widget.TextView;

public interface LoginListener {
    /** True when the app has told the user itself. */
    boolean onDisagreePrivacy(TextView protocolTextView);
}
