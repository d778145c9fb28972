package com.fendelor.fmapgstdt.utils;

/**
 * 字符串工具
 */
public class StringUtil {

    /** null 或空串时返回默认值 */
    public static String getString(String value, String defaultValue) {
        return value == null || value.isEmpty() ? defaultValue : value;
    }
}
