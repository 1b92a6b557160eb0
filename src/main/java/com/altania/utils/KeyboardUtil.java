/*
 * Sets up the plate keyboard in the constructor. It loads both layouts, finds the KeyboardView in
 * the activity, hooks the key listener, picks the first layout, and watches the EditText so that
 * every text change picks the layout again. Key presses edit the field's Editable at the
 * selection, so the watcher sees them like any other edit. The activity's layout must already
 * contain keyboard_view when this is built. showKeyboard, hideKeyboard and isShow only change or
 * read visibility, and hideSoftInputMethod keeps the system keyboard from covering this one.
 */
package com.altania.utils;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.altania.caruu.R;

/**
 * The licence-plate keyboard: a KeyboardView (id keyboard_view, inside the screen's
 * layout_keyboard panel) typing into one EditText. An empty field gets the provinces' short
 * names; once the first character is in, it switches to digits and letters, and back to the
 * provinces when the field is emptied again. The switch key changes it by hand.
 */
public class KeyboardUtil {
    private Activity activity;
    private EditText editText;
    private KeyboardView keyboardView;
    private Keyboard provinceKeyboard;
    private Keyboard letterKeyboard;

    public KeyboardUtil(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
        provinceKeyboard = new Keyboard(activity, R.xml.keyboard_province);
        letterKeyboard = new Keyboard(activity, R.xml.keyboard_letter);
        keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(listener);
        // Picks the layout for any text already in the field; a prefilled plate starts on the
        // letter keyboard.
        selectKeyboard();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, whether from onKey or setText, so deleting the last
                // character brings the province keyboard back.
                selectKeyboard();
            }
        });
    }

    /**
     * 显示车牌键盘
     */
    public void showKeyboard() {
        keyboardView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏车牌键盘
     */
    public void hideKeyboard() {
        keyboardView.setVisibility(View.GONE);
    }

    /**
     * 车牌键盘是否显示
     */
    public boolean isShow() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * 关闭系统输入法，并让输入框获得焦点时不再弹出系统输入法
     */
    public void hideSoftInputMethod() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the field keeps its input type and cursor but no longer shows the
            // system keyboard on focus; older versions fall back to TYPE_NULL to block it.
            editText.setShowSoftInputOnFocus(false);
        } else {
            editText.setInputType(InputType.TYPE_NULL);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes a system keyboard that is already open; the lines above only stop it from opening
        // again.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 输入框为空时用省份键盘，否则用字母数字键盘
     */
    private void selectKeyboard() {
        Keyboard keyboard = editText.getText().length() == 0 ? provinceKeyboard : letterKeyboard;
        // The identity check avoids resetting the view when the layout is already right; after any
        // edit the layout follows the text again.
        if (keyboardView.getKeyboard() != keyboard) {
            keyboardView.setKeyboard(keyboard);
        }
    }

    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // With a selection, the selected range is removed; min and max are used because
                // the selection start can lie after its end.
                if (start != end) {
                    editable.delete(Math.min(start, end), Math.max(start, end));
                } else if (start > 0) {
                    // With a bare cursor this removes the one character before it; at position 0
                    // nothing happens.
                    editable.delete(start - 1, start);
                }
            } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                // Only the shown layout changes, and the text is untouched, so the choice lasts
                // until the next edit makes selectKeyboard run.
                keyboardView.setKeyboard(keyboardView.getKeyboard() == provinceKeyboard ? letterKeyboard : provinceKeyboard);
            } else {
                // A negative start means the field has no cursor, so the key goes at the end;
                // otherwise it replaces the selection or inserts at the cursor. primaryCode is
                // used as the character itself, so the layouts' key codes must be character codes.
                if (start < 0) {
                    editable.append((char) primaryCode);
                } else {
                    editable.replace(Math.min(start, end), Math.max(start, end), String.valueOf((char) primaryCode));
                }
            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };
}
