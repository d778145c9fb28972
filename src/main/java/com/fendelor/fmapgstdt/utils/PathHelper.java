/*
 * Turns a picked image Uri into a file path. A content Uri is looked up in the media store's DATA
 * column; any other Uri, or a lookup that gives no row or a null value, falls back to the Uri's
 * own path.
 */
package com.fendelor.fmapgstdt.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 相册图片 Uri 对应的文件路径
 */
public class PathHelper {

    public static String getRealPathFromUri(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            // try-with-resources accepts a null cursor and closes only a non-null one.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            }
        }
        return uri.getPath();
    }
}
