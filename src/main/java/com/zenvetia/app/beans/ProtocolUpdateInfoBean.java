/*
 * Serializable agreement entry with an id, name, link, version id and internal version string.
 */
package com.zenvetia.app.beans;

import java.io.Serializable;

public class ProtocolUpdateInfoBean implements Serializable {
    public String agreementId;
    public String agreementName;
    public String linkUrl;
    public String agreementVersionId;
    public String insideVersion;
}
