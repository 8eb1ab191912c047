/*
 * Reports whether the device is online and what kind of connection it has, as a two-element array
 * of type and subtype strings. isNetAvailable chooses by API level: below Android M it accepts the
 * getNetType codes "2" for Wi-Fi and "1" for mobile; from M on it accepts any type other than
 * "Unknown" from getNetType_23orNew. Both probes check the network-state permission first and
 * return {"Unknown", "Unknown"} when it is missing. The lazily created singleton holds no state.
 */
package com.zenvetia.app.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class TTNetWorkUtils {

  private static TTNetWorkUtils myself;

  public static TTNetWorkUtils instance() {
    if (myself == null) {
      myself = new TTNetWorkUtils();
    }
    return myself;
  }


  /**
   * 检测网络是否可用
   */
  public static boolean isNetAvailable(Context context) {
    boolean isAvailable = false;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      // getNetType may run twice here, and each run repeats the permission and connectivity
      // queries.
      if ("1".equals(getNetType(context)[0]) || "2".equals(getNetType(context)[0])) {
        isAvailable = true;
      } else {
        isAvailable = false;
        //网络不可用
      }
    } else {
      if (!"Unknown".equals(getNetType_23orNew(context)[0])) {
        isAvailable = true;
      }

    }
    return isAvailable;
  }

  /**
   * 检测网络类型
   */
  public static String[] getNetType(Context context) {
    // Index 0 holds the connection code and index 1 the mobile subtype name; both stay "Unknown"
    // unless a connected network is found.
    String[] net = {"Unknown", "Unknown"};

    PackageManager pm = context.getPackageManager();
    int hasPermission = pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
            context.getPackageName());
    if (hasPermission != PackageManager.PERMISSION_GRANTED) {
      //无网络权限
      net[0] = "Unknown";
      return net;
    }

    ConnectivityManager connectMgr = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectMgr == null) {
      //网络不可用
      net[0] = "Unknown";
      return net;
    }

    NetworkInfo wifiInfo = connectMgr
            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    // Wi-Fi is checked before mobile, so with both connected the result is "2" with subtype
    // "Unknown".
    if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
      //"2" = "WIFI" ; 网络是wifi
      net[0] = "2";
      return net;
    }

    NetworkInfo mobInfo = connectMgr
            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    if (mobInfo != null && mobInfo.getState() == NetworkInfo.State.CONNECTED) {
      //有移动网络
      net[0] = "1";

      // The subtype name is the radio technology NetworkInfo reports, such as LTE.
      net[1] = mobInfo.getSubtypeName();
    }

    return net;
  }


  /**
   * Android 6.0 以上获取网络类型
   */
  public static String[] getNetType_23orNew(Context context) {
    String[] net = {"Unknown", "Unknown"};

    // Keeps the Network-based API from running on older releases; those callers get the
    // all-Unknown array.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return net;

    PackageManager pm = context.getPackageManager();
    int hasPermission = pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
            context.getPackageName());
    if (hasPermission != PackageManager.PERMISSION_GRANTED) {
      //无网络权限
      net[0] = "Unknown";
      return net;
    }

    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null) {
      //网络不可用
      net[0] = "Unknown";
      return net;
    }

    //获取所有网络连接的信息
    Network[] networks = cm.getAllNetworks();
    //通过循环将网络信息逐个取出来
    for (int i = 0; i < networks.length; i++) {
      //获取ConnectivityManager对象对应的NetworkInfo对象
      NetworkInfo networkInfo = cm.getNetworkInfo(networks[i]);
      // A network that went away meanwhile has no info.
      if (networkInfo != null && networkInfo.isConnected()) {
        // Returns the first connected network in getAllNetworks order, using the platform type
        // name such as WIFI or MOBILE instead of the numeric codes of getNetType.
        net[0] = networkInfo.getTypeName();
        net[1] = networkInfo.getSubtypeName();
        return net;
      }
    }
    return net;
  }

}
