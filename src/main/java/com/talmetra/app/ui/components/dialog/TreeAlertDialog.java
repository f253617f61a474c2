/*
 * Builds a two-button dialog from fragment_dialog_tree_alert and lets the caller attach separate
 * click listeners to its confirm and cancel buttons, each looked up by id at call time.
 */
package com.talmetra.app.ui.components.dialog;

import android.content.Context;
import android.view.View;

import butterknife.ButterKnife;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class TreeAlertDialog  extends QMUIDialog {


    public TreeAlertDialog(Context context) {
        super(context);
        setContentView(R.layout.fragment_dialog_tree_alert);
        ButterKnife.bind(this,this);
    }

    public void setData(String title,String content,String count){

    }

    public void setConfirm(View.OnClickListener listener) {
        QMUIRoundButton btnConfirm =  (QMUIRoundButton) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(listener);
    }

    /**
     * Here btn_cancel must be a QMUIRoundButton; a different type in the layout makes the cast
     * throw.
     */
    public void setCancel(View.OnClickListener listener) {
        QMUIRoundButton btnCancel =  (QMUIRoundButton) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(listener);
    }
}
