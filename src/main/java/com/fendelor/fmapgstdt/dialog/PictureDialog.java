/*
 * Shows a dialog pinned to the bottom of the screen with album, camera and cancel rows, built from
 * the picture_dialog layout in onCreate. Callers register one listener per choice through the
 * setters. Each row's click handler reads the field at tap time, so a listener set after the
 * dialog is shown still takes effect. Choosing album or camera runs its listener and then closes
 * the dialog; cancel only closes it.
 */
package com.fendelor.fmapgstdt.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fendelor.fmapgstdt.R;

public class PictureDialog extends Dialog {
    private PhotoAlbumOnClickListener photoAlbumOnClickListener;
    private CameraOnClickListener cameraOnClickListener;
    private WindowManager windowManager;
    public PictureDialog(Context context) {
        super(context);
    }

    public PictureDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setPhotoAlbumOnClickListener(PictureDialog.PhotoAlbumOnClickListener photoAlbumOnClickListener) {
        this.photoAlbumOnClickListener = photoAlbumOnClickListener;
    }
    public void setCameraOnClickListener(PictureDialog.CameraOnClickListener cameraOnClickListener) {
        this.cameraOnClickListener = cameraOnClickListener;
    }
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.picture_dialog);
        windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point size = new Point();
        display.getSize(size);
        lp.width = size.x;//dialog宽度为屏幕宽度，高度为屏幕的0.3
        // For a 1080 by 1920 display this gives a window 1080 pixels wide and 576 high; the cast
        // drops any fraction.
        lp.height = (int) (size.y * 0.3);
        lp.gravity =  Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        // These lookups must come after setContentView, since before it the dialog has no views to
        // find.
        final LinearLayout photoAlbum = findViewById(R.id.photo_album);
        final LinearLayout camera = findViewById(R.id.camera);
        final LinearLayout cancel = findViewById(R.id.cancel);
        photoAlbum.setOnClickListener(view -> {
            // With no listener set, a tap here does nothing and the dialog stays open; the camera
            // row behaves the same way.
            if(photoAlbumOnClickListener != null){
                photoAlbumOnClickListener.onPhotoAlbum();
                dismiss();
            }
        });
        camera.setOnClickListener(view -> {
            if(cameraOnClickListener != null){
                cameraOnClickListener.onCamera();
                dismiss();
            }
        });
        cancel.setOnClickListener(view -> {
            dismiss();
        });
    }
    public interface PhotoAlbumOnClickListener {
        void onPhotoAlbum();
    }
    public interface CameraOnClickListener {
        void onCamera();
    }
}
