/*
 * Lets the user type a link and hands it back to the publishing screen over EventBus. onCreateView
 * inflates and binds the layout, registers the fragment on the default bus and builds the top bar,
 * and onDestroy unregisters it. The back button pops the fragment, and the right text button
 * checks the input, pops, and posts an "ebus_refresh_feed_link" message carrying the link.
 */
package com.talmetra.app.ui.publish;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmetra.app.R;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PublishFeedLinkFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.publish_feed_link)
    EditText publishFeedLink;   //链接

    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {

    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_publish_feed_link, null);
        ButterKnife.bind(this,root);
        EventBus.getDefault().register(PublishFeedLinkFragment.this);
        initTopbar();

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(PublishFeedLinkFragment.this);
    }

    private void initTopbar() {
        mTopBar.setTitle("添加链接");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        mTopBar.addRightTextButton("添加", QMUIViewHelper.generateViewId())
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String link = publishFeedLink.getText().toString();
                        // StringUtils.isEmpty catches only null or zero-length text, so an input
                        // of a single space passes and is sent unchanged.
                        if (StringUtils.isEmpty(link)) {
                            ToastUtil.show(getContext(), "请输入正确链接！");
                        } else {
                            // The message is posted without sticky, so only subscribers registered
                            // at the moment it runs receive the link.
                            popBackStack();
                            //把链接传回发表页面
                            EventBus.getDefault().post(new EventBusMsg("ebus_refresh_feed_link", link));
                        }
                    }
                });
    }


}
