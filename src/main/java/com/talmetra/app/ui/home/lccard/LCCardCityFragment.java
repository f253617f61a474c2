/*
 * Lets the user pick a city from a list fetched once from the content service, with a check mark
 * on the selected row. onCreateView binds views and sets up the top bar. Then initData builds the
 * adapter before requesting data, so the callback finds lAdapter set. The response is parsed into
 * LCCity rows and shown on the UI thread, and the city cached in shared preferences is
 * preselected. Tapping a row marks it, closes the screen and posts the chosen city as JSON under
 * the key "ebus_refresh_lccard_city".
 */
package com.talmetra.app.ui.home.lccard;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.pojo.LCCity;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseListAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.ListViewHolder;
import com.talmetra.app.ui.third.citySelect.bean.City;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LCCardCityFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.me_mall_country_listview)
    ListView mListView;

    private BaseListAdapter<LCCity> lAdapter;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_lc_card_city, null);
        ButterKnife.bind(this, root);

        mTopBar.setTitle(R.string.lccard_city);
        mTopBar.addLeftBackImageButton()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popBackStack();
                    }
                });
        initData();
        return root;
    }

    private void initData() {
        initListView();
        onDataLoaded(true);
    }

    /**
     * 加载城市列表
     **/
    private void onDataLoaded(final boolean refresh) {
        try {
            JSONObject data = new JSONObject();
            // The loading indicator shown here is hidden at the start of both callbacks.
            showLoading(getContext());
            HttpService.contentService.getCity(data, new DataServiceHandle() {
                @Override
                public void Success(JSONObject content, String message) {
                    try {
                        hideLoading();
                        // The response's "list" field is read as JSON text and parsed into LCCity
                        // objects. Parse errors are printed, and the list is left unchanged.
                        List<LCCity> list = JSONArray.parseArray(content.getString("list"), LCCity.class);
                        updateView(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void Error(JSONObject content) {
                    hideLoading();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListView() {
        lAdapter = new BaseListAdapter<LCCity>(getContext(), R.layout.item_me_mall_country) {
            @Override
            public void bindView(ListViewHolder holder, LCCity item, int position) {
                holder.setText(R.id.country_name, item.getCity_name());
                // Only the row at the adapter's selected index shows the check image. Every other
                // row hides it with GONE, so it takes no space.
                if (getSelectItem() == position) {
                    holder.setImage(R.id.btn_select, LCCardCityFragment.this.getResources().getDrawable(R.mipmap.duigou));
                    holder.getView(R.id.btn_select).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.btn_select).setVisibility(View.GONE);
                }
            }
        };
        mListView.setAdapter(lAdapter);
        mListView.addFooterView(new View(getContext()));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The selection is set before leaving. The event is posted after popBackStack and
                // carries the clicked LCCity serialized with fastjson.
                lAdapter.setSelectItem(position);
                popBackStack();
                //通知选中的城市
                EventBus.getDefault().post(new EventBusMsg("ebus_refresh_lccard_city", JSONObject.toJSONString(lAdapter.getItem(position))));
            }
        });
    }

    private void updateView(List<LCCity> list) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lAdapter.setData(list);
                // Preselection must follow setData, since it scans the items just installed.
                setDefaultCity();
            }
        });
    }

    /**
     * 根据缓存的城市设置默认选中项
     **/
    private void setDefaultCity() {
        City city = SPStorageUtils.getCity(getContext());
        List<LCCity> list = lAdapter.getItems();
        for (int i = 0; i < list.size(); i++) {
            // The cached city's id is turned into a string for comparison, so an id of 12 matches
            // city_id "12". The first match wins, and with no match the selection is left as it
            // was.
            if (list.get(i).getCity_id().equals(city.getId() + "")) {
                lAdapter.setSelectItem(i);
                break;
            }
        }
    }
}
