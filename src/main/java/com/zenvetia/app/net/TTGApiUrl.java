/*
 * BASE_URL is the empty prefix that TTGAsyncTask puts in front of each url.
 */
package com.zenvetia.app.net;

public class TTGApiUrl {
    public static final String BASE_URL = "";
}
