/*
 * Lets an activity's content draw under a transparent status bar, and pushes a title bar down by
 * the status bar height so the bar does not cover it.
 */
package com.fendelor.fmapgstdt.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * 透明状态栏，标题栏让出状态栏的高度
 */
public class TintBarUtil {

    public static void makeStatusBarTransparent(Activity activity) {
        // LAYOUT_FULLSCREEN lays content out under the status bar; LAYOUT_STABLE keeps the insets
        // the same when system bars change.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public static void fitTitleBar(Activity activity, View titleBar) {
        makeStatusBarTransparent(activity);
        // The height comes from the platform's own dimension resource, looked up by name.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An unknown resource gives id 0, so the height is 0 and the padding stays as it was.
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        // The height is added to the existing top padding, so each call adds it again; call this
        // once per title bar.
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + height,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
    }
}
