/*
 * Converts dp to pixels using the screen density, rounded to the nearest pixel: 10 dp at density
 * 2.75 is 27.5, which gives 28.
 */
package com.fendelor.fmapgstdt.utils;

import android.content.Context;

/**
 * dp 与像素换算
 */
public class DensityUtil {

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
