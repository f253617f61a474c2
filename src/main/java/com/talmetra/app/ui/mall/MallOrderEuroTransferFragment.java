/*
 * Shows the bank-transfer details for one order and lets the user attach a single photo of the
 * transfer receipt. On creation it reads "orderId" from the arguments and fires two independent
 * requests: one fills the amount and starts a two-hour payment countdown, the other fills the bank
 * fields. Picking an image enables the submit button. Submitting first uploads the file, then
 * links the returned image to the order, and finally replaces this screen with
 * MallOrderEuroWaitFragment. When the countdown ends, both requests are repeated.
 */
package com.talmetra.app.ui.mall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.lwkandroid.imagepicker.ImagePicker;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.data.ImagePickType;
import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.pojo.EuroTransferDto;
import com.talmetra.app.pojo.FileDto;
import com.talmetra.app.pojo.Order;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.utils.CommonUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.DateUtil;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MallOrderEuroTransferFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.btn_help)
    ImageView btnHelp;
    @BindView(R.id.btn_how_use)
    TextView btnHowUse;
    @BindView(R.id.pay_price_text)
    TextView payPriceText;
    @BindView(R.id.bank_name_text)
    TextView bankNameText;
    @BindView(R.id.iban_text)
    TextView ibanText;
    @BindView(R.id.bic_text)
    TextView bicText;
    @BindView(R.id.account_name_text)
    TextView accountNameText;
    @BindView(R.id.order_num_text)
    TextView orderNumText;
    @BindView(R.id.prof_view)
    FlexboxLayout profView;
    @BindView(R.id.btn_submit)
    QMUIRoundButton btnSubmit;
    @BindView(R.id.btn_upload_prof)
    ImageView btnUploadProf;
    @BindView(R.id.lefttime_text)
    TextView lefttimeText;
    @BindView(R.id.upload_prof)
    ImageView uploadProf;
    @BindView(R.id.upload_prof_view)
    ConstraintLayout uploadProfView;

    //控件
    QMUITipDialog tipDialog;

    /**
     * Taken from the "orderId" argument; if no arguments were passed it stays null and is still
     * sent as "order_id" in every request.
     */
    private String orderId;
    /**
     * Holds the image list returned by the picker; it stays null until a pick succeeds and is
     * emptied on delete or submit.
     */
    private List<ImageBean> uploadImages;
    private Order order;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall_order_euro_transfer, null);
        ButterKnife.bind(this, view);
        initTopbar();
        // Registered here and unregistered in onDestroy, so the two calls stay paired over the
        // fragment's life.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            orderId = getArguments().getString("orderId");
        }
        // Must run after orderId is read, because both requests send it.
        initData();
        setStatusBarColor(MainActivity.getMyActivity());
        return view;
    }

    private void initTopbar() {
        mTopBar.setTitle("请支付汇款");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {
        msg.getKey().equals("ebus_refresh_cart_data");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private CountDownTimer timer;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from writing to views, or from refetching, after
        // the fragment is gone.
        if (timer != null) {
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        getOrder();
        getTransferData();

    }

    /**
     * Uses its own local loading dialog rather than the field, so it never affects the dialog used
     * by the upload flow.
     */
    private void getOrder() {
        JSONObject param = new JSONObject();
        param.put("order_id", orderId);

        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在查询转账信息...").create();
        tipDialog.show();

        HttpService.mallService.orderDetail(param, new DataServiceHandle() {
            @Override
            public void Success(JSONObject data, String message) {
                tipDialog.dismiss();
                Gson gson = new Gson();
                // Gson maps the whole response body onto Order; updateOrderInfo then reads the
                // price info and the timestamp.
                order = gson.fromJson(data.toString(), Order.class);
                updateOrderInfo(order);
            }

            @Override
            public void Error(JSONObject data) {
                tipDialog.dismiss();
            }
        });
    }

    public void updateOrderInfo(Order order) {
        // The view updates are posted to the UI thread, because Android views may only be changed
        // there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //支付金额
                payPriceText.setText(CommonUtil.bigDecimal2fixed(order.getPrice_info().getPay_price_ou()));
                //订单保留时间
                setLeftTime(order.getTimestamp());
            }
        });
    }

    private void getTransferData() {
        JSONObject param = new JSONObject();
        param.put("order_id", orderId);

        // Runs independently of getOrder, so the bank fields and the amount can appear in either
        // order.
        HttpService.mallService.transfer(param, new DataServiceHandle() {
            @Override
            public void Success(JSONObject data, String message) {
                // Any parse failure, or an exception thrown while posting the update, is only
                // printed, and the bank fields keep their layout values.
                try {
                    EuroTransferDto euroTransferDto = JSONObject.parseObject(data.toString(), EuroTransferDto.class);
                    updateView(euroTransferDto);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Error(JSONObject data) {

            }
        });
    }

    private void updateView(EuroTransferDto data) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every field comes from pay_data.info in the transfer response; the order-number
                // field shows the value the server sends as orderlast6num.
                bankNameText.setText(data.getPay_data().getInfo().getBankname());
                ibanText.setText(data.getPay_data().getInfo().getIban());
                bicText.setText(data.getPay_data().getInfo().getBic());
                accountNameText.setText(data.getPay_data().getInfo().getAccountname());
                orderNumText.setText(data.getPay_data().getInfo().getOrderlast6num());
            }
        });
    }

    @OnClick(R.id.btn_upload_prof)
    public void chooseProf() {
        // Picked and camera images are cached under the app's external files directory in
        // mypics/photos.
        String cachePath = getContext().getExternalFilesDir(null) + "/mypics/photos/";
        new ImagePicker()
                .pickType(ImagePickType.SINGLE)
                .maxNum(1)
                .needCamera(true)
                .cachePath(cachePath)
                .start(this, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The picker returns its result as a parcelable list under "ImageBeans"; only the
                // first entry is used later.
                uploadImages = data.getParcelableArrayListExtra("ImageBeans");
                if (uploadImages.size() > 0) {
                    //上传转账凭证
                    btnSubmit.setBackgroundColor(Color.parseColor("#6599CC"));
                    btnSubmit.setTextColor(Color.parseColor("#FFFFFF"));

                    // Shows the picked image as a preview and swaps the add button for the preview
                    // container.
                    uploadProf.setImageURI(Uri.parse(uploadImages.get(0).getImagePath()));
                    uploadProfView.setVisibility(View.VISIBLE);
                    btnUploadProf.setVisibility(View.GONE);
                }

            }
        }
    }

    @OnClick(R.id.upload_prof_delete)
    public void deleteProf() {
        uploadProfView.setVisibility(View.GONE);
        btnUploadProf.setVisibility(View.VISIBLE);
        uploadProf.setImageURI(null);
        uploadImages.clear();
        btnSubmit.setBackgroundColor(Color.parseColor("#9A9DA1"));
        btnSubmit.setTextColor(Color.parseColor("#D8D8D8"));
    }


    //上传凭证
    @OnClick(R.id.btn_submit)
    public void uploadProf() {
        List<ImageBean> _list = uploadImages;
        // Does nothing when no image is held, which covers no pick, a deleted pick and an earlier
        // submit.
        if (_list != null && _list.size() > 0) {
            ImageBean imageBean = _list.get(0);
            JSONObject param = new JSONObject();
            List<FileDto> files = new ArrayList<>();
            if (imageBean != null) {
                // The file is sent under the key "image0", and the success callback reads the
                // stored image back under that same key.
                files.add(new FileDto("image" + 0, imageBean.getImagePath()));
                param.put("files", files);

                tipDialog = new QMUITipDialog.Builder(getContext())
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                        .setTipWord("上传中").create();
                tipDialog.show();
                // The list is emptied before the request starts, so a second tap sends nothing
                // until a new image is picked.
                uploadImages.clear();

                HttpService.commonService.uploadImage(param, new DataServiceHandle() {
                    @Override
                    public void Success(JSONObject data, String message) {
                        // The loading dialog stays open on this path; uploadProfRemote dismisses
                        // it once the second request finishes.
                        String image = data.getString("image0");
                        uploadProfRemote(image);
                    }

                    @Override
                    public void Error(JSONObject data) {
                        tipDialog.dismiss();
                        //上传失败，显示出错信息
                        ToastUtil.showWithLooper(getContext(), data.getString("message"));
                    }
                });

            }

        }
    }

    private void uploadProfRemote(String image) {
        JSONObject param = new JSONObject();
        // Links the uploaded image to the order; the server expects an array under "images", even
        // though it holds one entry.
        param.put("order_id", orderId);
        String[] images = {image};
        param.put("images", images);

        HttpService.mallService.transferimage(param, new DataServiceHandle() {
            @Override
            public void Success(JSONObject data, String message) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                BaseFragment mallOrderEuroWaitFragment = new MallOrderEuroWaitFragment();
                mallOrderEuroWaitFragment.setArguments(bundle);
                // The same orderId is passed on, and this fragment is destroyed, so back
                // navigation does not return to the transfer screen.
                startFragmentAndDestroyCurrent(mallOrderEuroWaitFragment);
            }

            @Override
            public void Error(JSONObject data) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
                //上传失败，显示出错信息
                ToastUtil.showWithLooper(getContext(), data.getString("message"));
            }
        });
    }


    private void setLeftTime(String tm) {
        if (timer != null) {
            timer.cancel();
        }
        // The timestamp is read as whole seconds since the epoch, because it is compared with the
        // current time divided by 1000.
        int datetime = Integer.parseInt(tm);
        //当前未超过时长
        Date _date = new Date();

        int cur_time = (int) (_date.getTime() / 1000);
        // lefttime first holds the seconds that have passed since the order timestamp.
        lefttime = cur_time - datetime;
        // The order is held for 7200 seconds (two hours). Example: 1000 seconds passed gives 6200
        // seconds left and a 6,200,000 ms timer. If more than 7200 seconds have passed, no timer
        // is started and the text is left unchanged.
        if (lefttime <= 7200) {
            lefttime = 7200 - lefttime;
            timer = new CountDownTimer(lefttime * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The display does not use millisUntilFinished; it decrements its own seconds
                    // counter once per tick.
                    int _could_time = settime();
                    String _str_time = DateUtil.formatMinuteAndSecondChinese(_could_time);
                    lefttimeText.setText(_str_time);
                }

                @Override
                public void onFinish() {
                    lefttimeText.setText("00:00");
                    // Fetches again when the time runs out; the new timestamp then reaches
                    // setLeftTime, which starts a new timer only if the order is still inside the
                    // window.
                    initData();
                }
            }.start();
        }
    }

    /**
     * Shared between setLeftTime, which sets the starting seconds, and settime, which counts them
     * down.
     */
    private int lefttime;

    private int settime() {
        lefttime--;
        return lefttime;
    }

}
