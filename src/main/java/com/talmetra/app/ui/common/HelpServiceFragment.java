/*
 * Shows a help screen built from the bundled help.json asset, where each category becomes a list
 * row with a picture, a title and a grid of its questions. onCreateView binds the views, sets up
 * the top bar with a back button, then parses the asset and fills the outer list. Each row binding
 * builds a fresh grid adapter for that row's questions. Tapping a question requests its content by
 * id from the content service while a loading indicator is shown, and on success opens that
 * content in a web view screen. The customer button opens the contact fragment only when a
 * permission check passes.
 */
package com.talmetra.app.ui.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseListAdapter;
import com.talmetra.app.ui.base.ListViewHolder;
import com.talmetra.app.ui.base.NestedListView;
import com.talmetra.app.ui.components.LineGridView;
import com.talmetra.app.ui.msg.MsgFragment;
import com.talmetra.app.ui.third.citySelect.util.ReadAssetsFileUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.uitools.CommonUIutils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.List;

public class HelpServiceFragment extends BaseFragment {
    @BindView(R.id.help_listview)
    NestedListView helpListview;

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.btn_customer)
    LinearLayout btnCustomer;
    

    private BaseListAdapter<HelpDto> lAdapter;


    @Override
    protected View onCreateView() {
        // 绑定到butterknife
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_help_service, null);
        // Binding must come before initTopbar and initData, because both use injected views
        // (mTopBar, helpListview) that stay null until this call.
        ButterKnife.bind(this, root);
        initTopbar();
        initData();//主要数据在此处

        return root;
    }


    private void initTopbar() {
        mTopBar.setTitle("帮助与客服");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });
    }

    private void initListView(List<HelpDto> items){
        lAdapter = new BaseListAdapter<HelpDto>(getContext(), R.layout.item_help_item) {
            @Override
            public void bindView(ListViewHolder holder, HelpDto obj,int position) {
                // The pic string is turned into a drawable resource id at bind time, and every
                // bind rebuilds this row's question grid with a new adapter.
                holder.setImage(R.id.item_pic, HelpServiceFragment.this.getResources().getDrawable(CommonUIutils.getResourceId(HelpServiceFragment.this.getContext(),obj.getPic())));
                holder.setText(R.id.item_title,obj.getTitle());
                LineGridView linegrid = (LineGridView) holder.getView(R.id.linegrid);
                initItemData(obj.getQuestions(),linegrid);
            }
        };
        helpListview.setAdapter(lAdapter);
        lAdapter.setData(items);
    }


    private void initData(){
        String s = ReadAssetsFileUtil.getJson(getContext(), "help.json");
        HelpDataDto dataDto = JSONObject.parseObject(s,HelpDataDto.class);
        // This expects a data object in the JSON; if it is absent, getData() returns null and this
        // line throws a NullPointerException.
        List<HelpDto> helplist = dataDto.getData().helplist;
        initListView(helplist);
    }

    private void initItemData(List<HelpQuestionDto> data, LineGridView linegrid) {
        // Declared final so the click listener below can read tapped items back from this adapter.
        final BaseListAdapter lGridAdapter = new BaseListAdapter<HelpQuestionDto>(getContext(), R.layout.gride_list_item) {
            @Override
            public void bindView(ListViewHolder holder, HelpQuestionDto obj, int position) {
                holder.setText(R.id.text_question, obj.getQuestion());
            }
        };
        linegrid.setAdapter(lGridAdapter);
        linegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
               // The cast relies on this adapter being filled only with HelpQuestionDto items,
               // which the setData call below supplies.
               HelpQuestionDto  question = (HelpQuestionDto)lGridAdapter.getItem(position);
                getAnswer(question);
            }
        });
        lGridAdapter.setData(data);
    }

    public void getAnswer(HelpQuestionDto question) {
        String id  = question.getId();
        JSONObject obj = new JSONObject();
        obj.put("id",id);
        getResources().getDrawable(R.mipmap.left_arrow);
        showLoading(getContext());
        // The request body carries only the question id; on Success the response's content and
        // title are used to open the web view screen.
        HttpService.contentService.newsDetail(obj, new DataServiceHandle() {
            @Override
            public void Success(JSONObject j, String s) {
                String content = j.getString("content");
                String title = j.getString("title");
                // Hiding the loader and navigating touch the UI, so Success hops onto the UI
                // thread before doing either.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        go2WebviewContent(content, title);
                    }
                });
            }

            @Override
            public void Error(JSONObject j) {
                hideLoading();
            }
        });


    }



    @OnClick(R.id.btn_customer)
    public void go2Contact() {
        // If checkPermission returns false, the tap does nothing here.
        if (checkPermission(getContext())) {
            startFragment(MsgFragment.getContactFragment());
        }
    }
}
