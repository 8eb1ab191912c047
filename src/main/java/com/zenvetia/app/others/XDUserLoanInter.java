/*
 * Callback interface delivering an XDUserLoanResponse to its implementer through userLoan.
 */
package com.zenvetia.app.others;

import com.zenvetia.app.beans.XDUserLoanResponse;

public interface XDUserLoanInter {
    void userLoan(XDUserLoanResponse xdUserLoanResponse);
}
