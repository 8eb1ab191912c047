/*
 * Callback interface delivering an XDCreditLineResponse to its implementer through credit.
 */
package com.zenvetia.app.others;

import com.zenvetia.app.beans.XDCreditLineResponse;

public interface XDCreditInter {
    void credit(XDCreditLineResponse creditLineResponse);
}
