/*
 * Shows a dialog built from fragment_dialog_money_packet: setData writes the money, type and
 * description texts into the bound views, and three setters attach caller listeners to the
 * description text, the confirm button and the cancel image.
 */
package com.talmetra.app.ui.components.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class MoneyPacketDialog extends QMUIDialog {
    @BindView(R.id.text_money)
    TextView textMoney;
    @BindView(R.id.text_type)
    TextView textType;
    @BindView(R.id.text_desc)
    TextView textDesc;

    public MoneyPacketDialog(Context context) {
        super(context);

        setContentView(R.layout.fragment_dialog_money_packet);
        ButterKnife.bind(this,this);
    }


    public void setData(String money,String type,String desc){
        textMoney.setText(money);
        textType.setText(type);
        textDesc.setText(desc);
    }

    /**
     * The description text itself is the clickable target, so the listener fires on taps anywhere
     * on that TextView.
     */
    public void setGo2Packet(View.OnClickListener listener) {
        textDesc.setOnClickListener(listener);

    }

    public void setConfirm(View.OnClickListener listener) {
        QMUIRoundButton btnConfirm =  (QMUIRoundButton) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(listener);
    }

    public void setCancel(View.OnClickListener listener) {
        // Unlike the confirm control, the cancel control is an ImageView here, and the cast fails
        // if the layout gives it another type.
        ImageView btnCancel= (ImageView) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(listener);

    }
}
