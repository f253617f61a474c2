/*
 * Shares content from an activity to WeChat chats and Moments, Weibo, QQ, Qzone or the clipboard.
 * The constructor lazily creates the WeChat API and the Tencent instance in static fields of
 * LCApplication, and the share methods call those objects without a null check, so a ShareUtil
 * must be constructed before any share runs. showShareDialog builds a bottom sheet whose buttons
 * each route the same title, description, link and image to one target. WeChat messages carry a
 * thumbnail that comp and compressImage turn into small JPEG bytes. Weibo goes through a system
 * share intent found by share2sina, while QQ and Qzone take a parameter Bundle.
 */
package com.talmetra.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.yohoutils.StringUtil;

import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShareUtil {

    /**
     * Hooks a caller can pass to the full showShareDialog overload; the shorter overloads pass
     * null.
     */
    public static interface ShareCallBack {
        void fav();

        void refresh();
    }

    /**
     * Creates the app-wide share clients only while they are still null, so later instances reuse
     * the first ones, built with the context of the first caller.
     */
    public ShareUtil(Context context) {
        if (LCApplication.mWXApi == null) {
            LCApplication.mWXApi = WXAPIFactory.createWXAPI(context,
                    "YOUR_WEIXIN_APP_ID", false);
            // Registration sits in the same branch as creation, so it runs once per API object
            // rather than once per ShareUtil.
            LCApplication.mWXApi.registerApp("YOUR_WEIXIN_APP_ID");
        }
        if (LCApplication.mTencent == null) {
            LCApplication.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                    context);
        }
    }

    /*
     * showShareDialog method
     * 
     * description:显示分享全部平台的Dialog
     */
    public void showShareDialog(final Activity activity, final String title,
                                final String description, final String shareUrl, final String imgFile,
                                final String imgUrl, final boolean onlyPic, ShareCallBack cb) {
        // A fresh dialog is built on every call, and each listener below captures these final
        // parameters, so the values passed at open time are the ones shared.
        final Dialog dialog = new Dialog(activity, R.style.DialogUtil);
        dialog.setContentView(R.layout.dialog_share);

        WindowManager.LayoutParams localLayoutParams = dialog.getWindow()
                .getAttributes();
        // Full screen width with wrapped height, together with the BOTTOM gravity set before
        // show(), makes the dialog a sheet along the screen's foot.
        localLayoutParams.width = LCApplication.SCREEN_W;
        localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(localLayoutParams);
        // Each of these ids must exist in dialog_share; a missing one gives a null view and
        // setting its listener would throw.
        View vShareWeixin = dialog.findViewById(R.id.share_weixin_lly);
        View vShareWeixinpengyou = dialog
                .findViewById(R.id.share_weixinpengyou_lly);
        View vShareSina = dialog.findViewById(R.id.share_sina_lly);
        View vShareQQ = dialog.findViewById(R.id.share_qq_lly);
        View vShareQZone = dialog.findViewById(R.id.share_qzone_lly);
        View vShareCopy = dialog.findViewById(R.id.share_copy_lly);
        View vCancel = dialog.findViewById(R.id.cancel);

        vShareWeixin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // For the chat share, onlyPic true sends the image file itself with no title or
                // link; otherwise a web page card with title and description goes out.
                if (LCApplication.mWXApi.isWXAppInstalled()) {
                    WXMediaMessage msg = null;
                    if (onlyPic) {

                        WXImageObject imgObj = new WXImageObject();
                        imgObj.setImagePath(imgFile);
                        msg = new WXMediaMessage();
                        msg.mediaObject = imgObj;
                    } else {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = shareUrl;
                        msg = new WXMediaMessage(webpage);
                        msg.title = title;
                        msg.description = description;
                    }
                    // The thumbnail always comes from imgFile; if the file can't be decoded,
                    // decodeFile yields null and the message goes without thumbData. The bitmap is
                    // recycled once comp has produced the bytes, since only the byte array is
                    // kept.
                    Bitmap thumb = BitmapFactory.decodeFile(imgFile);
                    if (thumb != null) {
                        msg.thumbData = comp(thumb);
                        thumb.recycle();
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.message = msg;
                    // The current time in milliseconds, as a string, serves as the request's
                    // transaction tag.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.scene = SendMessageToWX.Req.WXSceneSession;

                    // Here the dialog closes only if sendReq reports success, leaving it open for
                    // another choice otherwise.
                    boolean isSuccess = LCApplication.mWXApi.sendReq(req);
                    if (isSuccess && dialog != null) {
                        dialog.dismiss();
                    }

                } else {
                    UIUtil.showShortMessage("未检测到微信客户端,请安装");
                }
            }
        });
        // The Moments button always sends a web page card, never the bare image, even when onlyPic
        // is true.
        vShareWeixinpengyou.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (LCApplication.mWXApi.isWXAppInstalled()) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareUrl;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = description;
                    Bitmap thumb = BitmapFactory.decodeFile(imgFile);
                    if (thumb != null) {
                        msg.thumbData = comp(thumb);
                        thumb.recycle();
                    }
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.message = msg;
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    LCApplication.mWXApi.sendReq(req);
                } else {
                    UIUtil.showShortMessage("未检测到微信客户端,请安装");
                }
                // Unlike the chat button, this dismissal runs after any outcome, including when
                // WeChat isn't installed.
                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });
        vShareSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // share2sina returns null when no Weibo activity accepts the intent, and an
                    // exception, such as one from startActivity, ends in the same not-installed
                    // message; the dialog stays open in both cases.
                    Intent sina = share2sina(activity, description + "详情："
                            + shareUrl, imgFile, title);
                    if (sina != null) {
                        activity.startActivity(sina);
                        dialog.cancel();
                    } else {
                        UIUtil.showShortMessage("未检测到微博客户端,请安装");
                    }
                } catch (Exception e) {
                    UIUtil.showShortMessage("未检测到微博客户端,请安装");
                }
            }
        });

        vShareQQ.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // QQ and Qzone take the remote imgUrl rather than the local imgFile, and the
                // dialog is cancelled right after the call is handed to the Tencent instance,
                // whatever the result.
                shareToQQ(activity, title, description, shareUrl, imgUrl,
                        new QQShareListener());
                dialog.cancel();
            }
        });

        vShareQZone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                shareToQzone(activity, title, description, shareUrl, imgUrl,
                        new QQShareListener());
                dialog.cancel();
            }
        });
        vShareCopy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) activity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // Only title and link are copied, joined with a fixed separator; description and
                // images are left out.
                ClipData clip = ClipData.newPlainText("simple text", title
                        + "|详情：" + shareUrl);
                cmb.setPrimaryClip(clip);
                UIUtil.showShortMessage("复制到剪贴板");
                dialog.cancel();
            }
        });
        vCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // show() comes last so layout, listeners, gravity and animation are all in place before
        // the dialog appears.
        window.setWindowAnimations(R.style.order_qr_style);
        dialog.show();
    }

    /**
     * Passes a null callback.
     */
    public void showShareDialog(final Activity activity, final String title,
                                final String description, final String shareUrl, final String imgFile,
                                final String imgUrl, final boolean onlyPic) {
        showShareDialog(activity, title, description, shareUrl, imgFile,
                imgUrl, onlyPic, null);
    }

    /**
     * Shortest overload: always a web page card, never the bare image, since onlyPic is fixed to
     * false.
     */
    public void showShareDialog(final Activity activity, final String title,
                                final String description, final String shareUrl, final String imgFile,
                                final String imgUrl) {
        showShareDialog(activity, title, description, shareUrl, imgFile,
                imgUrl, false);
    }

    /*
     * shareToWeixin method
     *
     * description:分享到微信，并且有文字加连接的说明
     */
    public void shareToWeixin(Context context, String shareUrl, String title,
                              String description, String imgFile) {
        // Standalone chat share outside the dialog; mWXApi is used directly, so the constructor
        // must have run first.
        if (LCApplication.mWXApi.isWXAppInstalled()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;

            Bitmap thumb = null;
            // With no imgFile the launcher icon becomes the thumbnail, unlike the dialog buttons,
            // which then send none.
            if (StringUtil.isEmpty(imgFile)) {
                thumb = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher);
            } else {
                thumb = BitmapFactory.decodeFile(imgFile);
            }
            if (thumb != null) {
                msg.thumbData = comp(thumb);
                thumb.recycle();
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.scene = SendMessageToWX.Req.WXSceneSession;
            LCApplication.mWXApi.sendReq(req);
        } else {
            UIUtil.showShortMessage("未检测到微信客户端,请安装");
        }
    }

    /**
     * shareToPyquan method
     *
     * description:分享到微信朋友圈
     */
    public void shareToPyquan(Context context, String shareUrl, String title,
                              String description, String imgFile) {
        // Same steps as shareToWeixin; only the scene differs, posting to Moments instead of a
        // chat.
        if (LCApplication.mWXApi.isWXAppInstalled()) {

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;

            Bitmap thumb = null;
            if (StringUtil.isEmpty(imgFile)) {
                thumb = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher);
            } else {
                thumb = BitmapFactory.decodeFile(imgFile);
            }
            if (thumb != null) {
                msg.thumbData = comp(thumb);
                thumb.recycle();
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            LCApplication.mWXApi.sendReq(req);
        } else {
            UIUtil.showShortMessage("未检测到微信客户端,请安装");
        }
    }

    /**
     * Builds the Bundle the Tencent SDK reads by key; imageUrl is a single string here, and
     * appName comes from the app's string resources.
     */
    private void shareToQQ(Activity activity, String title, String desc,
                           String url, String imageUrl, QQShareListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imageUrl);
        params.putString("appName", activity.getResources().getString(R.string.app_name));
        LCApplication.mTencent.shareToQQ(activity, params, listener);
    }

    /**
     * Qzone reads imageUrl as a string list instead of a single string, so the one image is
     * wrapped in a list.
     */
    private void shareToQzone(Activity activity, String title, String desc,
                              String url, String imageUrl, QQShareListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        ArrayList<String> imgList = new ArrayList<String>(2);
        imgList.add(imageUrl);
        params.putStringArrayList("imageUrl", imgList);
        LCApplication.mTencent.shareToQzone(activity, params, listener);
    }

    private Intent share2sina(Context context, String content, String path,
                              String title) {
        boolean found = false;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (path != null && path.length() > 0) {
            File f = new File(path);
        }
        shareIntent.setType("image/*");
        List<ResolveInfo> resInfo = context.getPackageManager()
                .queryIntentActivities(shareIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.toLowerCase(Locale.ENGLISH)
                        .contains("com.sina.weibo")
                        || info.activityInfo.name.toLowerCase(Locale.ENGLISH)
                        .contains("com.sina.weibo")) {
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                    shareIntent.setPackage(info.activityInfo.packageName);
                    found = true;
                    // break keeps the first match, so the order queryIntentActivities returns
                    // decides which activity is used when several match.
                    break;
                }
            }
        }
        if (!found) {
            shareIntent = null;
        }
        return shareIntent;
    }

    /**
     * 压缩文件大小
     */
    private byte[] comp(Bitmap image) {

        // Produces thumbnail bytes in three stages: a full-quality JPEG encode, redone at quality
        // 50 when it exceeds 512 KB (524288 bytes); a re-decode subsampled so the longer side
        // lands near 210 px; then compressImage to bring the bytes under 32 KB.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length > 512 * 1024) { // 压缩后图片大于512KB时，以质量50重新压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里以质量50压缩，把压缩后的数据存放到baos中
        }

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 先只读取图片尺寸，再设回false以便真正解码
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new ByteArrayInputStream(
                baos.toByteArray()), null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 210f;// 这里设置高度为210f
        float ww = 210f;// 这里设置宽度为210f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // Example: 1080x1920 takes the height branch, 1920 / 210 = 9.14, so be = 9. The decoder
        // may round inSampleSize down to a power of two, giving 8 and 135x240. A square image (w
        // == h) takes the width branch.
        if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        // Images whose longer side is 210 px or less skip both branches and decode at full size
        // with be = 1.
        newOpts.inSampleSize = be;// 设置缩放比例,缩放比例为计算出的后的整数
        // 重新读入图片与设置
        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(
                baos.toByteArray()), null, newOpts);
        return compressImage(bitmap);
    }

    /**
     * Re-encodes as JPEG, stepping quality down by 2 from 100 until the bytes fit in 32 KB (32768
     * bytes) or quality reaches 0. The lowest quality tried is 2; if even that exceeds 32 KB, the
     * larger array is returned anyway. Example: a 150 KB first encode reruns at 100, 98, 96 and
     * onward until one output fits.
     */
    private byte[] compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length > 32 * 1024 && options > 0) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 2;
        }
        return baos.toByteArray();
    }
}
