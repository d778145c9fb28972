/*
 * Shows pick lists as AlertDialogs and reports the chosen positions through CallBack. One path
 * shows a single list; the other opens a second list of the tapped entry's sub-items. Both paths
 * always pass 0 as the third index.
 */
package com.fendelor.fmapgstdt.utils;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;

/**
 * 字典选择对话框
 */
public class DictionatyUtil {

    /**
     * Callers receive positions, not texts, and must look the texts up in the lists they passed.
     */
    public interface CallBack {
        /** 选中项的序号：一级、二级、三级（未用的为 0） */
        void onCallBack(int index1, int index2, int index3);
    }

    private final Context mContext;

    public DictionatyUtil(Context context) {
        mContext = context;
    }

    /** 单级选择 */
    public void showSingleDictionary(ArrayList<String> items, CallBack callBack) {
        // A tap reports its position at once; closing the dialog without a tap never calls back.
        new AlertDialog.Builder(mContext)
                .setItems(items.toArray(new String[0]), (dialog, which) -> callBack.onCallBack(which, 0, 0))
                .show();
    }

    /** 两级选择：先选一级，再选它的二级 */
    public void showTwoGradeDictionary(ArrayList<String> items, ArrayList<ArrayList<String>> subItems, CallBack callBack) {
        new AlertDialog.Builder(mContext)
                .setItems(items.toArray(new String[0]), (dialog, group) -> new AlertDialog.Builder(mContext)
                        .setTitle(items.get(group))
                        .setItems(subItems.get(group).toArray(new String[0]), (subDialog, child) -> callBack.onCallBack(group, child, 0))
                        .show())
                .show();
    }
}
