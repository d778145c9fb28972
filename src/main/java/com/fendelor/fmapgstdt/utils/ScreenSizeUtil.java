/*
 * Declares getS, which accepts a Context and returns without using it.
 */
package com.fendelor.fmapgstdt.utils;

import android.content.Context;

public class ScreenSizeUtil {
    public void getS(Context context){
    }

}
