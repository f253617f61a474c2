/*
 * Shows the payment-method sheet for an order and starts the chosen payment. WeChat, Alipay and
 * card payment each post the order id to the mall service and pass the returned pay_data to
 * WXPayUtil, the Alipay SDK or the fragment's web view. The euro options only post a sticky
 * "ebus_refresh_order_status" event with a flag for the subscriber. That same event also goes out
 * when the sheet closes without a choice and when Alipay returns. The static isCancel flag links
 * the item-click and dismiss listeners.
 */
package com.talmetra.app.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.talmetra.app.R;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.components.dialog.LoadingDialog;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.talmetra.app.wxapi.WXPayBean;
import com.talmetra.app.wxapi.WXPayUtil;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class PayUtil {

    final static int TAG_PAY_WX = 0;

    final static int TAG_PAY_ALIPAY = 1;

    /**
     * Static flag shared by all sheets: an item click clears it just before dismiss, so the
     * dismiss listener can tell a chosen method from a cancel; the dismiss listener then sets it
     * back to true for the next sheet.
     */
    static boolean isCancel = true;

    /**
     * Receives the Alipay result map that go2alipay sends from its worker thread and posts a
     * sticky refresh event, so order screens can reload the order status.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String resultStatus = ((Map<String, String>) msg.obj).get("resultStatus");
            Integer.parseInt(resultStatus);
            EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_order_status", ""));
        }
    };

    /**
     * The fragment must be a BaseFragment, because card payment casts it; the cast only happens
     * when that item is clicked.
     */
    public static void showPayBottomSheetGrid(Fragment fragment, final String orderId) {
        Activity activity = fragment.getActivity();
        final QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(activity);
        builder.setGravityCenter(false).setSkinManager(QMUISkinManager.defaultInstance(activity)).setTitle("选择支付方式")
                .setAddCancelBtn(true)
                .setAllowDrag(false).setNeedRightMark(false);

        builder.setOnBottomDialogDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A close with no matching item click, such as the cancel button, or a tag that
                // matches none of the methods leaves isCancel true, so the order status is
                // refreshed anyway.
                if (isCancel) {
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_order_status", ""));
                } else {
                    isCancel = true;
                }
            }
        }).setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
            @Override
            public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                String text = tag;
                if ("微信支付".equals(text)) {
                    isCancel = false;
                    wxpay(activity, orderId);
                } else if ("支付宝支付".equals(text)) {
                    isCancel = false;
                    alipay(activity, orderId);
                } else if ("信用卡支付".equals(text)) {
                    isCancel = false;
                    payone(activity, orderId, (BaseFragment) fragment);
                } else if ("欧元转账".equals(text)) {
                    isCancel = false;
                    // Sends a JSON payload instead of starting a payment, so the subscriber knows
                    // to show the euro transfer details.
                    JSONObject result = new JSONObject();
                    result.put("isShowEuroTransfer", true);
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_order_status", result));
                } else if ("欧元支付".equals(text)) {
                    isCancel = false;
                    JSONObject result = new JSONObject();
                    result.put("isShowPaypal", true);
                    // The PayPal view is asked to open with payed set to false, because no payment
                    // has been made yet.
                    result.put("payed", false);
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_order_status", result));
                }
                // Dismissing after the branch matters: onDismiss reads isCancel, so it must
                // already be cleared when a method was chosen.
                dialog.dismiss();
            }
        });

        // 支付控制
        String show_pay_value = (String) SPStorageUtils.get(activity, "storage_show_card_pay", "");
        if (StringUtils.isNotEmpty(show_pay_value)) {
            if ("1".equals(show_pay_value)) {
                builder.addItem(ContextCompat.getDrawable(activity, R.mipmap.pay_card), "信用卡支付");
            }
        }
        // Items appear in the order added: card, if enabled, then euro, WeChat and Alipay.
        builder.addItem(ContextCompat.getDrawable(activity, R.mipmap.pay_euro), "欧元支付").addItem(
                ContextCompat.getDrawable(activity, R.mipmap.pay_wechat), "微信支付").addItem(
                ContextCompat.getDrawable(activity, R.mipmap.pay_ali), "支付宝支付").build().show();

    }

    /**
     * 微信支付
     */
    private static void wxpay(Context activity, String orderId) {
        JSONObject object = new JSONObject();
        object.put("order_id", orderId);
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        Window window = loadingDialog.getWindow();
        window.setDimAmount(0.0f);
        HttpService.mallService.wechatPay(object, new DataServiceHandle() {
            @Override
            public void Success(JSONObject res, String msg) {
                loadingDialog.dismiss();
                WXPayBean bean = JSONObject.parseObject(res.getString("pay_data"), WXPayBean.class);
                WXPayUtil.wechatPay(activity, bean);
            }

            @Override
            public void Error(JSONObject res) {
                loadingDialog.dismiss();
                ToastUtil.showWithLooper(activity.getApplicationContext(), res.getString("message"));
            }
        });
    }

    /**
     * 支付宝支付
     */
    private static void alipay(final Activity activity, String orderId) {
        JSONObject object = new JSONObject();
        object.put("order_id", orderId);
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        Window window = loadingDialog.getWindow();
        window.setDimAmount(0.0f);
        HttpService.mallService.alipay(object, new DataServiceHandle() {
            @Override
            public void Success(JSONObject res, String msg) {
                loadingDialog.dismiss();
                String orderInfo = res.getString("pay_data");
                go2alipay(activity, orderInfo);
            }

            @Override
            public void Error(JSONObject res) {
                loadingDialog.dismiss();
                ToastUtil.showWithLooper(activity.getApplicationContext(), res.getString("message"));
            }
        });
    }

    /**
     * payV2 blocks until the user finishes in Alipay, so it runs on a new thread, and its result
     * map is passed back to mHandler. The true argument lets the SDK show its own loading UI.
     */
    private static void go2alipay(final Activity activity, final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 信用卡支付
     */
    private static void payone(final Activity activity, String orderId, final BaseFragment fragment) {
        JSONObject param = new JSONObject();
        param.put("order_id", orderId);
        HttpService.mallService.payone(param, new DataServiceHandle() {
            @Override
            public void Success(JSONObject res, String msg) {
                JSONObject payData = res.getJSONObject("pay_data");
                if (null != payData) {
                    String url = payData.getString("info");
                    fragment.go2Webview(url);
                }
            }

            @Override
            public void Error(JSONObject res) {
                ToastUtil.showWithLooper(activity.getApplicationContext(), res.getString("message"));
            }
        });
    }

}
