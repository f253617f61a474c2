/*
 * Builds and shows centred dialogs for an Activity. The first is a fixed QR layout: its copy label
 * puts a fixed plain-text id on the clipboard, and its image closes it. The second shows a
 * caller-supplied view at three quarters of the screen width. The third is a loading spinner
 * shared by all callers. showCustomDialog keeps its dialog in an instance field, so getCurDialog
 * can hand it back later. The loading dialog lives in a static field, so repeated requests reuse
 * one instance while it is showing.
 */
package com.talmetra.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetra.app.LCApplication;
import com.talmetra.app.R;

public class DialogUtil {
    /**
     * Last dialog built by showCustomDialog; null until that method first runs, and replaced on
     * every later call.
     */
    private Dialog vDialog = null;

	public DialogUtil(Context context){

	}

	public void showQrDialog(final Activity activity) {
		final Dialog dialog = new Dialog(activity, R.style.DialogUtil);
		dialog.setContentView(R.layout.view_order_qr);

		ImageView vQrImg = (ImageView) dialog.findViewById(R.id.qr_img);
		TextView vCopy = (TextView) dialog.findViewById(R.id.copy_wechat);

		vCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stores the fixed id with "simple text" as the clip label, then shows a short
				// confirmation message through UIUtil.
				ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("simple text", "demo_wechat_id");
				cmb.setPrimaryClip(clip);

				UIUtil.showShortMessage("微信号已复制到剪贴板");
			}
		});

		vQrImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the QR image closes the dialog; the dialog is held only by this method's
				// local variable and its listeners.
				dialog.dismiss();
			}
		});

		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.order_qr_style);
		dialog.show();
	}

	public void showCustomDialog(final Activity activity, final View view) {
		vDialog = new Dialog(activity, R.style.DialogUtil);
		vDialog.setContentView(view);
		WindowManager.LayoutParams lp = vDialog.getWindow().getAttributes();
		// Width is 75% of LCApplication.SCREEN_W, truncated to int; for example, 1080 gives 810.
		// Height follows the content.
		lp.width = (int) (LCApplication.SCREEN_W * 0.75);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The changed width and height take effect only once the attributes are written back to
		// the window.
		vDialog.getWindow().setAttributes(lp);
		Window window = vDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.order_qr_style);
		vDialog.show();
	}

	public Dialog getCurDialog() {
		return vDialog;
	}

	private static Dialog mLoadingDialog = null;

    /**
     * While the previous loading dialog is still showing, it is returned as is, so repeated calls
     * do not stack spinners. Otherwise a new one is built on the given Activity, its frame
     * animation is started and it is shown.
     */
    public static Dialog createLoadingDialog(Activity context) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return mLoadingDialog;
        }
        mLoadingDialog = new Dialog(context, R.style.loading_dialog);
        mLoadingDialog.setContentView(R.layout.view_loading_dialog);

        ImageView vImg = (ImageView) mLoadingDialog.findViewById(R.id.loading_bg);
        // The cast requires the loading_bg image's drawable to be an AnimationDrawable; start()
        // begins cycling its frames.
        AnimationDrawable animationDrawable = (AnimationDrawable) vImg.getDrawable();
        animationDrawable.start();

        mLoadingDialog.show();
        return mLoadingDialog;
    }
}
