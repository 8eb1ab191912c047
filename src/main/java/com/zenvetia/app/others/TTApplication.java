/*
 * Application class that installs MultiDex and keeps a static reference to itself. Only when the
 * stored protocol-agreement flag is true does it start the DNS resolver, the network helper and
 * crash reporting through init. When the flag is false at startup, nothing here calls init later,
 * so another caller must run it before those services are used. uploadPointData sends a tracking
 * event and ignores its outcome.
 */
package com.zenvetia.app.others;

import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.msdk.dns.MSDKDnsResolver;
import com.zenvetia.app.net.TTGApiService;
import com.zenvetia.app.net.TTRetrofitNetHelper;
import com.zenvetia.app.utils.TTConstants;
import com.zenvetia.app.utils.TTSharedUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class TTApplication extends BaseApplication {

    private static TTApplication app;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // MultiDex has to be installed here, before onCreate, so classes in secondary dex files
        // can be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before init so getInstance is non-null for anything init triggers; it stays
        // null until onCreate runs.
        app = this;
        if (TTSharedUtil.getBoolean(this, TTConstants.HAS_AGREE_PROTOCOL, false)) {
            init();
        }
    }

    public void init() {
        MSDKDnsResolver msdkDnsResolver = MSDKDnsResolver.getInstance();
        msdkDnsResolver.init(this, "YOUR_MSDK_APP_ID", "YOUR_DNS_ID", "YOUR_DNS_KEY", "119.29.29.98", false, 1000, true);
        TTRetrofitNetHelper.init(getApplicationContext());
        initBugly();
    }

    public static TTApplication getInstance() {
        return app;
    }

    private void initBugly() {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Crash reports upload only from the main process, whose name equals the package name, or
        // when the name could not be read.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        strategy.setDeviceModel(Build.MODEL);
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // cmdline entries end in NUL bytes; trim strips every character up to U+0020, NUL
                // included, so the result can equal the package name.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    public void uploadPointData(String pageId, String pageName, String elementId, String elementName) {
        // Defaults the remark to "android".
        uploadPointData(pageId, pageName, elementId, elementName, "android");
    }

    /**
     * Fire-and-forget: the event is sent with type "track" and both callbacks do nothing, so
     * failures are silently dropped.
     */
    public void uploadPointData(String pageId, String pageName, String elementId, String elementName, String remark) {
        TTGApiService.uploadPointData(this, "track", pageId, pageName, elementId, elementName, remark, new CallBack() {
            @Override
            public void onSuccess(String result, String url) {

            }

            @Override
            public void onFails(String message) {

            }
        });
    }

}
