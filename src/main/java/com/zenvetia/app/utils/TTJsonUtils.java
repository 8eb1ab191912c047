/*
 * Converts between Java objects and JSON text, using Gson for string conversions and Jackson's
 * ObjectMapper to build an org.json JSONObject. The Gson helpers differ in failure handling:
 * objectToStr maps null to an empty string, fromJson returns null on blank or malformed input,
 * while jsonToObj lets parse exceptions reach the caller.
 */
package com.zenvetia.app.utils;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class TTJsonUtils {
    public static String objectToStr(Object obj) {
        if (obj == null) {
            return "";
        }
        return new Gson().toJson(obj);
    }

    public static Object jsonToObj(String str, Class clasObj) {
        Gson gson = new Gson();
        return gson.fromJson(str, clasObj);
    }


    /**
     * 将json格式的字符串转换为指定类型的对象，解析失败时返回null
     */
    public static <T>T fromJson(String json, Class<T> clazz){
        // Whitespace-only input counts as empty.
        if (json == null||"".equals(json.trim())){
            return null;
        }
        T t = null;
        try {
            t = new Gson().fromJson(json, clazz);
        }catch (Exception e){
            Log.e("json", "json 解析出错...");
        }
        return t;
    }

    /**
     * 将对象转换成json
     */
    public static <T> JSONObject objectToJson(T obj) throws JSONException, IOException {
        ObjectMapper mapper = new ObjectMapper();

        String str = mapper.writeValueAsString(obj);
        return new JSONObject(str);
    }
}
