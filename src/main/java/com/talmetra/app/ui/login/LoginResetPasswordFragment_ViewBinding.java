/*
 * Assigns the four views of the reset password layout to LoginResetPasswordFragment's fields by
 * id, and clears them again in unbind; no click handler is bound, as the save button is created in
 * code.
 */
package com.talmetra.app.ui.login;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class LoginResetPasswordFragment_ViewBinding implements Unbinder {
    private LoginResetPasswordFragment target;

    public LoginResetPasswordFragment_ViewBinding(LoginResetPasswordFragment target, View source) {
        this.target = target;

        // Each lookup fails at once if the layout lacks the id or the view has another type.
        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        target.textOldPassword = Utils.findRequiredViewAsType(source, R.id.text_old_password, "field 'textOldPassword'", EditText.class);
        target.textNewPassword = Utils.findRequiredViewAsType(source, R.id.text_new_password, "field 'textNewPassword'", EditText.class);
        target.textConfirmPassword = Utils.findRequiredViewAsType(source, R.id.text_confirm_password, "field 'textConfirmPassword'", EditText.class);
    }

    @Override
    public void unbind() {
        LoginResetPasswordFragment target = this.target;
        // A second unbind throws, because target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBar = null;
        target.textOldPassword = null;
        target.textNewPassword = null;
        target.textConfirmPassword = null;
    }
}
