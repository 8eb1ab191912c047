/*
 * Wraps one private SharedPreferences file, named by SHARED_PATH, with typed getters and setters.
 * Every put opens its own editor and commits synchronously, so the value is on disk when the call
 * returns, at the cost of blocking the calling thread. Missing keys read as 0 for ints, null for
 * strings and the caller's default for booleans. TTToolsUtil.reLogin opens a file by the same
 * literal name directly, so renaming it here would split the two.
 */
package com.zenvetia.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class TTSharedUtil {

  private static final String SHARED_PATH = "tt_shared_preferences";

  public static SharedPreferences getDefaultSharedPreferences(Context context) {
    return context.getSharedPreferences(SHARED_PATH, Context.MODE_PRIVATE);
  }

  /**
   * putInt
   */
  public static void putInt(Context context, String key, int value) {
    SharedPreferences.Editor sp = getDefaultSharedPreferences(context).edit();
    sp.putInt(key, value);
    sp.commit();
  }

  public static int getInt(Context context, String key) {
    SharedPreferences sp = getDefaultSharedPreferences(context);
    return sp.getInt(key, 0);
  }

  /**
   * putString
   */
  public static void putString(Context context, String key, String value) {
    SharedPreferences.Editor sp = getDefaultSharedPreferences(context).edit();
    sp.putString(key, value);
    sp.commit();
  }

  public static String getString(Context context, String key) {
    SharedPreferences sp = getDefaultSharedPreferences(context);
    return sp.getString(key, null);
  }

  /**
   * putBoolean
   */
  public static void putBoolean(Context context, String key, boolean value) {
    SharedPreferences.Editor sp = getDefaultSharedPreferences(context).edit();
    sp.putBoolean(key, value);
    sp.commit();
  }

  public static boolean getBoolean(Context context, String key, boolean defValue) {
    SharedPreferences sp = getDefaultSharedPreferences(context);
    return sp.getBoolean(key, defValue);
  }



}
