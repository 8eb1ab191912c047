package com.zenvetia.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * Decodes a Base64 picture, with or without a "data:image/...;base64," prefix; null when it is
     * not a picture.
     */
    public static Bitmap string2Bitmap(String str) {
        if (str == null) {
            return null;
        }
        try {
            int comma = str.indexOf("base64,");
            if (comma >= 0) {
                str = str.substring(comma + 7);
            }
            byte[] bytes = android.util.Base64.decode(str, android.util.Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The bitmap as JPEG in Base64 without line breaks; null for a null bitmap.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP);
    }
}
