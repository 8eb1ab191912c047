package com.zenvetia.app.others;

/**
 * Result of a network request: tag and JSON body, or an error text.
 */
public interface CallBack {
    public void onSuccess(String appTag, String json);
    public void onFails(String error);
}
