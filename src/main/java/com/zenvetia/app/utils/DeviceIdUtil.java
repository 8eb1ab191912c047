package com.zenvetia.app.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The id travels as the deviceId header, so it is never null and only ASCII.
 */
public class DeviceIdUtil {

    private static final String KEY = "device_id";

    /**
     * ANDROID_ID when the system has one; otherwise a random UUID kept in the preferences.
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(id) && id.matches("[\\x21-\\x7e]+")) {
            return id;
        }
        id = (String) TTSPUtils.get(context, KEY, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            TTSPUtils.put(context, KEY, id);
        }
        return id;
    }
}
