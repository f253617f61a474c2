/*
 * Shows a form for reviewing a card with a star score, tags, free text and images, under a top bar
 * with back and submit buttons. Tag chips are not loaded here. They arrive as a sticky EventBus
 * message whose payload is a JSON array of Tag, which onEvent parses and renders on the UI thread.
 * Because the subscription is sticky, tags posted before the screen opened are still delivered
 * right after registration. The submit button calls save, which requires non-empty text before it
 * shows a loading dialog.
 */
package com.talmetra.app.ui.home.lccard;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.flexbox.FlexboxLayout;
import com.idlestar.ratingstar.RatingStarView;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Tag;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LCCardCommentFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;//确定填写评价的topbar
    @BindView(R.id.me_root)
    ConstraintLayout meRoot;
    @BindView(R.id.score_score)
    RatingStarView scoreScore;//评分
    @BindView(R.id.tags_view)
    FlexboxLayout tagsView;//标签
    @BindView(R.id.text_words)
    EditText textWords;//文字信息
    @BindView(R.id.pics_view)
    LinearLayout picsView;//图片信息
    @BindView(R.id.publish_feed_images)
    RecyclerView publishFeedImages;//录入图片信息

    //弹出框类型
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;
    public static final int TYPE_MSG = 0x2;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_lc_card_comment, null);
        ButterKnife.bind(this, root);
        initTopbar();
        // The isRegistered check avoids registering twice when the view is created again, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return root;
    }

    @Subscribe(sticky = true)//订阅事件接收事件
    public void onEvent(EventBusMsg event) {
        // Messages with any other key are ignored. The payload is cast to String, so this key must
        // carry the JSON text of a tag list.
        if (event.getKey().equals("ebus_refresh_lccard_tags")) {
            List<Tag> tags = JSONArray.parseArray((String) event.getMsg(), Tag.class);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initTags(tagsView, tags);
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTopbar() {
        mTopBar.addLeftBackImageButton()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popBackStack();
                    }
                });
        mTopBar.addRightTextButton("提交", QMUIViewHelper.generateViewId())
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        save();
                    }
                });
    }

    public void initTags(FlexboxLayout flex, List<Tag> list) {
        // Existing chips are removed first, so a repeated message replaces the tags rather than
        // adding to them.
        flex.removeAllViews();
        for (Tag tag : list) {
            flex.addView(createTags(tag.getName()));
        }
    }

    public QMUIRoundButton createTags(String title) {
        QMUIRoundButton btn = new QMUIRoundButton(getContext());

        btn.setText(title);
        //颜色
        int colorNormal = getResources().getColor(R.color.colorMiddleGray);
        btn.setTextColor(colorNormal);
        btn.setStrokeColors(ColorStateList.valueOf(colorNormal));

        ((QMUIRoundButtonDrawable) btn.getBackground()).setCornerRadius(QMUIDisplayHelper.dpToPx(3));//圆角
        btn.setStrokeData(QMUIDisplayHelper.dpToPx(1), ColorStateList.valueOf(colorNormal));//边线

        // The margins set below are raw pixels, 10 above and below and 20 to the right. The
        // radius, stroke width and padding, by contrast, are converted from dp.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置距离
        ll.setMargins(0, 10, 20, 10);
        btn.setLayoutParams(ll);

        // Zeroing both the TextView and View minimum sizes lets the chip shrink to its 12sp text
        // plus padding.
        btn.setMinWidth(0);
        btn.setMinimumWidth(0);
        btn.setMinHeight(0);
        btn.setMinimumHeight(0);
        btn.setTextSize(12);

        int paddingV = QMUIDisplayHelper.dpToPx(5);
        int paddingH = QMUIDisplayHelper.dpToPx(10);
        btn.setPadding(paddingH, paddingV, paddingH, paddingV);

        return btn;
    }

    private boolean save() {
        // An empty message shows a toast and returns false without showing the dialog. Any
        // non-empty text passes, even whitespace only, since isEmpty checks length alone.
        if (StringUtils.isEmpty(textWords.getText().toString())) {
            ToastUtil.show(getContext(), "请输入留言");
            return false;
        }

        new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在提交...")
                .create()
                .show();
        JSONObject data = new JSONObject();

        data.put("data", "");
        return true;
    }
}
