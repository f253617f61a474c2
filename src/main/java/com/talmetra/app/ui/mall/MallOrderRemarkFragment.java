/*
 * Lets the user edit an order remark. The current text arrives as a sticky EventBusMsg and fills
 * the edit box, and the 完成 button posts the trimmed text back as a sticky message before popping
 * the page. The back arrow pops without posting anything. Registration with EventBus happens in
 * onCreateView and is undone in onDestroy.
 */
package com.talmetra.app.ui.mall;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.talmetra.app.R;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 订单备注：MallOrderFragment 打开本页后以粘性事件 ebus_get_remark_data 传入当前备注（无备注为 ""）；
 * 点 "完成" 把编辑后的备注以 ebus_refresh_order_remark 发回（MallOrderFragment.showRemark），然后返回。
 * 直接返回则不修改备注。
 */
public class MallOrderRemarkFragment extends BaseFragment {

    private QMUITopBarLayout mTopBar;
    private EditText remarkEdit;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall_order_remark, null);
        mTopBar = root.findViewById(R.id.topbar);
        remarkEdit = root.findViewById(R.id.order_remark_edit);
        initTopbar();
        // After the views: a remark posted before this fragment registered arrives during register().
        EventBus.getDefault().register(this);
        return root;
    }

    /**
     * With sticky=true, EventBus delivers the most recent sticky EventBusMsg at registration as
     * well as later posts. Every EventBusMsg reaches this method, so the key check drops unrelated
     * messages.
     */
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {
        if ("ebus_get_remark_data".equals(msg.getKey())) {
            // A null payload becomes "", which shows an empty box. Any other payload is shown
            // through toString().
            final String remark = msg.getMsg() == null ? "" : msg.getMsg().toString();
            // Delivery happens on the posting thread, possibly inside register(), so the text
            // update is moved to the main thread. The cursor is then placed at the end so typing
            // appends.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    remarkEdit.setText(remark);
                    remarkEdit.setSelection(remarkEdit.getText().length());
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
        mTopBar.setTitle("订单备注");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QMUIKeyboardHelper.hideKeyboard(remarkEdit);
                popBackStack();
            }
        });
        mTopBar.addRightTextButton("完成", QMUIViewHelper.generateViewId())
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        save();
                    }
                });
    }

    private void save() {
        // Trimmed before posting, so a remark made only of spaces is sent back as "".
        String remark = remarkEdit.getText().toString().trim();
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_order_remark", remark));
        // The keyboard is hidden before the pop so it does not stay open over the previous page.
        QMUIKeyboardHelper.hideKeyboard(remarkEdit);
        popBackStack();
    }
}
