/*
 * Shows a full-width confirmation dialog at the bottom of the screen, with a message and up to two
 * buttons. The constructors store the texts, and onCreate applies them when the dialog is first
 * shown; a null text hides its view. Click listeners must be set before that first show, because
 * onCreate reads them once and otherwise wires the button to a plain dismiss.
 */
package com.talmetra.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talmetra.app.LCApplication;
import com.talmetra.app.R;

public class ConfirmDialog extends Dialog {
    private TextView vOKButton = null;
    private TextView vCancelButton = null;
    private TextView vTextContent = null;

    private String mContent = null;
    private String mOKButtonText = null;
    private String mCancelButtonText = null;
    private Context mContext;
    private View.OnClickListener mOkBtnClicklistener;
    private View.OnClickListener mCancelBtnClicklistener;
    /**
     * Fallback for either button when no listener was set; it only closes the dialog.
     */
    private View.OnClickListener buttonDefaultClick = new View.OnClickListener() {
        public void onClick(View v) {
            dismiss();
        };
    };

    /**
     * @param context
     * @param content dialog内容
     * @param okStr 确定按钮显示的内容，为null时不显示该按钮
     * @param cancelStr 取消或关闭按钮显示的内容，为null时不显示该按钮
     */
    public ConfirmDialog(Context context, String content, String okStr, String cancelStr) {
        super(context, R.style.wheeldialog);
        mContext = context;
        mContent = content;
        mOKButtonText = okStr;
        mCancelButtonText = cancelStr;
    }

    /**
     * Uses 确定 and 取消 as the button texts. Pass null through the four-argument constructor to hide
     * a button.
     */
    public ConfirmDialog(Context context, String content) {
        this(context, content, "确定", "取消");
    }

    public ConfirmDialog(Context context, String content, String okStr) {
        this(context, content, okStr, "取消");
    }

    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_confirmdialog);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Width is the whole screen width stored in LCApplication.SCREEN_W, and height follows the
        // content.
        layoutParams.width = LCApplication.SCREEN_W;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

        vTextContent = (TextView)findViewById(R.id.content);
        vOKButton = (TextView)findViewById(R.id.btnOK);
        vCancelButton = (TextView)findViewById(R.id.btncancel);

        if (mContent != null) {
            vTextContent.setText(mContent);
        } else {
            vTextContent.setVisibility(View.GONE);
        }
        if (mOKButtonText != null) {
            vOKButton.setText(mOKButtonText);
            vOKButton.setGravity(Gravity.CENTER);
        } else {
            vOKButton.setVisibility(View.GONE);
        }
        if (mCancelButtonText != null) {
            vCancelButton.setText(mCancelButtonText);
            vCancelButton.setGravity(Gravity.CENTER);
        } else {
            vCancelButton.setVisibility(View.GONE);
        }
        // A custom listener replaces the default, so it has to call dismiss itself if the dialog
        // should close.
        if (mOkBtnClicklistener != null) {
            vOKButton.setOnClickListener(mOkBtnClicklistener);
        } else {
            vOKButton.setOnClickListener(buttonDefaultClick);
        }
        if (mCancelBtnClicklistener != null) {
            vCancelButton.setOnClickListener(mCancelBtnClicklistener);
        } else {
            vCancelButton.setOnClickListener(buttonDefaultClick);
        }
        // Anchors the window to the bottom edge of the screen; the animation comes from the
        // confirmStyle style.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.confirmStyle);
    }

    /**
     * The view fields are assigned in onCreate, so these setters work only after the dialog has
     * been created. Text set here does not unhide a view that was hidden because its constructor
     * text was null.
     */
    public void setDailogContext(String text) {
        if (text != null)
            vTextContent.setText(text);
    }

    public void setDailogOKStr(String text) {
        if (text != null)
            vOKButton.setText(text);
    }

    public void setDailogCancelStr(String text) {
        if (text != null)
            vCancelButton.setText(text);
    }

    /**
     * Read only in onCreate, so a listener set after the first show has no effect on the buttons.
     */
    public void setOkBtnClicklistener(View.OnClickListener okBtnClicklistener) {
        this.mOkBtnClicklistener = okBtnClicklistener;
    }

    public void setCancelBtnClicklistener(View.OnClickListener cancelBtnClicklistener) {
        this.mCancelBtnClicklistener = cancelBtnClicklistener;
    }

}
