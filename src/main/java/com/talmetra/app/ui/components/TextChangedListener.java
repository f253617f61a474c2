/*
 * Attaches a watcher to an EditText that, after every edit, strips characters matching
 * REGEX_NOT_ALLOWED and moves the cursor to the end.
 */
package com.talmetra.app.ui.components;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 地址输入框的过滤：收件地址须与门铃/信箱上的写法一致（当地文字），
 * 输入中的中文字符及全角符号会被去掉。
 */
public class TextChangedListener {

    /**
     * 中日韩文字、中文标点、全角字符
     */
    private static final String REGEX_NOT_ALLOWED = "[\\u3000-\\u303F\\u3400-\\u4DBF\\u4E00-\\u9FFF\\uF900-\\uFAFF\\uFF00-\\uFFEF]";

    public static void StringWatcher(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Only matching characters are removed. For example, a full-width character typed
                // into other text disappears while the rest stays.
                String filtered = str.replaceAll(REGEX_NOT_ALLOWED, "");
                if (!str.equals(filtered)) {
                    // 再次触发本回调时已无可过滤字符
                    editText.setText(filtered);
                    // The cursor always goes to the end after filtering, even when the edit was
                    // made in the middle of the text.
                    editText.setSelection(filtered.length());
                }
            }
        });
    }
}
