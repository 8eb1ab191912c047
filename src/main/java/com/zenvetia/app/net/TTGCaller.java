/*
 * Sends form-encoded POST requests synchronously and returns the response body as text, or null
 * when the call throws. A single OkHttpClient is kept in a static field and built on the first
 * call, and it resolves host names through MSDKDnsResolver rather than the system resolver. Each
 * call reads device and app details from the given Context and sends them as headers. When stored
 * user info exists, its access and refresh tokens are added as headers too. The call blocks its
 * thread until the body is read, so Android callers must run it off the main thread.
 */
package com.zenvetia.app.net;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.msdk.dns.MSDKDnsResolver;
import com.zenvetia.app.beans.TTGUserInfo;
import com.zenvetia.app.utils.TTConstants;
import com.zenvetia.app.utils.TTGKeyConstants;
import com.zenvetia.app.utils.TTGUserUtils;
import com.zenvetia.app.utils.TTToolsUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TTGCaller {

    /**
     * Created once by the first doPost and reused by every later call, so its DNS setting applies
     * to all requests.
     */
    private static OkHttpClient client = null;

    /**
     * Keys whose value is null are left out of the form. The url must be one OkHttp accepts, since
     * Request.Builder.url throws on a malformed one outside the try below.
     */
    public static String doPost(Context context, String url, Map<String, String> map) {
        if (client == null) {
            client = new OkHttpClient.Builder().dns(new Dns() {
                @Override
                public List<InetAddress> lookup(String host) {

                    MSDKDnsResolver resolver = MSDKDnsResolver.getInstance();
                    // The resolver answers with one string that may hold several addresses
                    // separated by semicolons.
                    String result = resolver.getAddrByName(host);

                    // split drops trailing empty entries, so an answer made only of separators,
                    // such as ";;", yields an empty array and the early return below.
                    String[] results = result.split(";");
                    if (results.length == 0) {
                        return Collections.emptyList();
                    }
                    List<InetAddress> hosts = new ArrayList<>(results.length);
                    for (String ip : results) {
                        // "0" marks a failed resolution
                        if (!"0".equals(ip)) {
                            try {
                                // An entry that is an IP literal is parsed without another lookup.
                                // An entry that fails to parse is dropped, and the rest are still
                                // returned.
                                InetAddress address = InetAddress.getByName(ip);
                                hosts.add(address);
                            } catch (UnknownHostException e) {
                            }
                        }
                    }
                    // An empty list makes OkHttp fail the connection, which reaches the catch in
                    // doPost as an exception and yields null.
                    return hosts;
                }
            }).build();
        }

        // Device and app details are read again on every call; they are not cached with the
        // client.
        String channel = TTToolsUtil.getChannel(context);
        String osVersion = TTToolsUtil.getOSVersion();
        String deviceId = TTToolsUtil.getIMEI(context);
        String packageName = context.getApplicationInfo().packageName;

        // Stored user info decides which header set is used. Without it, the two token headers are
        // left out entirely rather than sent empty.
        TTGUserInfo bean = TTGUserUtils.getUserInfo(context);
        Request request = null;
        FormBody.Builder builder = new FormBody.Builder();

        for (String key : map.keySet()) {
            if (map.get(key) != null) {
                builder.add(key, map.get(key));
            }
        }

        FormBody formBody = builder.build();
        // With user info present, a null or empty token is sent as an empty header value, because
        // OkHttp does not accept null header values.
        if (bean != null) {
            request = new Request.Builder()
                    .url(url)
                    .addHeader("appPath", packageName)//包名
                    .addHeader("channelId", channel)//渠道
                    .addHeader("insideVersion", TTGKeyConstants.VERSION)//版本号
                    .addHeader("deviceVersion", osVersion)//操作系统
                    .addHeader("productCode", TTGKeyConstants.productCode)//产品代码
                    .addHeader("deviceId", deviceId)//设备号
                    .addHeader("appCode", TTConstants.TT_APP_CODE)//app编号
                    .addHeader("deviceType", "2")//设备类型
                    .addHeader("XR-AccessToken", TextUtils.isEmpty(bean.accessToken) ? "" : bean.accessToken)
                    .addHeader("XR-RefreshToken", TextUtils.isEmpty(bean.refreshToken) ? "" : bean.refreshToken)
                    .addHeader("mchUuid", TTConstants.MCH_UUID)
                    .post(formBody)
                    .build();
        } else {
            // Same headers as above, minus XR-AccessToken and XR-RefreshToken.
            request = new Request.Builder()
                    .url(url)
                    .addHeader("appPath", packageName)//包名
                    .addHeader("channelId", channel)//渠道
                    .addHeader("insideVersion", TTGKeyConstants.VERSION)//版本号
                    .addHeader("deviceVersion", osVersion)//操作系统
                    .addHeader("productCode", TTGKeyConstants.productCode)//产品代码
                    .addHeader("deviceId", deviceId)//设备号
                    .addHeader("appCode", TTConstants.TT_APP_CODE)//app编号
                    .addHeader("deviceType", "2")//设备类型
                    .addHeader("mchUuid", TTConstants.MCH_UUID)
                    .post(formBody)
                    .build();
        }

        try {
            // execute blocks until the response arrives, and the body is then read fully into a
            // String. The status code is not checked, so an error response's body is returned like
            // a success.
            Response response = client.newCall(request).execute();
            return response.body().string();
        } catch (Exception e) {
            // Any failure, such as no network or a body read error, is printed and reported to the
            // caller as null.
            e.printStackTrace();
            return null;
        }
    }
}
