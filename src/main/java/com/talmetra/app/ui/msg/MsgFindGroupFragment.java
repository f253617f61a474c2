/*
 * Lists groups from IMService.groupList and lets the user join any group not yet joined.
 * onCreateView sets up the top bar, builds the list adapter and sends one request with an empty
 * body; the "list" array in the response replaces the adapter data on the UI thread. Each row's
 * join button depends on the group's is_join flag: 0 gives an active button that calls joinGroup,
 * and any other value gives a grey "joined" button with no listener. A successful join sets the
 * flag to 1 and redraws the list, so the row keeps its joined look.
 */
package com.talmetra.app.ui.msg;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Group;
import com.talmetra.app.service.module.IMService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseListAdapter;
import com.talmetra.app.ui.base.ListViewHolder;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.List;

public class MsgFindGroupFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.msg_findgroup_listview)
    ListView mListView;

    /**
     * Holds the groups currently shown; the join callback changes a group in place and then calls
     * notifyDataSetChanged on this adapter.
     */
    private BaseListAdapter<Group> lAdapter;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_msg_findgroup, null);
        ButterKnife.bind(this, view);

        mTopBar.setTitle("发现群");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });

        initData();
        return view;
    }

    private void initData() {
        initListView();
        onDataLoaded(true);
    }

    /**
     * 加载数据
     */
    private void onDataLoaded(final boolean isFirstPage){
        try {
            JSONObject request = new JSONObject();
            // The request carries no fields, so every load fetches the same single list, with no
            // page number.
            IMService.groupList(request, new DataServiceHandle() {
                @Override
                public void Success(JSONObject data, String message) {
                    try {
                        // A response without a "list" key throws here and is caught, so the list
                        // keeps what it showed before.
                        List<Group> datas = JSON.parseArray(data.getJSONArray("list").toString(), Group.class);
                        //更新数据适配器，并刷新Fragment
                        updateView(datas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void Error(JSONObject data) {}
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListView() {
        //设置Adapter
        lAdapter = new BaseListAdapter<Group>(getContext(), R.layout.item_msg_group) {

            @Override
            public void bindView(final ListViewHolder holder, final Group group, int position) {
                holder.setNetImage(R.id.item_pic, group.getImage());

                holder.setText(R.id.item_name, group.getTitle());
                holder.setText(R.id.item_mem_num, group.getMember_num());
                holder.setText(R.id.item_desc, group.getDesc());

                // Rows are reused, so both branches below set this button's colour, text and click
                // listener for the current group instead of relying on what an earlier group left.
                QMUIRoundButton roundButton = (QMUIRoundButton)holder.getButton(R.id.btn_join);
                if (group.getIs_join() == 0){
                    // A recycled row may have shown a joined group, so the layout's colour is put back.
                    roundButton.setBackgroundColor(Color.parseColor("#FF8A3D"));
                    roundButton.setText("加入群");
                    holder.getButton(R.id.btn_join).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            JSONObject request = new JSONObject();
                            // The group is captured when the row is bound, so the click joins the
                            // group that row showed at bind time.
                            request.put("group_id", group.getGroup_id());
                            IMService.joinGroup(request, new DataServiceHandle() {
                                @Override
                                public void Success(JSONObject data, String message) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Setting is_join to 1 sends the next bind of this row
                                            // into the joined branch, and notifyDataSetChanged
                                            // triggers that rebind.
                                            group.setIs_join(1);
                                            QMUIRoundButton roundButton = (QMUIRoundButton)holder.getButton(R.id.btn_join);
                                            roundButton.setBackgroundColor(getResources().getColor(R.color.colorMiddleGray));
                                            roundButton.setText("已加入");
                                            lAdapter.notifyDataSetChanged();
                                        }
                                    });
                                    // On success the server's message is shown; on failure the
                                    // "message" field of the error data is shown instead.
                                    ToastUtil.showWithLooper(getContext(), message);
                                }

                                @Override
                                public void Error(JSONObject data) {
                                    ToastUtil.showWithLooper(getContext(), data.getString("message"));
                                }
                            });

                        }
                    });
                }else{
                    // Clearing the listener stops a reused button from still sending a join for
                    // the group it showed earlier.
                    roundButton.setOnClickListener(null);
                    roundButton.setBackgroundColor(getResources().getColor(R.color.colorMiddleGray));
                    roundButton.setText("已加入");
                }

            }

        };
        mListView.setAdapter(lAdapter);
        // Tapping a row does nothing; joining happens only through the row's button.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * 加载完成，更新数据适配器，并刷新Fragment
     */
    private void updateView(final List<Group> datas) {
        // setData replaces the whole list. The change is posted to the UI thread, so updateView
        // can be called from the thread that delivers the service callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //加载完成，更新数据适配器，并刷新
               lAdapter.setData(datas);
            }
        });
    }
}
