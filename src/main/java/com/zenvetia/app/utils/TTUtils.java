/*
 * Provides display unit conversions, screen width queries, a cache directory path, RSA encryption
 * of a string with an embedded public key, and a check that strings are filled. The dp/px
 * conversions scale by display density and add 0.5 to round to nearest; getScreenDpWidth chains
 * getScreenPxWidth into px2dip. encryptByPublicKey returns Base64 text, or null on any failure.
 */
package com.zenvetia.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class TTUtils {
    public static int dip2px(Context context, float dpValue) { // dp转px
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            // E.g. 10 dp at density 2.75 gives 27.5 + 0.5, truncated to 28 px; if reading the
            // density fails the dp value is returned unchanged.
            return (int) (dpValue * scale + 0.5f);
        }catch (Exception e){
            return (int)dpValue;
        }
    }

    /**
     * 像素单位转成dp单位
     */
    public static float px2dip(Context context, float pxValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Returns a float with 0.5 already added, so a later int cast rounds; e.g. 1080 px at
        // density 3.0 gives 360.5, cast to 360 by getScreenDpWidth.
        return (pxValue /scale + 0.5f);
    }

    /**
     * 获得屏幕的像素宽度
     */
    public static int getScreenPxWidth(Context context){
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * 获得屏幕的dp宽度
     */
    public static int getScreenDpWidth(Context context){
        return (int)(px2dip(context, getScreenPxWidth(context)));
    }


    public static String getDiskCacheDir(Context context) {
        String cachePath;
        // The ttfq subfolder of the internal cache directory is created on first use; the returned
        // path ends with a slash.
        cachePath = context.getCacheDir().getPath() + "/ttfq/";
        File file = new File(cachePath);
        if (!file.exists())
            file.mkdirs();
        return cachePath;
    }

    public static String encryptByPublicKey(String params) {
        final String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApmtUKrkHzP/Z5aB+3xURkq8OAXHP/Iwf8zmgp6V3RkdzMutUpa7UnymR2vyds/yDobxo//h8fRaD62PcQRHYt90pWkHK4Jrc6NVRi8kL5j9ShQfkTeo1J2/cVcbckOLL8wFjHiEas3HFMbQLMgylzBBgoX8uGq8It9fxdilON2ju32vH09u5TXuFJSWZxmjIqn6yndB0MRdpyPWchytKIpMg5FeLb280AruxgLmTq51G2Kr0XIi+oGzSkdEcMB6mn9ens2cfRgRFFkPcHRJUYWqkH1DGzZn4REp5jZKFakMHeZN3xBj86fc3m8bhralzBVbp2ZpRmufodqiuG3cMIQIDAQAB";
        try {
            byte[] keyBytes = Base64.decode(publicKey);

            // The decoded bytes are parsed as an X.509-encoded RSA public key.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(keySpec);

            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            // PKCS#1 padding limits the plaintext to the key length in bytes minus 11; longer
            // input makes doFinal throw, and the method returns null.
            byte[] finalByte = cipher.doFinal(params.getBytes(StandardCharsets.UTF_8));

            String encode = Base64.encode(finalByte);
            return encode;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * 动态判断给定的String参数列表是否有效
     */
    public static boolean isValidate(String... args){
        for (String temp : args){
            // The literal text "null" also counts as invalid; e.g. isValidate("a", "null") is
            // false, while a call with no arguments returns true.
            if (TextUtils.isEmpty(temp) || "null".equals(temp)){
                return false;
            }
        }
        return true;
    }
}
