/*
 * Callback interface handing one AuthItem to its implementer through call.
 */
package com.zenvetia.app.others;

import com.zenvetia.app.beans.AuthItem;

public interface XDAuthBtnInter {
    void call(AuthItem authItem);
}
