/*
 * Builds a QMUI dialog from the fragment_dialog_addr_record layout and lets a caller attach a
 * click listener to its confirm button.
 */
package com.talmetra.app.ui.components.dialog;

import android.content.Context;
import android.view.View;

import butterknife.ButterKnife;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class AddressRecordDialog extends QMUIDialog {


    public AddressRecordDialog(Context context) {
        super(context);
        setContentView(R.layout.fragment_dialog_addr_record);
        ButterKnife.bind(this,this);
    }

    public void setData(String title,String content,String count){

    }

    /**
     * Looks the button up on every call, so the layout must hold a QMUIRoundButton under
     * btn_confirm, otherwise the cast or the listener call throws.
     */
    public void setConfirm(View.OnClickListener listener) {
        QMUIRoundButton btnConfirm =  (QMUIRoundButton) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(listener);
    }

    public void setCancel(View.OnClickListener listener) {
    }
}
