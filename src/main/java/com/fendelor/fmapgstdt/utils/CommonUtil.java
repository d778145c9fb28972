/*
 * Maps a data-processing status between its code and its name; the code is the name's index in
 * STA_NAMES, written as a decimal string.
 */
package com.fendelor.fmapgstdt.utils;

/**
 * 数据处理状态：编码 "0".."3" 与名称互换
 */
public class CommonUtil {

    private static final String[] STA_NAMES = {"未修改", "增加", "修改", "删除"};

    public static String getStraNameByCode(String code) {
        for (int i = 0; i < STA_NAMES.length; i++) {
            // A null code equals no index and falls through to ""; "1" gives the second name, but
            // "01" matches nothing.
            if (String.valueOf(i).equals(code)) {
                return STA_NAMES[i];
            }
        }
        return "";
    }

    public static String getStraCodeByName(String name) {
        for (int i = 0; i < STA_NAMES.length; i++) {
            // Matching is exact, so a name with extra spaces returns "".
            if (STA_NAMES[i].equals(name)) {
                return String.valueOf(i);
            }
        }
        return "";
    }
}
