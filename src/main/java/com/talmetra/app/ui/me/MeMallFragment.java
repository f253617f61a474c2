/*
 * Shows the list of countries for the mall and lets the user pick one as the saved default. On
 * creation it inflates and binds the layout, sets up the top bar, builds the list adapter and
 * requests the country list, which arrives as a single comma-separated string. When that string
 * arrives the list is filled on the UI thread and the previously saved country, if found, is
 * marked selected. Picking a row saves that country under a storage key, posts a sticky refresh
 * event and shows a toast.
 */
package com.talmetra.app.ui.me;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.service.module.CommonService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseListAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.ListViewHolder;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class MeMallFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.me_mall_country_listview)
    ListView mListView;

    /**
     * Holds the loaded country names and the selected row index; both bindView and the click
     * handler read the selection from here.
     */
    private BaseListAdapter<String> lAdapter;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_mall,null);
        // Must come before mTopBar and mListView are touched, since both are null until bound.
        ButterKnife.bind(this,root);

        mTopBar.setTitle(R.string.me_setting_mall);
        mTopBar.addLeftBackImageButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popBackStack();
                    }
                }
        );

        initData();
        return root;
    }

    private void initData(){
        initListView();
        onDataLoaded(true);
    }

    private void onDataLoaded(boolean isRefresh) {
        try {
            // The country request is sent with an empty parameter object.
            JSONObject object = new JSONObject();
            CommonService commonService = HttpService.commonService;
            CommonService.getCountry(object, new DataServiceHandle() {
                @Override
                public void Success(JSONObject responseMessage, String id) {
                    try {
                        // Only a non-empty data string updates the list; for example "A,B,C"
                        // becomes the three rows A, B and C, while an empty or missing value
                        // leaves the list as it was.
                        String data = responseMessage.getString("data");
                        if(StringUtils.isNotEmpty(data)){
                            List<String> countrys = Arrays.asList(data.split(","));
                            updateView(countrys);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void Error(JSONObject responseMessage) {}
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListView() {

        // Each row shows the country name and a selected or unselected icon depending on whether
        // its position equals the adapter's selected index.
        lAdapter = new BaseListAdapter<String>(getContext(), R.layout.item_me_mall_country) {
            @Override
            public void bindView(ListViewHolder holder, String item, int position) {
                holder.setText(R.id.country_name,item);
                if(getSelectItem() == position){
                    holder.setImage(R.id.btn_select,MeMallFragment.this.getResources().getDrawable(R.mipmap.selected));
                }else{
                    holder.setImage(R.id.btn_select,MeMallFragment.this.getResources().getDrawable(R.mipmap.noselect));
                }
            }
        };
        mListView.setAdapter(lAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves the chosen name, then posts the refresh event as sticky so a subscriber
                // that registers after this moment still receives it.
                lAdapter.setSelectItem(position);
                SPStorageUtils.put(getContext(),"storage_default_mall_country",lAdapter.getItem(position));
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_mall_info", ""));
                ToastUtil.show(getContext(), "设置成功");
            }
        });

    }

    private void updateView(List<String> datas){
        // Posts the list update to the UI thread so the adapter and ListView are only changed
        // there, whatever thread delivers the response.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lAdapter.setData(datas);
                setDefaultCountry();
            }
        });
    }

    private void setDefaultCountry(){
        // Reads the saved country, defaulting to an empty string when none is stored; if no row
        // matches, the selection is left unchanged.
        String country = (String)SPStorageUtils.get(getContext(),"storage_default_mall_country","");
        List<String> list = lAdapter.getItems();
        // Stops at the first equal name, so with duplicate names the earliest row is selected.
        for(int i = 0;i < list.size();i++){
            if(list.get(i).equals(country)){
                lAdapter.setSelectItem(i);
                break;
            }
        }
    }

}
