/*
 * Stand-in for the Android-PickerView library's option picker builder (not served by any
 * registry); the picker itself is com.bigkoo.pickerview.view.OptionsPickerView.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

/**
 * 选项选择器的构建器。标题和初始选中项会用到；分割线颜色、文字颜色和大小、是否还原只被接受，
 * 对话框用系统列表样式
 */
public class OptionsPickerBuilder {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private String title;
    private int selected1;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder isRestoreItem(boolean restoreItem) {
        return this;
    }

    /**
     * 初始选中项：第一级的位置在列表里标为已选（超出范围时不标）
     */
    public OptionsPickerBuilder setSelectOptions(int option1, int option2, int option3) {
        // Only the first-level position is kept; option2 and option3 are ignored in this stub,
        // unlike the library, which preselects all three levels.
        this.selected1 = option1;
        return this;
    }

    public OptionsPickerBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    public OptionsPickerBuilder setDividerColor(int color) {
        return this;
    }

    public OptionsPickerBuilder setTextColorCenter(int color) {
        return this;
    }

    public OptionsPickerBuilder setContentTextSize(int size) {
        return this;
    }

    public OptionsPickerView build() {
        return new OptionsPickerView(context, listener, title, selected1);
    }
}
