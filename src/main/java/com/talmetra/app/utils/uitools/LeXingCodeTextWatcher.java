/*
 * Enables a view only when the watched fields pass CommonUIutils.isButtonVisible and the first
 * field's trimmed text is exactly 10 characters long; otherwise it disables the view. The check
 * runs after each edit of any field this watcher is attached to, and does nothing when built
 * without a view.
 */
package com.talmetra.app.utils.uitools;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.talmetra.app.utils.Utility;

public class LeXingCodeTextWatcher implements TextWatcher {

    private EditText[] editTexts;
    private View view;

    /**
     * Leaves view null, so afterTextChanged changes nothing.
     */
    public LeXingCodeTextWatcher(EditText... editTexts) {
        this.editTexts = editTexts;
    }

    public LeXingCodeTextWatcher(View view, EditText... editTexts) {
        this.editTexts = editTexts;
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (view != null) {
            // When isButtonVisible is false, the view is disabled.
            if(CommonUIutils.isButtonVisible(editTexts)) {
                String lexingTel = editTexts[0].getText().toString().trim();
                if(!Utility.isEmpty(lexingTel)){
                    // Length is counted after trim, so outer spaces are ignored: " 0123456789 "
                    // enables the view, while 9 or 11 characters disable it.
                    if(lexingTel.length()==10)
                        view.setEnabled(true);
                    else
                        view.setEnabled(false);
                }else{
                    view.setEnabled(false);
                }
            } else {
                view.setEnabled(false);
            }
        }
    }


}
