/*
 * Shows a dialog from fragment_dialog_userprivacy with two protocol texts and confirm and cancel
 * buttons. Binding in the constructor makes taps on the two texts call go2User and go2Privacy, and
 * the setters let a caller supply its own handler for each control instead.
 */
package com.talmetra.app.ui.components.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class UserPrivacyDialog extends QMUIDialog {
    @BindView(R.id.upgrade_desc)
    TextView upgradeDesc;
    @BindView(R.id.user_protocol)
    TextView userProtocol;
    @BindView(R.id.privacy_protocol)
    TextView privacyProtocol;
    @BindView(R.id.btn_cancel)
    QMUIRoundButton btnCancel;
    @BindView(R.id.btn_confirm)
    QMUIRoundButton btnConfirm;

    public UserPrivacyDialog(Context context) {
        super(context);
        setContentView(R.layout.fragment_dialog_userprivacy);
        ButterKnife.bind(this,this);

    }

    /**
     * A View keeps one click listener, so this replaces the debounced handler that binding
     * installed and go2User no longer runs for that text.
     */
    public void setUserProtocol(View.OnClickListener listener) {
        TextView userProtocol = (TextView)findViewById(R.id.user_protocol);
        userProtocol.setOnClickListener(listener);

    }
    @OnClick(R.id.user_protocol)
    public void go2User(){
    }

    @OnClick(R.id.privacy_protocol)
    public void go2Privacy(){
    }

    /**
     * Same replacement as setUserProtocol: after this call go2Privacy is no longer reached.
     */
    public void setPrivacyProtocol(View.OnClickListener listener) {
        TextView privacyProtocol = (TextView)findViewById(R.id.privacy_protocol);
        privacyProtocol.setOnClickListener(listener);
    }

    public void setConfirm(View.OnClickListener listener) {
        QMUIRoundButton btnConfirm =  (QMUIRoundButton) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(listener);
    }

    public void setCancel(View.OnClickListener listener) {

        QMUIRoundButton btnCancel =  (QMUIRoundButton) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(listener);
    }

}
