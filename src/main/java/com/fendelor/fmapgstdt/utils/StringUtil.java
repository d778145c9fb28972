/*
 * Small string helpers; the two format checks need a non-null value.
 */
package com.fendelor.fmapgstdt.utils;

/**
 * 字符串工具
 */
public class StringUtil {

    /** null 或空串时返回默认值 */
    public static String getString(String value, String defaultValue) {
        // Text made only of whitespace is not empty here and is returned unchanged.
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public static boolean isEmail(String value) {
        // matches must cover the whole string, and the domain needs at least one dot, so a
        // single-label domain fails.
        return value.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** http:// 或 https:// 开头的网址 */
    public static boolean isHttpUrl(String value) {
        // The host likewise needs a dot, an optional port is digits only, and the path may hold
        // anything except whitespace.
        return value.matches("https?://[\\w-]+(\\.[\\w-]+)+(:\\d+)?(/\\S*)?");
    }
}
