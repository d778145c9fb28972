package com.fendelor.fmapgstdt.utils;

/**
 * 电话号码格式
 */
public class TelphoneUtil {

    /** 固定电话（传真）：区号-号码，如 0931-8888888 */
    public static boolean isFixedPhone(String number) {
        // The area code is 0 plus two or three digits, then a hyphen, then 7 or 8 digits; a number
        // without the hyphen fails.
        return number.matches("0\\d{2,3}-\\d{7,8}");
    }

    /** 手机号码 */
    public static boolean isCellPhone(String number) {
        // Eleven digits with a second digit from 3 to 9; a country prefix or spaces make it fail.
        return number.matches("1[3-9]\\d{9}");
    }
}
