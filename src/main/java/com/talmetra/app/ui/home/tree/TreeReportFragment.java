/*
 * Shows a report form for a comment. The comment id and oid arrive through a sticky EventBus
 * message. The top bar's right button checks the typed text and sends it with those ids to
 * ContentService.report, and a successful reply closes the screen. Registration happens in
 * onCreateView after binding and is undone in onDestroy, so messages reach the fragment only while
 * it exists.
 */
package com.talmetra.app.ui.home.tree;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.service.module.ContentService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TreeReportFragment extends BaseFragment {
    /**
     * Both ids stay null until an ebus_get_tree_report message is received, and are then sent as
     * comment_id and oid.
     */
    private String commentId;
    private String oid;

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.tree_report)
    EditText treeReport;
    @Override
    protected View onCreateView() {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tree_report, null);
        ButterKnife.bind(this, rootView);
        // Because the subscriber is sticky, registering here also delivers a report message that
        // was posted before this fragment opened.
        EventBus.getDefault().register(this);

        initTopbar();
        return rootView;
    }

    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {
        // Messages with other keys are ignored; for this key the payload must be a JSONObject or
        // the cast throws.
        if(msg.getKey().equals("ebus_get_tree_report"))
        {
            JSONObject msgObject = (JSONObject) msg.getMsg();
            oid = msgObject.getString("oid");
            commentId = msgObject.getString("commentId");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTopbar() {
        mTopBar.setTitle("举报");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        mTopBar.addRightTextButton("提交", QMUIViewHelper.generateViewId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content= treeReport.getText().toString();
                // Empty text only shows a toast and sends nothing; text made only of spaces passes
                // this check.
                if (StringUtils.isEmpty(content))
                {
                    ToastUtil.show(getContext(), "请输入正确内容！");
                } else {
                    JSONObject param = new JSONObject();
                    param.put("content", content);
                    param.put("comment_id", commentId);
                    // The type is fixed, so every report from this screen is sent as
                    // notice_anonymous.
                    param.put("type", "notice_anonymous");
                    param.put("oid", oid);

                    // The loading indicator is hidden in both callbacks, so it is dismissed on
                    // success and on failure alike.
                    showLoading(getContext());
                    ContentService contentService = HttpService.contentService;
                    ContentService.report(param, new DataServiceHandle() {
                        @Override
                        public void Success(JSONObject object, String method) {
                            hideLoading();
                            // Popping is posted through runOnUiThread so it runs on the main
                            // thread whichever thread delivers the callback.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    popBackStack();
                                }
                            });
                            ToastUtil.showWithLooper(getContext(), object.getString("info"));
                        }

                        @Override
                        public void Error(JSONObject object) {
                            hideLoading();
                            // On failure the screen stays open with the typed text and shows the
                            // server's message.
                            ToastUtil.showWithLooper(getContext(), object.getString("message"));
                        }
                    });
                }
            }
        });
    }

}
