/*
 * Resolves the app's external files directory and paths inside it, creating the directories on
 * each call so callers can write into them at once. It also wraps FileProvider so files can be
 * shared by content Uri.
 */
package com.fendelor.fmapgstdt.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.fendelor.fmapgstdt.MainApplication;

import java.io.File;

/**
 * 应用的文件目录
 */
public class FileUtil {

    /** 应用目录（照片等） */
    public static String getAppPath() {
        File dir = MainApplication.getContext().getExternalFilesDir(null);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** 采集数据目录，以分隔符结尾 */
    public static String getTaskDir() {
        File dir = new File(getAppPath(), "task");
        dir.mkdirs();
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    /** 字典数据库 */
    public static String getDicPath(Context context) {
        return new File(getAppPath(), "dictionary.db").getAbsolutePath();
    }

    public static Uri getUriForFile(Context context, File file) {
        // The authority is the package name plus ".fileprovider", so it must match a declared
        // provider whose paths cover the file.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static boolean deleteFile(String path) {
        // Returns false when nothing was deleted, for example when the file does not exist.
        return new File(path).delete();
    }
}
