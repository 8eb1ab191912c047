// Stand-in for com.tencent.bugly.crashreport.CrashReport (Bugly crash reporting), written from the app's calls:
// takes its settings and reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
    }

    public static class UserStrategy {
        public UserStrategy(Context context) {
        }

        public void setUploadProcess(boolean uploadProcess) {
        }

        public void setDeviceModel(String deviceModel) {
        }
    }
}
