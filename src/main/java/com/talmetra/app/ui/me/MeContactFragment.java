/*
 * Collects a feedback message and an email address and sends them to the feedback service. It also
 * offers a dialog with a WeChat QR image and a tap-to-copy row. The top bar's submit button calls
 * save, which checks both fields, shows a loading tip and sends the request; on success it shows a
 * confirmation dialog and leaves the screen. The WeChat button, wired through the binding class,
 * opens the dialog built by the inner builder, whose copy row reads the bound text view at the
 * moment it is tapped.
 */
package com.talmetra.app.ui.me;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.uitools.CommonUIutils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.apache.commons.lang.StringUtils;

/**
 * 联系我们
 */
public class MeContactFragment extends BaseFragment {

    /**
     * The style used for both the confirmation dialog and the WeChat dialog.
     */
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.text_words)
    EditText textWords;

    @BindView(R.id.text_email)
    EditText textEmail;

    @BindView(R.id.text_kefu_gzh)
    TextView textKefuGzh;

    public static final int TYPE_MSG = 2;

    @Override
    protected View onCreateView() {
        // Views are bound before initTopbar runs, because it uses mTopBar.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_contact, null);
        ButterKnife.bind(this, view);

        this.initTopbar();

        return view;
    }

    private void initTopbar() {
        mTopBar.setTitle(R.string.me_setting_contact);

        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        // The submit button gets a freshly generated view id rather than one from the layout.
        mTopBar.addRightTextButton("提交", QMUIViewHelper.generateViewId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Returns false without sending anything when either field is empty, but the top-bar handler
     * ignores the result. StringUtils.isEmpty treats only null and "" as empty, so a message made
     * of spaces passes.
     */
    private boolean save() {
        final String words = textWords.getText().toString();
        if (StringUtils.isEmpty(words)) {
            ToastUtil.show(getContext(), "请输入留言");
            return false;
        }

        final String email = textEmail.getText().toString();
        if (StringUtils.isEmpty(email)) {
            ToastUtil.show(getContext(), "请输入邮箱");
            return false;
        }

        //加载中
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在提交...")
                .create();
        // The tip dialog is shown before the request and dismissed in both the success and the
        // error callback.
        tipDialog.show();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("content", words + " " + email);
        jsonObject.put("data", "");

        HttpService.commonService.feedback(jsonObject, new DataServiceHandle() {
            @Override
            public void Success(JSONObject object, String msg) {
                tipDialog.dismiss();

                // The confirmation dialog is built through runOnUiThread, so it is created on the
                // main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessagePositiveDialog();
                    }
                });
            }

            @Override
            public void Error(JSONObject err) {
                tipDialog.dismiss();

                ToastUtil.showWithLooper(getContext(), err.getString("message"));
            }
        });

        return true;
    }

    /**
     * 普通消息对话框
     */
    private void showMessagePositiveDialog() {
        // Shows a message-only dialog with an empty title and a single close button.
        new QMUIDialog.MessageDialogBuilder(getActivity())
                .setTitle("")
                .setMessage(getString(R.string.me_contact_success))
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .addAction(0, "关闭", 0, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                }).create(mCurrentDialogStyle).show();
        // popBackStack runs right after show() rather than waiting for the close button, so the
        // screen is left while the dialog is still open.
        popBackStack();
    }

    @OnClick(R.id.btn_wechat)
    public void showWechat() {
        showAutoDialog();
    }

    /**
     * 显示复制的微信号
     */
    private void showAutoDialog() {
        // The builder is an inner class, so it can use this fragment's resources and textKefuGzh.
        QMAutoTestDialogBuilder builder = new QMAutoTestDialogBuilder(getActivity());
        builder.setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .create(mCurrentDialogStyle).show();
    }

    /**
     * Builds the dialog body as a vertical layout padded 20dp on every side. It holds the QR
     * image, a centred grey tip in 12sp text and a centred copy row, and each text row has 10dp
     * above and below. At a density of 2, for example, the outer padding becomes 40px and the row
     * padding 20px.
     */
    class QMAutoTestDialogBuilder extends QMUIDialog.AutoResizeDialogBuilder {

        /**
         * The context passed in at construction. onBuildContent uses it for every view it creates
         * instead of its own context argument.
         */
        private Context mContext;
        private LinearLayout layout;

        public QMAutoTestDialogBuilder(Context context) {
            super(context);
            this.mContext = context;
        }

        @Override
        public View onBuildContent(QMUIDialog dialog, Context context) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            int textPadding = QMUIDisplayHelper.dp2px(mContext, 20);
            int smallPadding = QMUIDisplayHelper.dp2px(mContext, 10);
            layout.setPadding(textPadding, textPadding, textPadding, textPadding);

            // image
            ImageView imageView = new ImageView(mContext);
            imageView.setImageDrawable(getResources().getDrawable(R.mipmap.wechat_qr));
            layout.addView(imageView);

            // tip
            TextView tipView = new TextView(mContext);
            tipView.setText(getString(R.string.me_contact_wx_tip));
            tipView.setGravity(Gravity.CENTER_HORIZONTAL);
            tipView.setTextColor(getResources().getColor(R.color.colorMiddleGray));
            tipView.setTextSize(12);
            tipView.setPadding(0, smallPadding, 0, smallPadding);
            tipView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.addView(tipView);

            // copy
            TextView copyView = new TextView(mContext);
            copyView.setText(getString(R.string.me_contact_wx_copy));
            copyView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            copyView.setGravity(Gravity.CENTER_HORIZONTAL);
            copyView.setPadding(0, smallPadding, 0, smallPadding);
            copyView.setClickable(true);
            copyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies whatever textKefuGzh shows at the moment of the tap, so the copied
                    // text always matches that view's current content.
                    CommonUIutils.copyToClipboard(MeContactFragment.this.getContext(), textKefuGzh.getText().toString());
                }
            });
            layout.addView(copyView);

            return layout;
        }
    }
}
