/*
 * Request body listing the agreement entries to send back as read.
 */
package com.zenvetia.app.beans;

import java.util.List;

public class SaveProtocolUpdateRequest {
    public List<ProtocolUpdateInfoBean> agreementReadList;
}
