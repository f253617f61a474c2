/*
 * Keeps a view's enabled state equal to CommonUIutils.isButtonVisible over the watched fields,
 * rechecking after every text change of any field this watcher is registered on. A watcher built
 * without a view does nothing.
 */
package com.talmetra.app.utils.uitools;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class NormalEmptyTextWatcher implements TextWatcher {

    private EditText[] editTexts;
    private View view;

    /**
     * Leaves view null, so every change is ignored.
     */
    public NormalEmptyTextWatcher(EditText... editTexts) {
        this.editTexts = editTexts;
    }

    public NormalEmptyTextWatcher(View view, EditText... editTexts) {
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
            view.setEnabled(CommonUIutils.isButtonVisible(editTexts));
        }
    }
}
