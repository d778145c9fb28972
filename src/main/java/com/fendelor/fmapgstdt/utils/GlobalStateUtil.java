/*
 * Keeps the logged-in user's account, name, id and token, plus a local-data-changed flag, in
 * static fields shared across the whole process. The values last until the process ends or a
 * setter replaces them.
 */
package com.fendelor.fmapgstdt.utils;

/**
 * 全局状态：登录用户和本地数据更新标志
 */
public class GlobalStateUtil {

    /**
     * All strings start as "", so a getter returns null only after its setter was given null.
     */
    private static String mName = "";
    private static String mUName = "";
    private static String mUserId = "";
    private static String mToken = "";
    /**
     * Stays false until a setter raises it; readers are expected to lower it once they have
     * refreshed.
     */
    private static boolean mUpdate = false;

    /** 登录账号 */
    public static String getName() {
        return mName;
    }

    public static void setName(String name) {
        mName = name;
    }

    /** 用户名 */
    public static String getUName() {
        return mUName;
    }

    public static void setUName(String uName) {
        mUName = uName;
    }

    /** 用户ID，未登录时为"" */
    public static String getUserId() {
        return mUserId;
    }

    public static void setUserId(String userId) {
        mUserId = userId;
    }

    public static void setToken(String token) {
        mToken = token;
    }

    /** 本地数据已改变，地图需要刷新 */
    public static boolean isUpdate() {
        return mUpdate;
    }

    public static void setUpdate(boolean update) {
        mUpdate = update;
    }
}
