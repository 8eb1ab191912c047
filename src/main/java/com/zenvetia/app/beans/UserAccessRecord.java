/*
 * Tracking event record. type defaults to track, remark defaults to android, and stayTime stays
 * null unless it is set.
 */
package com.zenvetia.app.beans;

public class UserAccessRecord {
    // 页面名称
    public String pageName;
    public String pageId;
    public String type = "track";
    public String elementId;
    public String elementName;
    public Long stayTime = null;
    public String elementPosition;
    public String remark = "android";
}
