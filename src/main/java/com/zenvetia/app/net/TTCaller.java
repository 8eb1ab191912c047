/*
 * Sends a String map as a JSON POST and blocks until the response body has been read. Any
 * exception gives null. One OkHttpClient is built on the first call and reused after that. It has
 * an encryption interceptor, long timeouts and a DNS hook that asks MSDKDnsResolver for addresses.
 * Because the call blocks, callers must run it off the main thread, as TTAsyncTask does.
 */
package com.zenvetia.app.net;

import android.content.Context;

import com.tencent.msdk.dns.MSDKDnsResolver;
import com.zenvetia.app.utils.TTJsonUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TTCaller {
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    /**
     * Built lazily by the first doPost. The Context given to NetCryptoIntercept is the one from
     * that first call.
     */
    private static OkHttpClient client;
    //OkHttp 请求
    public static String doPost(Context context, String url, Map<String, String> params) {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .addInterceptor(new NetCryptoIntercept(context))
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(70, TimeUnit.SECONDS);
            //设置自定义DNS
            builder.dns(new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) {
                    MSDKDnsResolver msdkDnsResolver = MSDKDnsResolver.getInstance();
                    String addStr = msdkDnsResolver.getAddrByName(hostname);
                    // The resolver returns addresses separated by ";".
                    String[] ips = addStr.split(";");
                    if (ips.length == 0) {
                        return Collections.emptyList();
                    }
                    List<InetAddress> inetAddressList = new ArrayList<>(ips.length);
                    for (String ip : ips) {
                        if (!"0".equals(ip)) {
                            try {
                                // Given a literal IP, getByName parses it without a lookup.
                                // Entries it cannot parse are dropped.
                                InetAddress inetAddress = InetAddress.getByName(ip);
                                inetAddressList.add(inetAddress);
                            } catch (UnknownHostException ignored) {
                            }
                        }
                    }
                    return inetAddressList;
                }
            });
            client = builder.build();
        }
        // TTJsonUtils turns the map into the JSON text of the body.
        RequestBody body = RequestBody.create(JSON, TTJsonUtils.objectToStr(params));
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(url).post(body).build();
        try {
            Response response = client.newCall(request).execute();
            // The body is returned whatever the HTTP status, so an error page reaches TTAsyncTask
            // and its parser as-is.
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            // null tells TTAsyncTask to report onFails("0").
            return null;
        }
    }

}
