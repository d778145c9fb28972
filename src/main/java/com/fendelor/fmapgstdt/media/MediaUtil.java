/*
 * Starts the system camera or gallery for a result. The camera writes its picture to a file the
 * caller names, reached through FileUtil's content Uri. The gallery returns the chosen image's Uri
 * in the result data.
 */
package com.fendelor.fmapgstdt.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.fendelor.fmapgstdt.utils.FileUtil;

import java.io.File;

/**
 * 拍照和相册
 */
public class MediaUtil {

    /** 相机拍照，照片写到 filePath */
    public static void dispatchTakePictureIntent(Context context, String filePath, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera store the full image at filePath, so the caller reads that
        // file rather than the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUriForFile(context, new File(filePath)));
        // The grant flags let the camera app write through the content Uri; context must be an
        // Activity, or the cast below throws.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /** 相册选图，结果的 getData() 是图片的 Uri */
    public static void dispatchTakePhotoAlbumIntent(Context context, int requestCode) {
        // PathHelper.getRealPathFromUri can turn the returned Uri into a file path.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
