/*
 * Share content for each channel: WeChat Moments, WeChat and QQ.
 */
package com.zenvetia.app.beans;

public class ShareInfoData {
    public ShareBean wechat_moments;
    public ShareBean wechat;
    public ShareBean qq;
}
