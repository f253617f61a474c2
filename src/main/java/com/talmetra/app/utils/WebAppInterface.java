/*
 * Connects JavaScript in a web page to the app: a WebView calls the annotated methods, and they
 * open native screens, show toasts, pass work to the registered WebCallBack, or run server
 * requests through NormalManager. Replies go back to the page as a javascript: URL that calls the
 * page's named callback function. postCallBack posts that URL onto the Handler's thread before
 * handing it to WebCallBack.webCallBack. Most paths do nothing until setCallBack has been called,
 * so the host should set it before the page uses the bridge.
 */
package com.talmetra.app.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.ui.LoginBeforeActivity;
import com.talmetra.app.ui.PicShowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * h5交互处理类
 */
public class WebAppInterface {
    private Context mContext;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds this object.
     * Bridge methods themselves run on a WebView background thread, so replies are moved back
     * through it.
     */
    private Handler mHandler = null;
    /**
     * Image URLs collected by addImage. It is null until the first addImage call and is only ever
     * appended to, so it grows for the life of this instance.
     */
    List<String> imgs = null;

    /**
     * Actions on the host side that the page can trigger; webCallBack receives a finished
     * javascript: URL to load.
     */
    public interface WebCallBack {
        void back();

        void shareCallBack(String title, String url, String desc, String imgUrl);

        void initComment(String userId, String orderId);

        void showCommentBox(String packet);

        void showAddressBox(String args);

        void showPayDialog(String orderId, String payMent, String args, String callBack);

        void webCallBack(String url);

        void hideMenu();
    }

    private WebCallBack mWebCallBack;

    public WebAppInterface(Context c) {
        mContext = c;
        mHandler = new Handler();
    }

    public void setCallBack(WebCallBack callback) {
        mWebCallBack = callback;
    }

    // 跳转登陆接口
    @JavascriptInterface
    public void gotoLogin() {
        Intent intent = new Intent(mContext, LoginBeforeActivity.class);
        mContext.startActivity(intent);
    }

    // 返回接口
    @JavascriptInterface
    public void returnBack() {
        if (mWebCallBack != null) {
            mWebCallBack.back();
        }
    }

    // 总接口
    @JavascriptInterface
    public void callHandler(String methodName, String args, String callback) {
        // Dispatches on methodName through separate checks, and a name that matches none is
        // ignored. callback is used only by getUserInfo and getUserAgent. Example: ("getUserInfo",
        // "", "onUser") ends with the page's onUser being called with the user JSON.
        Log.d("methodName", "methodName:" + methodName + " args:" + args);
        if (methodName.equals("lotteryBox") && mWebCallBack != null) {
            mWebCallBack.showCommentBox(args);
        }
        if (methodName.equals("addressBox") && mWebCallBack != null) {
            mWebCallBack.showAddressBox(args);
        }
        if (methodName.equals("returnBack")) {
            returnBack();
        }
        if (methodName.equals("gotoLogin")) {
            gotoLogin();
        }
        if (methodName.equals("hideMenu")) {
            hideMenu();
        }
        if (methodName.equals("getUserInfo")) {
            getUserInfo(callback);
        }
        if (methodName.equals("showToast")) {
            showToast(args);
        }
        if (methodName.equals("getUserAgent")) {
            getUserAgent(callback);
        }
        if (methodName.equals("openImage")) {
            openSingleImage(args);
        }
    }

    // 获取用户信息
    @JavascriptInterface
    public void getUserInfo(String callback) {
        // With a logged-in user the page receives {uid, name, avatar, mobile} as JSON. With no
        // user it receives an empty argument, so the URL becomes javascript:cb().
        User user = ConfigManager.getUser();
        if (user != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", user.getId());
            map.put("name", user.getNickname());
            map.put("avatar", user.getAvatar());
            map.put("mobile", user.getMobile());
            JSONObject jo = new JSONObject(map);
            if (mWebCallBack != null && !StringUtil.isEmpty(callback))
                postCallBack(callback, jo.toString());
        } else {
            if (!StringUtil.isEmpty(callback))
                postCallBack(callback, "");
        }

    }

    @JavascriptInterface
    public void showToast(String toast) {
        if (!StringUtil.isEmpty(toast))
            UIUtil.showShortMessage(toast);
    }

    @JavascriptInterface
    public void getUserAgent(String callback) {
        String jo = PublicFunction.getUserAgentJson(mContext);
        if (mWebCallBack != null && !StringUtil.isEmpty(callback))
            postCallBack(callback, jo);
    }

    @JavascriptInterface
    public void addImage(String imgUrl) {
        if (imgs == null) {
            imgs = new ArrayList<String>();
        }
        if (!StringUtil.isEmpty(imgUrl)) {
            imgs.add(imgUrl);
        }
    }

    @JavascriptInterface
    public void openImage(int index) {
        Intent intent = new Intent();
        // PicShowActivity reads the list and start index from this shared map under the keys list
        // and index. If addImage was never called, the list stored is null.
        LCApplication.mHashMap.put("list", imgs);
        LCApplication.mHashMap.put("index", index);
        intent.setClass(mContext, PicShowActivity.class);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void openSingleImage(String img) {
        Intent intent = new Intent();
        // Uses a one-item local list, so the collected imgs field is left untouched and the viewer
        // opens at index 0.
        List<String> imgs = new ArrayList<String>();
        imgs.add(img);
        LCApplication.mHashMap.put("list", imgs);
        LCApplication.mHashMap.put("index", 0);
        intent.setClass(mContext, PicShowActivity.class);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void ShareArgs(String shareTitle, String shareUrl, String shareDesc,
            String shareImg) {
        if (mWebCallBack != null) {
            mWebCallBack.shareCallBack(shareTitle, shareUrl, shareDesc, shareImg);
        }
    }

    @JavascriptInterface
    public void hideMenu() {
        if (mWebCallBack != null) {
            mWebCallBack.hideMenu();
        }
    }

    private void postCallBack(final String callback, final String jo) {
        // Example: callback onUser and jo {"uid":"1"} give javascript:onUser({"uid":"1"}). jo is
        // pasted in as raw text, so it must already be a JavaScript expression or empty.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebCallBack.webCallBack("javascript:" + callback + "(" + jo + ")");
            }
        });
    }

    /**
     * 调用h5的方法,不需要参数,不需要返回值
     * 
     * @param methodName 方法名
     */
    @JavascriptInterface
    public void request(String methodName) {
        // Delegates with no parameters and no callback, so the result is used only for its message
        // toast.
        request(methodName, null, null);
    }

    /**
     * 调用h5的方法,不需要返回值
     * 
     * @param methodName
     * @param parmars 方法传入的参数
     */
    @JavascriptInterface
    public void request(String methodName, String parmars) {
        request(methodName, parmars, null);
    }

    /**
     * 调用h5的方法
     * 
     * @param methodName 方法名
     * @param parmars 方法传入的参数
     * @param callback h5接受数据的回调函数
     */
    @JavascriptInterface
    public void request(String methodName, String parmars, final String callback) {

        ContentListener<String> listener = new ContentListener<String>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(String result) {
                if (mWebCallBack != null && !StringUtil.isEmpty(callback)) {
                    postCallBack(callback, result);
                }
                try {
                    // A result that is not a JSON object is only logged. When it has a message
                    // key, that text is toasted, and showToast skips empty text.
                    JSONObject jo = new JSONObject(result);
                    if (jo.has("message")) {
                        String msg = jo.optString("message");
                        showToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String msg) {
                // Errors are wrapped as {"message": msg}, so the page receives a JSON object that
                // holds the error text.
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("message", msg);
                JSONObject jo = new JSONObject(data);
                if (mWebCallBack != null && !StringUtil.isEmpty(callback)) {
                    postCallBack(callback, jo.toString());
                }
                showToast(msg);
            }
        };
        NormalManager.instance().request(methodName, parmars, listener);
    }
}
