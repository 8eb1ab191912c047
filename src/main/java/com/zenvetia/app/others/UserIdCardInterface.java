/*
 * Callback interface passing a UserIdCardResponse to its implementer through auth.
 */
package com.zenvetia.app.others;

import com.zenvetia.app.beans.UserIdCardResponse;

public interface UserIdCardInterface {
    void auth(UserIdCardResponse userIdCardResponse);
}
