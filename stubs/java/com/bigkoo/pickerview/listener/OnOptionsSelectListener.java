/*
 * Stand-in for the Android-PickerView library's selection listener (not served by any registry).
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * 选好选项后回调：三个级别的选中位置（没有的级别为 0）
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
