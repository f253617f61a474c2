/*
 * Wires LoginRegisterFragment to its inflated layout: the constructor looks up each annotated view
 * by id in source, casts it and assigns it to the fragment's field, and gives the register button
 * a click listener that calls save. unbind reverses this, clearing the fields and the button's
 * listener, and may be called only once.
 */
package com.talmetra.app.ui.login;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class LoginRegisterFragment_ViewBinding implements Unbinder {
    private LoginRegisterFragment target;

    /**
     * Holds the register button so unbind can detach the listener set on it.
     */
    private View view7f0900d1;

    public LoginRegisterFragment_ViewBinding(final LoginRegisterFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails if the id is missing from the layout or the view has
        // another type, naming the field in its message.
        target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
        target.textNickname = Utils.findRequiredViewAsType(source, R.id.text_nickname, "field 'textNickname'", EditText.class);
        target.nickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nickname'", LinearLayout.class);
        target.textPassword = Utils.findRequiredViewAsType(source, R.id.text_password, "field 'textPassword'", EditText.class);
        target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", LinearLayout.class);
        target.textConfirmNewPassword = Utils.findRequiredViewAsType(source, R.id.text_confirm_new_password, "field 'textConfirmNewPassword'", EditText.class);
        target.confirmPassword = Utils.findRequiredViewAsType(source, R.id.confirm_password, "field 'confirmPassword'", LinearLayout.class);
        // The button is found as a plain View first so the same reference can be cast for the
        // field, kept in view7f0900d1 and given the listener.
        view = Utils.findRequiredView(source, R.id.btn_register, "field 'btnRegister' and method 'save'");
        target.btnRegister = Utils.castView(view, R.id.btn_register, "field 'btnRegister'", QMUIRoundButton.class);
        view7f0900d1 = view;
        // ButterKnife's debouncing listener ignores clicks arriving right after one it has just
        // handled, so a fast double tap reaches save once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.save();
            }
        });
        target.meRoot = Utils.findRequiredViewAsType(source, R.id.me_root, "field 'meRoot'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        LoginRegisterFragment target = this.target;
        // Clearing target first makes a second unbind throw instead of running the cleanup twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topbar = null;
        target.textNickname = null;
        target.nickname = null;
        target.textPassword = null;
        target.password = null;
        target.textConfirmNewPassword = null;
        target.confirmPassword = null;
        target.btnRegister = null;
        target.meRoot = null;

        view7f0900d1.setOnClickListener(null);
        view7f0900d1 = null;
    }
}
