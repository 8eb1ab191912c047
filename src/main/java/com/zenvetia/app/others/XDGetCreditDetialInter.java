/*
 * Callback interface delivering a GetCreditDetail to its implementer through getGreditDetial.
 */
package com.zenvetia.app.others;

import com.zenvetia.app.beans.GetCreditDetail;

public interface XDGetCreditDetialInter {
    void getGreditDetial(GetCreditDetail getCreditDetail);
}
