/*
 * An InputFilter that caps the total text at mMax chars. It accepts, trims or rejects each edit,
 * and shows a toast whenever it trims or rejects.
 */
package com.talmetra.app.ui.components;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.talmetra.app.utils.uitools.ToastUtil;

/**
 * 限制输入字数的 InputFilter，超出时截断并提示。
 */
public class MyLengthFilter implements InputFilter {

    private final int mMax;

    private final Context mContext;

    public MyLengthFilter(int max, Context context) {
        this.mMax = max;
        this.mContext = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left is mMax minus the text that stays after the replaced range is removed. For
        // example, with a max of 10, 8 chars present and 2 of them replaced, the room is 4;
        // inserting 6 chars keeps 4.
        int keep = mMax - (dest.length() - (dend - dstart));
        if (keep >= end - start) {
            // 未超出，原样接受
            return null;
        }
        ToastUtil.show(mContext, "最多只能输入" + mMax + "个字");
        if (keep <= 0) {
            return "";
        }
        // Turns the kept count into an end index within source.
        keep += start;
        // 不把代理对（emoji 等）截成半个
        if (Character.isHighSurrogate(source.charAt(keep - 1))) {
            --keep;
            // If dropping the lone high surrogate leaves nothing to insert, the edit is rejected
            // entirely.
            if (keep == start) {
                return "";
            }
        }
        return source.subSequence(start, keep);
    }
}
