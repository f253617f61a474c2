/*
 * Keeps a phone field split by spaces into groups of 3, 4 and the rest, and places the cursor
 * after each edit. beforeTextChanged and onTextChanged record the edit's start, size and the
 * position of the last single-character insert or delete. afterTextChanged then rebuilds the text
 * with getPhoneFormatString when its spaces are out of place, or else adjusts the cursor. An
 * optional button is enabled only while phoneEt and the extra fields pass
 * CommonUIutils.isButtonVisible.
 */
package com.talmetra.app.utils.uitools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.talmetra.app.utils.CommonUtil;

import org.apache.commons.lang.StringUtils;

public class PhoneTextWatcher implements TextWatcher {

    public PhoneTextWatcher(EditText phoneEt) {
        this.phoneEt = phoneEt;
    }

    public PhoneTextWatcher(EditText phoneEt, Button btn, EditText... editTexts) {
        this.phoneEt = phoneEt;
        this.btn = btn;
        this.editTexts = editTexts;
    }

    private EditText phoneEt;
    private Button btn;
    private EditText[] editTexts;


    private int lastStart;
    private boolean lastTimeDeleteFlag = true;

    private int before;
    private int after;
    private int start;

    private int pos;


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (after == 1) {//表示增加了
            // The cursor goes just past the typed character, e.g. typing at index 3 gives pos 4.
            pos = start + after;
            lastTimeDeleteFlag = false;
        }

        this.start = start;
        this.after = after;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (before == 1) {//移除一位
            // For a single deletion the cursor stays where the character was removed.
            pos = start;
            lastTimeDeleteFlag = true;
        }

        this.before = before;
    }

    @Override
    public void afterTextChanged(Editable s) {

        if (btn != null) {
            // With the one-argument constructor btn is null and this step is skipped.
            btn.setEnabled((CommonUIutils.isButtonVisible(phoneEt) && (CommonUIutils.isButtonVisible(editTexts))));
        }

        String input = CommonUtil.getTrimString(s.toString());


        //判断最后一次之前格式是否有空格存在
        // Reformat unless the change replaced text at the very start with more than one character.
        if (!isPhoneFormatOk(input) && (start != 0 || before == 1 || after == 1)) {
            formatPhoneNumber(s, input);
            CommonUIutils.setFocus(phoneEt, pos);
            return;
        }

        //计算光标的位置
        if (start == 0) {
            switch (after) {
                case 5:
                case 10:
                    if (lastTimeDeleteFlag) {
                        pos = pos;
                    } else {
                        pos = pos + 1;
                    }
                    break;
                default:
            }

        }


        // lastStart is the edit start saved by the last reformat; 3 and 8 are where the spaces
        // sit, so a longer replacement that follows an insert there shifts the cursor by one more.
        if (lastStart == 3 && start == 0 && after > 5) {
            if (!lastTimeDeleteFlag) {
                pos++;
            }
        } else if (lastStart == 8 && start == 0) {
            if (after > 10) {
                if (!lastTimeDeleteFlag) {
                    pos++;
                }
            }

        }
        CommonUIutils.setFocus(phoneEt, pos);
    }


    private void formatPhoneNumber(Editable s, String input) {
        String phoneStr = getPhoneFormatString(input);

        // Saved for the cursor checks in later afterTextChanged calls.
        lastStart = start;

        phoneEt.setText(phoneStr);

    }

    /**
     * Strips all spaces, then puts one before the characters at indexes 3 and 7, e.g.
     * "12345678901" becomes "123 4567 8901"; three or fewer characters come back without spaces.
     */
    public static String getPhoneFormatString(String str) {

        //格式化
        String tempStr = StringUtils.replaceChars(str, " ", "");      //去掉中间的空格再加空格。
        char[] phoneChar = tempStr.toCharArray();
        StringBuilder phoneStrBuilder = new StringBuilder();

        for (int i = 0; i < phoneChar.length; i++) {
            if (i == 3 || i == 7) {//3，7位置应该有空格
                phoneStrBuilder.append(" ");
            }
            phoneStrBuilder.append(phoneChar[i]);
        }

        return phoneStrBuilder.toString();

    }


    /**
     * Fewer than 4 characters always pass; otherwise index 3 must be a space and, from 9
     * characters on, index 8 as well. "1234" fails, "123 4" passes.
     */
    private boolean isPhoneFormatOk(String str) {
        boolean isFormatOk = false;
        if (str.length() >= 4) {
            if (' ' == str.charAt(3))
                isFormatOk = true;
            else
                isFormatOk = false;

        } else {
            return true;
        }
        if (str.length() >= 9) {
            if ((' ' == str.charAt(8)) && (true == isFormatOk))
                isFormatOk = true;
            else
                isFormatOk = false;
        }

        return isFormatOk;
    }


}
