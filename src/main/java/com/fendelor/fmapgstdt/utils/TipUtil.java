/*
 * Shows short-duration Android toasts: either caller-supplied text, or fixed Chinese messages
 * meaning "Congratulations, operation succeeded!" and "Sorry, operation failed!".
 */
package com.fendelor.fmapgstdt.utils;

import android.content.Context;
import android.widget.Toast;

public class TipUtil {
    public static void Tip(Context context, String msg){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    public static void TipSucceed(Context context){
        Toast.makeText(context, "恭喜你，操作成功！", Toast.LENGTH_SHORT).show();
    }

    public static void TipFailed(Context context){
        Toast.makeText(context, "遗憾，操作失败！", Toast.LENGTH_SHORT).show();
    }
}
