/*
 * Builds a dialog with an optional title, text, custom content view and two buttons, all chosen
 * through the constructors and applied in onCreate. A null constructor argument hides the matching
 * part instead of showing it empty. Click listeners have to be set before the dialog is first
 * shown, because onCreate reads them once. The text setters work only after onCreate, because the
 * views are looked up there.
 */
package com.talmetra.app.widget.wheel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.yohoutils.Logger;
import cn.yohoutils.SystemUtil;

import com.talmetra.app.R;

public class WheelDialog extends Dialog {
    /**
     * Read only in onCreate. If it is still null at that point, the button falls back to
     * buttonDefaultClick.
     */
    private View.OnClickListener mCancelBtnClicklistener;
    private View.OnClickListener mOkBtnClicklistener;
    private Button vOKButton = null;
    private Button vCancelButton = null;
    private TextView vTextTitle = null;
    private TextView vTextContent = null;
    private String mTitle = null;
    private RelativeLayout vView = null;
    private View vCustomView = null;
    private String mContent = null;
    private String mOKButtonText = null;
    private String mCancelButtonText = null;

    private Context mContext;
    /**
     * Fallback for both buttons, and all it does is dismiss. A listener passed through the setters
     * replaces it completely, so that listener must call dismiss itself if the dialog should
     * close.
     */
    private View.OnClickListener buttonDefaultClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public WheelDialog(Context context, String title, String Content, String OKButtonText, String CancelButtonText) {
        this(context, title, Content, null, OKButtonText, CancelButtonText);
    }

    /**
     * All the other constructors end up here. It only stores its arguments, and no view is touched
     * until onCreate.
     */
    public WheelDialog(Context context, String title, String Content, View CustomContentView, String OKButtonText, String CancelButtonText) {
        super(context, R.style.wheeldialog);
        this.mContext = context;
        this.mTitle = title;
        this.mContent = Content;
        this.vCustomView = CustomContentView;
        this.mOKButtonText = OKButtonText;
        this.mCancelButtonText = CancelButtonText;
    }

    public WheelDialog(Context context, String title, View CustomContentView, String OKButtonText, String CancelButtonText) {
        this(context, title, null, CustomContentView, OKButtonText, CancelButtonText);
    }

    /**
     * Content-only variant: the title is null, so the title view ends up GONE.
     */
    public WheelDialog(Context context, String Content, String OKButtonText, String CancelButtonText) {
        this(context, null, Content, OKButtonText, CancelButtonText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_wheeldialog);
        DisplayMetrics disMetrice = mContext.getResources().getDisplayMetrics();

        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The width is 78% of the screen width, truncated to an int. For example, a
        // 1080-pixel-wide display gives 842 pixels.
        p.width = (int) (disMetrice.widthPixels * 0.78);
        getWindow().setAttributes(p); // 设置生效

        vTextTitle = (TextView) findViewById(R.id.title);
        vView = (RelativeLayout) findViewById(R.id.view);
        vTextContent = (TextView) findViewById(R.id.content);
        vOKButton = (Button) findViewById(R.id.btnOK);
        vCancelButton = (Button) findViewById(R.id.btncancel);
        if (mTitle != null) {
            vTextTitle.setVisibility(View.VISIBLE);
            vTextTitle.setText(mTitle);
        } else {
            vTextTitle.setVisibility(View.GONE);
        }
        if (mContent != null) {
            vTextContent.setText(mContent);
        } else {
            vTextContent.setVisibility(View.GONE);
        }
        if (vCustomView != null) {
            vView.setVisibility(View.VISIBLE);
            // The container is cleared first so that the custom view is its only child. The custom
            // view must not already have a parent, or addView throws.
            vView.removeAllViews();
            vView.addView(vCustomView);
            // With custom content, the title is left-aligned with 32dp of left padding and 16dp of
            // top and bottom padding, converted to pixels for the current density.
            vTextTitle.setGravity(Gravity.LEFT);
            int l = SystemUtil.dip2px(mContext, 32);
            int t = SystemUtil.dip2px(mContext, 16);
            vTextTitle.setPadding(l, t, 0, t);
            vOKButton.setTextColor(mContext.getResources().getColor(R.color.black0));
        } else {
            vView.setVisibility(View.GONE);
        }

        // A null label hides the button, but the button still gets a click listener below.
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
    }

    /**
     * Works only after onCreate has assigned vTextTitle, and a null argument is ignored. It does
     * not show a title that was hidden because the constructor title was null.
     */
    public void setDailogTitle(String text) {
        if (text != null) {
            vTextTitle.setText(text);
        }
    }

    /**
     * Has the same rules as setDailogTitle: it needs onCreate to have run first, and it ignores
     * null.
     */
    public void setDailogContext(String text) {
        if (text != null) {
            vTextContent.setText(text);
        }
    }

    public void setDailogOKStr(String text) {
        if (text != null) {
            vOKButton.setText(text);
        }
    }

    public void setDailogCancelStr(String text) {
        if (text != null) {
            vCancelButton.setText(text);
        }
    }

    /**
     * Must be called before the dialog is first shown. onCreate runs once, so a later call never
     * reaches the button.
     */
    public void setOkBtnClicklistener(
            android.view.View.OnClickListener okBtnClicklistener) {
        this.mOkBtnClicklistener = okBtnClicklistener;
    }

    public void setCancelBtnClicklistener(
            android.view.View.OnClickListener cancelBtnClicklistener) {
        this.mCancelBtnClicklistener = cancelBtnClicklistener;
    }

    @Override
    protected void onStop()
    {
        Logger.d("TAG","+++++++++++++++++++++++++++");
    }
}
