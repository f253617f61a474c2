/*
 * Full-screen editor for the tree-hole text. The calling screen posts the current text as a sticky
 * "ebus_get_tree_content" event, and this fragment shows it in an EditText. Save checks the text
 * and sends it back under "ebus_refresh_tree_content" after closing. EventBus registration lasts
 * from onCreateView to onDestroy.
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

/**
 * 树洞-内容编辑
 */
public class PublishTreeContentFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.publish_tree_content)
    EditText publishTreeContent;


    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_publish_tree_content, null);
        ButterKnife.bind(this, view);
        // Registration comes after binding because a stored sticky event is delivered during
        // register, and onEvent writes into publishTreeContent.
        EventBus.getDefault().register(this);
        initTopbar();

        return view;
    }

    /**
     * Sticky delivery lets text posted just before this fragment registered still arrive when it
     * registers.
     */
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg data) {
        if (data.getKey().equals("ebus_get_tree_content")) {
            // Only this key is handled; other messages on the shared bus are ignored.
            String content = (String) data.getMsg();
            publishTreeContent.setText(content);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化topbar
     */
    private void initTopbar() {
        mTopBar.setTitle("内容");
        mTopBar.addLeftBackImageButton()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popBackStack();
                    }
                });
        mTopBar.addRightTextButton("保存", QMUIViewHelper.generateViewId())
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String content = publishTreeContent.getText().toString();
                        // StringUtils.isEmpty rejects only null and "", so text made only of
                        // spaces is accepted.
                        if (StringUtils.isEmpty(content)) {
                            ToastUtil.show(getContext(), "请输入正确内容！");
                        } else {
                            // The text is posted after popping; the caller stays registered until
                            // its own onDestroy, so it still receives it.
                            popBackStack();
                            EventBus.getDefault().post(new EventBusMsg("ebus_refresh_tree_content", content));
                        }

                    }
                });
    }


}
