/*
 * Response whose data lists the reason choices, on top of code and msg.
 */
package com.zenvetia.app.beans;

import java.util.List;

public class CeaseAuthReasonResponse extends TTBaseResponse {

    public List<CeaseAuthReasonBean> data;
}
