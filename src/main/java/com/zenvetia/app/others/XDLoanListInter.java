/*
 * Callback interface delivering an XDUserLoanListResponse to its implementer through loanList.
 */
package com.zenvetia.app.others;

import com.zenvetia.app.beans.XDUserLoanListResponse;

public interface XDLoanListInter {
    void loanList(XDUserLoanListResponse userLoanListResponse);
}
