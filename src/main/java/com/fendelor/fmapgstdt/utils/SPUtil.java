/*
 * Stores settings in one private preferences file, keeping every value as its String.valueOf text.
 * So get returns a String: putting 3 stores "3" and reads back "3", not an Integer, and a null
 * default reads back as "null".
 */
package com.fendelor.fmapgstdt.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的设置
 */
public class SPUtil {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("fmapgstdt", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        // apply writes to disk in the background, but a get made afterwards already sees the new
        // value.
        getPreferences(context).edit().putString(key, String.valueOf(value)).apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return getPreferences(context).getString(key, String.valueOf(defaultValue));
    }
}
