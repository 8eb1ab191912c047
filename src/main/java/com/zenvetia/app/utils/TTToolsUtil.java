/*
 * Collects assorted helpers: app and device identifiers, masking of phone, card and name strings
 * for display, permission checks, number and date formatting, list slicing, and a
 * logout-and-relaunch flow. The methods are static and independent; getChannel, getOSVersion,
 * getIMEI and getAppVersionName feed TTUserUtils.getUserInfoJson. reLogin clears the stored user
 * info, shows a toast and then starts an activity by implicit action.
 */
package com.zenvetia.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;

import com.zenvetia.app.base.BaseActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class TTToolsUtil {

    public static String getAppVersionName(Context context) {
        if (context == null) {
            return "";
        }
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // An empty or missing versionName becomes ""; a lookup exception also ends with ""
            // because the initial value is kept.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    public static String getChannel(Context context) {
        // Default channel when TT_CHANNEL meta-data is absent or the lookup throws.
        String res = "40000";
        String pkg = context.getPackageName();
        try {
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    android.content.pm.ApplicationInfo appInfo = pm.getApplicationInfo(pkg,
                            PackageManager.GET_META_DATA);
                    if (appInfo != null) {
                        if (appInfo.metaData != null) {
                            Object value = appInfo.metaData.get("TT_CHANNEL");
                            // Concatenation turns a missing key into the text "null", which is
                            // mapped back to the default; numeric meta-data such as 10001 becomes
                            // "10001".
                            res = "" + value;
                            if (res.equals("null")) {
                                res = "40000";
                            }
                            return res;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = "40000";
        }
        return res;
    }

    public static String getOSVersion() {
        return Build.VERSION.SDK_INT + "";
    }

    public static String getIMEI(Context context) {
        return DeviceIdUtil.getDeviceId(context);
    }

    public static String getDateTimeFromMillisecond(Long millisecond) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String dateString = formatter.format(new Date(millisecond));
        return dateString;
    }


    public static String setPhoneHide(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return phone;
        }
        if (phone.length() < 11) {
            return phone;
        }

        // Keeps the first three characters and everything from index 7; e.g. "12345678901" becomes
        // "123****8901". Inputs shorter than 11 characters come back unchanged.
        return phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
    }

    public static String setCardHide(String cardNum) {
        // Everything but the first and last characters is swapped for twelve asterisks regardless
        // of length; e.g. "1234567890" becomes "1************0".
        CharSequence substring = cardNum.subSequence(1, cardNum.length() - 1);
        cardNum = cardNum.replace(substring, "************");
        return cardNum;
    }


    public static String setNameHide(String name) {
        String nameHide;
        // Only the leading characters are masked, not their repeats later in the name.
        if (name.length() >= 4) {
            String replace = name.substring(0, 2);
            // replaceFirst takes a regex, so Pattern.quote keeps the prefix literal; e.g. "abcd"
            // becomes "**cd" and "abc" becomes "*bc".
            nameHide = name.replaceFirst(Pattern.quote(replace), "**");
        } else if (name.length() == 3) {
            String replace = name.substring(0, 1);
            nameHide = name.replaceFirst(Pattern.quote(replace), "*");
        } else {
            String replace = name.substring(0, 1);
            nameHide = name.replaceFirst(Pattern.quote(replace), "*");
        }
        return nameHide;
    }

    public static boolean selfPermissionGranted(String permission, Context context) {

        boolean result = false;
        // ContextCompat is used from M on and PermissionChecker below M; either way only
        // PERMISSION_GRANTED yields true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        } else {
            if (PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }


    public static String formateString2Double(String value) {
        // Formats with exactly two decimals and at least one integer digit, e.g. "3.14159" gives
        // "3.14" and ".5" gives "0.50"; unparsable text throws NumberFormatException.
        double doubleValue = Double.parseDouble(value);
        DecimalFormat df = new DecimalFormat("######0.00");
        return df.format(doubleValue);
    }

    public static String getPackageName(Context context) {
        String packageName;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            packageName = packInfo.packageName;
        } catch (Exception e) {
            packageName = "";
        }
        return packageName;
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }
    /**
     * 将一个list按每组slices个元素拆分成多个list，最后不足一组的元素单独成组
     */
    public static <T> List<List<T>> split(List<T> source, int slices) {
        // A null source or a slice size below 1 yields null rather than an empty list.
        if (source == null || slices < 1) {
            return null;
        }

        List<List<T>> result = new ArrayList<>();
        int size = source.size();
        if (size <= slices) {
            // The source list itself goes into the result, not a copy, so later changes to either
            // show in the other.
            result.add(source);
        } else {
            // E.g. 7 items in slices of 3: len is 2 full slices holding indices 0–2 and 3–5, left
            // is 1 and index 6 forms the last slice.
            int len = size / slices;
            int left = size % slices;
            for (int i = 0; i < len; i++) {

                List<T> sliceList = new ArrayList<>();
                for (int j = 0; j < slices; j++) {
                    sliceList.add(source.get(i * slices + j));
                }
                result.add(sliceList);
            }
            if (left > 0) {
                List<T> sliceList = new ArrayList<>();
                for (int i = 0; i < left; i++) {
                    sliceList.add(source.get(len * slices + i));
                }
                result.add(sliceList);
            }
        }
        return result;
    }

    public static void reLogin(Context context,boolean isToHome){
        // Dismisses the loading dialog first when called from a BaseActivity.
        if (context instanceof BaseActivity){
            BaseActivity activity = (BaseActivity) context;
            activity.disLoadingDialog();
        }
        // Removes the user-info entry and commits synchronously, so it is gone before the activity
        // starts.
        SharedPreferences preferences = context.getSharedPreferences("tt_shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(TTConstants.USER_INFO);
        edit.commit();

        // The action is the package name plus ".action.FINANCE", so the target activity must
        // declare that action; toHome travels as an extra.
        Intent intent = new Intent(context.getPackageName()+".action.FINANCE");
        intent.putExtra("toHome",isToHome);
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof BaseActivity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        TTToastUtil.showCustomToast(context,"登录过期，请重新登录");
        context.startActivity(intent);
    }


}
