/*
 * Stand-in for the Android-PickerView library's option picker (not served by any registry): a
 * small replacement built on android.app.AlertDialog instead of wheels. show() opens a list of the
 * first level; picking an item opens the list of the next level under it (when that level has
 * items), and the last pick calls OnOptionsSelectListener.onOptionsSelect(o1, o2, o3, null) with 0
 * for levels that were not offered. Each list is an AlertDialog, so a Robolectric test finds it with
 * ShadowAlertDialog.getLatestAlertDialog() and picks with shadowOf(dialog).clickOnItem(index).
 * Items are shown with String.valueOf(item).
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * 选项选择器（一级到三级）
 */
public class OptionsPickerView {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String title;
    private final int selected1;
    private List<?> options1Items;
    private List<? extends List<?>> options2Items;
    private List<? extends List<? extends List<?>>> options3Items;
    private AlertDialog dialog;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int selected1) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.selected1 = selected1;
    }

    /**
     * 一级选项
     */
    public void setPicker(List<?> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    /**
     * 三级联动选项：options2Items.get(i) 是第一级第 i 项下的第二级，options3Items.get(i).get(j) 是其下的第三级
     */
    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items,
                          List<? extends List<? extends List<?>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        showLevel(options1Items, selected1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                pickedFirst(which);
            }
        });
    }

    private void pickedFirst(final int option1) {
        List<?> level2 = options2Items != null && option1 < options2Items.size() ? options2Items.get(option1) : null;
        if (level2 == null || level2.isEmpty()) {
            listener.onOptionsSelect(option1, 0, 0, null);
            return;
        }
        showLevel(level2, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                pickedSecond(option1, which);
            }
        });
    }

    private void pickedSecond(final int option1, final int option2) {
        List<? extends List<?>> underFirst = options3Items != null && option1 < options3Items.size()
                ? options3Items.get(option1) : null;
        List<?> level3 = underFirst != null && option2 < underFirst.size() ? underFirst.get(option2) : null;
        if (level3 == null || level3.isEmpty()) {
            listener.onOptionsSelect(option1, option2, 0, null);
            return;
        }
        showLevel(level3, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.onOptionsSelect(option1, option2, which, null);
            }
        });
    }

    /**
     * 显示一级列表，点选一项即关闭并回调 onPick
     */
    private void showLevel(List<?> items, int checked, final DialogInterface.OnClickListener onPick) {
        CharSequence[] texts = new CharSequence[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(items.get(i));
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(texts, checked < texts.length ? checked : -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        onPick.onClick(d, which);
                    }
                })
                .create();
        dialog.show();
    }
}
