package com.zenvetia.app.others;

/**
 * Result of a network request: the JSON body and the request url/path, or an error text.
 */
public interface CallBack {
    public void onSuccess(String result, String url);
    public void onFails(String error);
}
