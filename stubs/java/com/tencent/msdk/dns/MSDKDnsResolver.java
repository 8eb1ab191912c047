// Stand-in for com.tencent.msdk.dns.MSDKDnsResolver (Tencent HTTPDNS), written from the app's calls. It asks no
// server: every host name resolves to the system property httpdns.address, in the resolver's answer form
// "ipv4;ipv6" with "0" for a missing side (an IPv6 setting goes to the second side). Unset, the answer is "0".
package com.tencent.msdk.dns;

import android.content.Context;

public class MSDKDnsResolver {
    private static final MSDKDnsResolver INSTANCE = new MSDKDnsResolver();

    public static MSDKDnsResolver getInstance() {
        return INSTANCE;
    }

    /** Takes the app's HTTPDNS account settings; none of them is used. */
    public void init(Context context, String appId, String dnsId, String dnsKey, String dnsIp, boolean debug,
                     int timeout, boolean enableReport) {
    }

    public String getAddrByName(String domain) {
        String address = System.getProperty("httpdns.address");
        if (address == null || address.trim().isEmpty()) return "0";
        address = address.trim();
        return address.contains(":") ? "0;" + address : address + ";0";
    }
}
