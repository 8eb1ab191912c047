/*
 * Callback interface delivering an XDUserResponse to its implementer through userInfo.
 */
package com.zenvetia.app.others;

import com.zenvetia.app.beans.XDUserResponse;

public interface XDUserInfoInter {
    void userInfo(XDUserResponse userResponse);
}
