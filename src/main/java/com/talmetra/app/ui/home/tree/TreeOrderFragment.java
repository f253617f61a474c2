/*
 * Lets the user choose the sort order of the tree list and sends the choice back. TreeFragment
 * posts its current order as a sticky message; this fragment receives it on registration and uses
 * it to preselect one of two radio buttons. The publish, reply and reset buttons set the local
 * order field and both buttons' selected state. Confirm closes the screen and posts the chosen
 * order as a sticky message, which TreeFragment turns into a refresh.
 */
package com.talmetra.app.ui.home.tree;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talmetra.app.R;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TreeOrderFragment extends BaseFragment {

    /**
     * TreeFragment sends these values to the server as its order parameter.
     */
    public static final String ORDER_PUBLISH_TIME = "publish_time";
    public static final String ORDER_REPLY_TIME = "reply_time";

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.treeorder_title)
    TextView treeorderTitle;
    @BindView(R.id.msg_line)
    View msgLine;
    @BindView(R.id.btn_last_publish)
    RadioButton btnLastPublish;
    @BindView(R.id.btn_last_reply)
    RadioButton btnLastReply;
    @BindView(R.id.treeorder_order)
    LinearLayout treeorderOrder;
    @BindView(R.id.btn_reset)
    QMUIRoundButton btnReset;
    @BindView(R.id.btn_confirm)
    QMUIRoundButton btnConfirm;

    /**
     * Overwritten by the incoming sticky order. Reset sets it to an empty string, and confirm
     * sends that value as it is.
     */
    private String order = ORDER_PUBLISH_TIME;


    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tree_order, null);
        ButterKnife.bind(this, view);
        // Registers only after binding, because the sticky order message can arrive during
        // register and its handler uses the radio buttons.
        EventBus.getDefault().register(this);

        initTopbar();

        return view;
    }

    /**
     * Receives TreeFragment's current order. Any value other than publish_time, including an empty
     * one, selects the reply button and its order.
     */
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg eventBusMsg) {
        if (eventBusMsg.getKey().equals("ebus_get_tree_order")) {
            String msg = (String) eventBusMsg.getMsg();
            if (msg.equals(TreeOrderFragment.ORDER_PUBLISH_TIME)) {
                setLastPublish();
            } else {
                setLastReply();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTopbar() {
        mTopBar.setTitle("筛选帖子");

        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    @OnClick(R.id.btn_last_publish)
    public void setLastPublish() {
        order = ORDER_PUBLISH_TIME;
        // Both buttons' selection is set by hand so that exactly one is marked.
        btnLastPublish.setSelected(true);
        btnLastReply.setSelected(false);
    }

    @OnClick(R.id.btn_last_reply)
    public void setLastReply() {
        order = ORDER_REPLY_TIME;
        btnLastReply.setSelected(true);
        btnLastPublish.setSelected(false);
    }

    @OnClick(R.id.btn_reset)
    public void setReset() {
        // An empty order leaves neither button selected, and TreeFragment receives the empty
        // string when confirm is pressed.
        order = "";
        btnLastReply.setSelected(false);
        btnLastPublish.setSelected(false);
    }

    @OnClick(R.id.btn_confirm)
    public void confirm() {
        popBackStack();
        // Sent sticky, so TreeFragment gets it on delivery and again if it registers later.
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_tree_order", order));
    }

}
