/*
 * Callback interface delivering an XDRepayPlanResponse to its implementer through hkPlanList.
 */
package com.zenvetia.app.others;

import com.zenvetia.app.beans.XDRepayPlanResponse;

public interface XDHKPlanListInter {
    void hkPlanList(XDRepayPlanResponse response);
}
