/*
 * Shows a one-button notice: the constructor inflates fragment_dialog_i_know and binds its title,
 * description and confirm views, after which setData fills the two texts and setConfirm wires the
 * button.
 */
package com.talmetra.app.ui.components.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class IKnowDialog extends QMUIDialog {
    @BindView(R.id.dialog_title)
    TextView dialogTitle;
    @BindView(R.id.dialog_desc)
    TextView dialogDesc;
    @BindView(R.id.btn_confirm)
    QMUIRoundButton btnConfirm;


    /**
     * setContentView must come first, since binding searches the window's views and fails if the
     * layout is not yet in place.
     */
    public IKnowDialog(Context context) {
        super(context);

        setContentView(R.layout.fragment_dialog_i_know);
        ButterKnife.bind(this,this);

    }

    public void setData(String title,String content){
        dialogTitle.setText(title);
        dialogDesc.setText(content);
    }
    public void setConfirm(View.OnClickListener listener) {
        QMUIRoundButton btnConfirm =  (QMUIRoundButton) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(listener);
    }
}
