/*
 * Response whose data is a TTVersionUpdateConfig.
 */
package com.zenvetia.app.beans;

public class VersionUpdateResponse extends TTBaseResponse {
    public TTVersionUpdateConfig data;
}
