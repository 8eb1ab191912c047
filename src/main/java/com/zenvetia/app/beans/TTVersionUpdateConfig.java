/*
 * Serializable update settings: an integer constraintUpdate flag, change text, download URL and
 * version string.
 */
package com.zenvetia.app.beans;

import java.io.Serializable;

public class TTVersionUpdateConfig implements Serializable {

    public int constraintUpdate;
    public String updateContent;
    public String downloadUrl;
    public String outsideVersion;
}
