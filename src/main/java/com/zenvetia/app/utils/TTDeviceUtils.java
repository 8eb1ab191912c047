/*
 * Reads device information through Android system services: the most accurate last-known location
 * across enabled providers, and the installed packages as AppListBean records. Both methods are
 * static and keep no state, so each call queries the platform afresh. The class-level
 * MissingPermission suppression covers the location calls, which check both location permissions
 * before using the LocationManager.
 */
package com.zenvetia.app.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.zenvetia.app.beans.AppListBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("MissingPermission")
public class TTDeviceUtils {


    /**
     * 通过位置信息管理获得最新的位置信息
     * <p>
     * 需要权限 Manifest.permission.ACCESS_FINE_LOCATION
     * Manifest.permission.ACCESS_COARSE_LOCATION
     *
     * @param context 上下文
     */
    public static final Location getLastKnowLocation(Context context) {

        // Both fine and coarse permissions must be granted; if either is missing the method
        // returns null without touching the LocationManager.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The argument true limits the list to providers that are currently enabled.
            List<String> providers = locationManager.getProviders(true);
            Location bestLocation = null;
            for (String provder : providers) {
                Location location = locationManager.getLastKnownLocation(provder);
                if (location == null)
                    continue;

                // Keeps the fix with the smallest accuracy radius in meters, e.g. a 20 m fix
                // replaces a 500 m one but not the reverse; the result stays null when no provider
                // has a cached fix.
                if (bestLocation == null
                        || location.getAccuracy() < bestLocation.getAccuracy()) {

                    bestLocation = location;
                }
            }
            return bestLocation;
        } else {
            return null;
        }
    }

    /**
     * 获取已安装应用程序列表
     */
    public static final List<AppListBean> getAppList(Context context) {
        // An exception inside the try leaves the beans added so far, so callers get a possibly
        // partial or empty list, never null.
        List<AppListBean> solidAppList = new ArrayList<>();
        try {
            PackageManager pm = context.getPackageManager();
            //获取所有已安装应用程序的信息
            List<PackageInfo> packageList = pm.getInstalledPackages(0);
            // One formatter is reused for every package; firstInstallTime is epoch milliseconds,
            // printed in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (PackageInfo packageInfo : packageList) {
                AppListBean bean = new AppListBean();
                //应用程序的名字
                bean.appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                bean.appPackage = packageInfo.packageName;
                bean.version = packageInfo.versionName;
                bean.installTime = sdf.format(new Date(packageInfo.firstInstallTime));
                solidAppList.add(bean);
            }
        }catch (Exception e){
        }
        return solidAppList;
    }
}
