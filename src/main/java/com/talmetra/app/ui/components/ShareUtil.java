/*
 * Shows a bottom sheet with two share targets and sends the Share to WeChat as a web-page message
 * in the chosen scene. The tag of the tapped item picks the scene. shareToWeixin registers the app
 * and checks on the calling thread that WeChat is installed. It then builds the message on a new
 * thread, because the thumbnail comes from a blocking Glide request. A failed thumbnail still
 * sends the message, just without one.
 */
package com.talmetra.app.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.Glide;
import com.talmetra.app.R;
import com.talmetra.app.constant.PayConstants;
import com.talmetra.app.pojo.Share;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.commons.lang.StringUtils;

/**
 * 分享面板：底部宫格（微信好友 / 朋友圈），以网页卡片分享 Share 的 title、desc、url，image 作缩略图。
 */
public class ShareUtil {

    /**
     * Tags stored on the sheet items and read back in the click listener to pick the scene.
     */
    private static final int TAG_SHARE_WECHAT = 0;

    private static final int TAG_SHARE_MOMENT = 1;

    /**
     * 微信缩略图边长（px），压缩后须小于 32K
     */
    private static final int THUMB_SIZE = 150;

    public static void showSimpleBottomSheetGrid(final Context context, final Share share) {
        // A null share shows no sheet at all.
        if (share == null) {
            return;
        }
        new QMUIBottomSheet.BottomGridSheetBuilder(context)
                .addItem(R.mipmap.icon_more_operation_share_friend, "分享到微信", TAG_SHARE_WECHAT, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.mipmap.icon_more_operation_share_moment, "分享到朋友圈", TAG_SHARE_MOMENT, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .setAddCancelBtn(true)
                .setSkinManager(QMUISkinManager.defaultInstance(context))
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView) {
                        dialog.dismiss();
                        // The tag is the int given to addItem. Any tag other than the moment tag
                        // sends to a chat.
                        int tag = (int) itemView.getTag();
                        shareToWeixin(context, share, tag == TAG_SHARE_MOMENT
                                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
                    }
                })
                .build().show();
    }

    private static void shareToWeixin(final Context context, final Share share, final int scene) {
        // Uses the application context, so the API object does not hold on to the calling screen.
        final IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), PayConstants.WX_APP_ID, false);
        api.registerApp(PayConstants.WX_APP_ID);
        // Checked before any work starts, so no thread starts when WeChat is missing.
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(context, "未检测到微信客户端,请安装");
            return;
        }
        // 缩略图要先下载，放到后台线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = share.getUrl();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = share.getTitle();
                msg.description = share.getDesc();
                if (StringUtils.isNotEmpty(share.getImage())) {
                    try {
                        // submit(...).get() blocks until the bitmap is ready, which is why this
                        // runs off the main thread. centerCrop at 150×150 gives a square
                        // thumbnail.
                        Bitmap thumb = Glide.with(context.getApplicationContext()).asBitmap().load(share.getImage())
                                .centerCrop().submit(THUMB_SIZE, THUMB_SIZE).get();
                        msg.setThumbImage(thumb);
                    } catch (Exception e) {
                        // 缩略图取不到时不带缩略图分享
                        e.printStackTrace();
                    }
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The timestamp makes each request's transaction id distinct.
                req.transaction = "webpage" + System.currentTimeMillis();
                req.message = msg;
                req.scene = scene;
                api.sendReq(req);
            }
        }).start();
    }
}
