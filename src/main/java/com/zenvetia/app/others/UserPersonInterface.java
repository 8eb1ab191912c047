/*
 * Callback interface delivering a UserPersonResponse to its implementer through personInfo.
 */
package com.zenvetia.app.others;

import com.zenvetia.app.beans.UserPersonResponse;

public interface UserPersonInterface {
    void personInfo(UserPersonResponse userPersonResponse);
}
