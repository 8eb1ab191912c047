/*
 * Share content: text, title, target URL and icon.
 */
package com.zenvetia.app.beans;

public class ShareBean {
    public String content;
    public String title;
    public String url;
    public String icon;
}
