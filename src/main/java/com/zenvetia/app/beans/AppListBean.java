/*
 * Serializable record of one installed app: name, package, version and install time.
 */
package com.zenvetia.app.beans;

import java.io.Serializable;

public class AppListBean implements Serializable {
    public String appName;
    public String appPackage;
    public String version;
    public String installTime;
}
