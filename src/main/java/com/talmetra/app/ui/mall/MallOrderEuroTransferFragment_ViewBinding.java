/*
 * Connects the transfer fragment's fields to views by id, and wires three clicks through
 * debouncing listeners. Submit calls uploadProf(), the add-image button calls chooseProf(), and
 * the delete view calls deleteProf(). The constructor must run before any of those fields are
 * used. unbind() clears the fields and listeners, and calling it a second time throws.
 */
package com.talmetra.app.ui.mall;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class MallOrderEuroTransferFragment_ViewBinding implements Unbinder {
    private MallOrderEuroTransferFragment target;

    private View btnSubmitView;
    private View btnUploadProfView;
    private View uploadProfDeleteView;

    @UiThread
    public MallOrderEuroTransferFragment_ViewBinding(final MallOrderEuroTransferFragment target, View source) {
        this.target = target;

        View view;
        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        target.btnHowUse = Utils.findRequiredViewAsType(source, R.id.btn_how_use, "field 'btnHowUse'", TextView.class);
        target.payPriceText = Utils.findRequiredViewAsType(source, R.id.pay_price_text, "field 'payPriceText'", TextView.class);
        target.bankNameText = Utils.findRequiredViewAsType(source, R.id.bank_name_text, "field 'bankNameText'", TextView.class);
        target.ibanText = Utils.findRequiredViewAsType(source, R.id.iban_text, "field 'ibanText'", TextView.class);
        target.bicText = Utils.findRequiredViewAsType(source, R.id.bic_text, "field 'bicText'", TextView.class);
        target.accountNameText = Utils.findRequiredViewAsType(source, R.id.account_name_text, "field 'accountNameText'", TextView.class);
        target.orderNumText = Utils.findRequiredViewAsType(source, R.id.order_num_text, "field 'orderNumText'", TextView.class);
        target.btnHelp = Utils.findRequiredViewAsType(source, R.id.btn_help, "field 'btnHelp'", ImageView.class);
        target.profView = Utils.findRequiredViewAsType(source, R.id.prof_view, "field 'profView'", FlexboxLayout.class);
        // This view is both stored in btnSubmit and given a click listener, so it is looked up
        // once and then cast.
        view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'uploadProf'");
        target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", QMUIRoundButton.class);
        btnSubmitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // This calls the method uploadProf(), not the ImageView field that has the same
                // name.
                target.uploadProf();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_upload_prof, "field 'btnUploadProf' and method 'chooseProf'");
        target.btnUploadProf = Utils.castView(view, R.id.btn_upload_prof, "field 'btnUploadProf'", ImageView.class);
        btnUploadProfView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.chooseProf();
            }
        });
        target.lefttimeText = Utils.findRequiredViewAsType(source, R.id.lefttime_text, "field 'lefttimeText'", TextView.class);
        target.uploadProf = Utils.findRequiredViewAsType(source, R.id.upload_prof, "field 'uploadProf'", ImageView.class);
        target.uploadProfView = Utils.findRequiredViewAsType(source, R.id.upload_prof_view, "field 'uploadProfView'", ConstraintLayout.class);
        // The delete view only gets a listener and has no field, so unbind has to reach it through
        // uploadProfDeleteView.
        view = Utils.findRequiredView(source, R.id.upload_prof_delete, "method 'deleteProf'");
        uploadProfDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deleteProf();
            }
        });
    }

    @Override
    public void unbind() {
        MallOrderEuroTransferFragment target = this.target;
        // A null target means unbind already ran, so a repeated call throws here instead of
        // failing later.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBar = null;
        target.btnHowUse = null;
        target.payPriceText = null;
        target.bankNameText = null;
        target.ibanText = null;
        target.bicText = null;
        target.accountNameText = null;
        target.orderNumText = null;
        target.btnHelp = null;
        target.profView = null;
        target.btnSubmit = null;
        target.btnUploadProf = null;
        target.lefttimeText = null;
        target.uploadProf = null;
        target.uploadProfView = null;

        // Removing the listeners stops a late click from calling into a fragment whose fields are
        // now null.
        btnSubmitView.setOnClickListener(null);
        btnSubmitView = null;
        btnUploadProfView.setOnClickListener(null);
        btnUploadProfView = null;
        uploadProfDeleteView.setOnClickListener(null);
        uploadProfDeleteView = null;
    }
}
