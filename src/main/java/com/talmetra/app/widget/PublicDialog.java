/*
 * Shows a modal dialog with an optional title, text body, custom view and up to two buttons. The
 * constructors only store these values, and onCreate applies them to the inflated layout, hiding
 * each part that has nothing to show. onCreate reads the click listeners once, so they must be set
 * before the dialog is first created, usually before show(); a button with no listener dismisses
 * the dialog. The setDailog* setters write into views that onCreate looks up, so they work only
 * after creation.
 */
package com.talmetra.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.yohoutils.Logger;
import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import com.talmetra.app.R;

public class PublicDialog extends Dialog {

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

    private View.OnClickListener mOkBtnClickListener ;
    private View.OnClickListener mCancelBtnClickListener ;


    /**
     * Main constructor; the other three pass null for the parts they omit, and a null title,
     * content or custom view hides that part in onCreate.
     */
    public PublicDialog(Context context,String title,String content,View customView,String okBtnStr,String cancelBtnStr) {
        super(context, R.style.DialogUtil);
        mContext = context;
        mTitle = title;
        mContent = content;
        vCustomView = customView;
        mOKButtonText = okBtnStr;
        mCancelButtonText = cancelBtnStr;
    }

    public PublicDialog(Context context,String title,String content,String okBtnStr,String cancelBtnStr) {
        this(context, title,content,null,okBtnStr,cancelBtnStr);
    }

    public PublicDialog(Context context,String title,View customView,String okBtnStr,String cancelBtnStr) {
        this(context, title,null,customView,okBtnStr,cancelBtnStr);
    }

    public PublicDialog(Context context,String content,String okBtnStr,String cancelBtnStr) {
        this(context, null,content,null,okBtnStr,cancelBtnStr);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_publicdialog);
        
        DisplayMetrics disMetrics = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        // The dialog takes 78% of the screen width, e.g. 1080 px gives (int) 842.4 = 842 px.
        p.width = (int) (disMetrics.widthPixels * 0.78);
        this.getWindow().setAttributes(p);
        
        vTextTitle = (TextView) findViewById(R.id.title);
        vView = (RelativeLayout) findViewById(R.id.view);
        vTextContent = (TextView) findViewById(R.id.content);
        vOKButton = (Button) findViewById(R.id.btnOK);
        vCancelButton = (Button) findViewById(R.id.btnCancel);
        if(mTitle != null){
            vTextTitle.setVisibility(View.VISIBLE);
            vTextTitle.setText(mTitle);
        } else {
            vTextTitle.setVisibility(View.GONE);
        }
        
        // Content is hidden only when null; an empty string keeps an empty visible text view,
        // unlike the buttons below, which are tested with StringUtil.isEmpty.
        if(mContent != null){
            vTextContent.setText(mContent);
        } else {
            vTextContent.setVisibility(View.GONE);
        }

        // A custom view replaces whatever the container held. It also left-aligns the title with
        // 32 dp left padding and 16 dp top and bottom padding, and recolours the OK button text.
        if(vCustomView != null) {
            vView.setVisibility(View.VISIBLE);
            vView.removeAllViews();
            vView.addView(vCustomView);
            vTextTitle.setGravity(Gravity.LEFT);
            int leftPadding = SystemUtil.dip2px(mContext,32);
            int padding = SystemUtil.dip2px(mContext,16);
            vTextTitle.setPadding(leftPadding,padding,0,padding);
            vOKButton.setTextColor(mContext.getResources().getColor(R.color.black0));
        } else {
            vView.setVisibility(View.GONE);
        }
        
        LinearLayout vOpLayout = (LinearLayout) findViewById(R.id.button_back);
        // If both button texts are empty, the whole button row is hidden; otherwise each button is
        // shown only when its own text is non-empty.
        if(StringUtil.isEmpty(mOKButtonText) && StringUtil.isEmpty(mCancelButtonText)){
            vOpLayout.setVisibility(View.GONE);
        } else {
            vOpLayout.setVisibility(View.VISIBLE);
            
            if(!StringUtil.isEmpty(mOKButtonText)){
                vOKButton.setText(mOKButtonText);
                vOKButton.setGravity(Gravity.CENTER);
            } else {
                vOKButton.setVisibility(View.GONE);
            }
            
            if(!StringUtil.isEmpty(mCancelButtonText)){
                vCancelButton.setText(mCancelButtonText);
                vCancelButton.setGravity(Gravity.CENTER);
            } else {
                vCancelButton.setVisibility(View.GONE);
            }
        }
        
        // Listeners are bound only here. Calling setOkBtnClicklistener or
        // setCancelBtnClicklistener after the dialog has been created does not change the buttons.
        if(mOkBtnClickListener != null)
            vOKButton.setOnClickListener(mOkBtnClickListener);
        else
            vOKButton.setOnClickListener(buttonDefaultClick);

        if(mCancelBtnClickListener != null)
            vCancelButton.setOnClickListener(mCancelBtnClickListener);
        else
            vCancelButton.setOnClickListener(buttonDefaultClick);
    }


    /**
     * Fallback for a button with no listener: it just closes the dialog.
     */
    private View.OnClickListener buttonDefaultClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();    
        }
    };

    /**
     * vTextTitle is assigned in onCreate, so call this only after the dialog has been created; a
     * null argument leaves the text unchanged, as in the three setters below.
     */
    public void setDailogTitle(String content){
        if(content != null)
            vTextTitle.setText(content);
    }

    public void setDailogContext(String context){
        if(context != null)
            vTextContent.setText(context);
    }

    public void setDailogOKStr(String context){
        if(context != null)
            vOKButton.setText(context);
    }

    public void setDailogCancelStr(String context){
        if(context != null)
            vCancelButton.setText(context);
    }

    /**
     * Takes effect only if called before onCreate runs (see above); a listener set here replaces
     * the default dismiss, so it must dismiss the dialog itself if needed.
     */
    public void setOkBtnClicklistener(View.OnClickListener okBtnClicklistener) {
        mOkBtnClickListener = okBtnClicklistener;
    }

    public void setCancelBtnClicklistener(View.OnClickListener cancelBtnClicklistener) {
        mCancelBtnClickListener = cancelBtnClicklistener;
    }


    @Override
    protected void onStop(){
        // Only writes a debug log line when the dialog stops.
        Logger.d("TAG","+++++++++++++++++++++++++++");
    }
}
