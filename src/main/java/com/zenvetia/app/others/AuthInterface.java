/*
 * Callback interface handing a TTAuthConfigResponse to its implementer through auth.
 */
package com.zenvetia.app.others;

import com.zenvetia.app.beans.TTAuthConfigResponse;

public interface AuthInterface {
    void auth(TTAuthConfigResponse authConfigResponse);
}
