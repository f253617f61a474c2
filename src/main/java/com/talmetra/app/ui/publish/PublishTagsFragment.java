/*
 * Shows the available tags as selectable labels, lets the user pick one and hands the choice back
 * to the previous screen over EventBus. onCreateView binds the views, reads the optional "tagId"
 * argument and starts a single load through CommonService.getPowerFeedTags. On success the "tags"
 * array becomes a Tag list, and updateView fills the LabelsView on the UI thread, preselecting the
 * tag whose id matches tagId. Tapping a label posts that tag under "ebus_refresh_tags" and closes
 * this fragment.
 */
package com.talmetra.app.ui.publish;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.donkingliang.labels.LabelsView;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Tag;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.service.module.CommonService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.utils.DataServiceHandle;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 发布页-标签选择
 */
public class PublishTagsFragment extends BaseFragment {

    public static final int TYPE_MSG = 2;

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.tags_labelsView)
    LabelsView tagsLabelsView;

    //默认选择的标签
    String tagId;


    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_publish_tags, null);
        // Binding must happen before initTopbar and the load callbacks use mTopBar or
        // tagsLabelsView.
        ButterKnife.bind(this, root);

        // Without arguments tagId stays null, and the match in updateView then selects no label.
        if (getArguments() != null) {
            tagId = getArguments().getString("tagId");
        }

        initTopbar();
        initData();
        return root;
    }


    /**
     * 初始化topbar
     */
    private void initTopbar() {
        mTopBar.setTitle("添加标签");
        mTopBar.addLeftBackImageButton()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popBackStack();
                    }
                });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        onDataLoaded(true);
    }


    /**
     * 数据获取回调
     */
    private void onDataLoaded(boolean isRefresh) {
        try {
            // The loader is hidden in both the success and the error callback; an exception while
            // building or sending the request is only printed.
            showLoading(getContext());
            JSONObject jsonObject = new JSONObject();
            CommonService.getPowerFeedTags(jsonObject,new DataServiceHandle() {
                @Override
                public void Success(JSONObject data, String message) {

                    hideLoading();
                    // The response must hold a "tags" array; its JSON text is parsed again into
                    // Tag objects in the order received.
                    List<Tag> datas = JSONArray.parseArray(data.getJSONArray("tags").toJSONString(), Tag.class);

                    updateView(datas);

                }

                @Override
                public void Error(JSONObject error) {
                    hideLoading();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新页面
     * @param datas
     */
    private void updateView(List<Tag> datas) {
        // Label changes touch views from inside the network callback, so they are posted to the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tagsLabelsView.setLabels(datas, new LabelsView.LabelTextProvider<Tag>() {
                    @Override
                    public CharSequence getLabelText(TextView label, int position, Tag tag) {
                        return tag.getName();
                    }
                });
                //点击选择标签
                tagsLabelsView.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
                    @Override
                    public void onLabelClick(TextView label, Object data, int position) {
                        // data is the item LabelsView keeps for the clicked position, here the Tag
                        // itself, and the receiver gets it as the message.
                        EventBus.getDefault().post(new EventBusMsg("ebus_refresh_tags", data));
                        //返回到上级界面
                        popBackStack();
                    }
                });

                //选择已选标签
                int initTag = -1;
                int idx = 0;
                // The linear scan keeps the first match. For example, if the third tag's id equals
                // tagId, initTag becomes 2 and only that label is selected. With no match initTag
                // stays -1 and nothing is selected.
                for(Tag tag:datas){
                    if(tag.getId().equals(tagId)){
                        initTag = idx;
                        break;
                    }
                    idx++;
                }
                if(initTag > -1){
                    tagsLabelsView.setSelects(initTag);
                }
            }
        });
    }







}
