/*
 * Shows the publish menu with a close button and four entries, and makes the status bar
 * transparent with light-mode icons. The fourth entry is visible only when the device's timezone
 * offset string differs from "+08:00". The entries open a web page, PublishFeedFragment with type
 * 1 or 2, or PublishTreeFragment.
 */
package com.talmetra.app.ui.publish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talmetra.app.R;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.utils.CommonUtil;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import org.greenrobot.eventbus.EventBus;

public class PublishFragment extends BaseFragment {

    @BindView(R.id.publish_close)
    QMUIRadiusImageView2 closeBtn;
    @BindView(R.id.publish_btn4)
    LinearLayout publishBtn4;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_publish, null);
        ButterKnife.bind(this,root);
        setStatusBarTransparent(getActivity());
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());

        //非东八区时才显示第四个按钮
        if(!"+08:00".equals(CommonUtil.getCurrentTimezoneOffset())){
            publishBtn4.setVisibility(View.VISIBLE);
        }else{
            publishBtn4.setVisibility(View.GONE);
        }

        return root;
    }

    @OnClick(R.id.publish_close)
    public void close() {
        popBackStack();
    }

    @OnClick(R.id.publish_btn1)
    public void go2Auth() {
        go2Webview("http://www.publisher.example/m/default/common/authdesc");
    }

    //进入发表动态页面
    @OnClick(R.id.publish_btn2)
    public void go2Feed() {
        Bundle args = new Bundle();
        // The type is 1 here and 2 in go2Video; apart from that argument, both methods start the
        // same fragment class.
        args.putInt("type", 1);
        BaseFragment fragment = new PublishFeedFragment();
        fragment.setArguments(args);
        startFragment(fragment);

        //刷新发表页面
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_feed_init", ""));
    }

    //进入发表视频页面
    @OnClick(R.id.publish_btn3)
    public void go2Video() {
        Bundle args = new Bundle();
        args.putInt("type", 2);
        BaseFragment fragment = new PublishFeedFragment();
        fragment.setArguments(args);
        startFragment(fragment);
    }

    @OnClick(R.id.publish_btn4)
    public void go2Tree() {
        startFragment(new PublishTreeFragment());
    }

}
