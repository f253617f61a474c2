/*
 * Shows the cities saved in local storage as a JSON array, grouped by their letter field, with a
 * header on the first city of each group and a side index built from the same letters. Tapping a
 * city stores it with SPStorageUtils.setCity, posts a sticky ebus_refresh_city_data message
 * carrying the City, and pops back. The adapter keeps the stored order, so grouping only works if
 * cities sharing a letter are adjacent.
 */
package com.talmetra.app.ui.third.citySelect;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SectionIndexer;

import com.alibaba.fastjson.JSONArray;
import com.talmetra.app.R;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseListAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.ListViewHolder;
import com.talmetra.app.ui.components.IndexableListView;
import com.talmetra.app.ui.third.citySelect.bean.City;
import com.talmetra.app.utils.SPStorageUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 选择城市：列表来自启动时缓存的 storage_letter_city（热门城市在前，其后按字母分组），右侧字母索引。
 * 选中后保存为当前城市（SPStorageUtils.setCity 会发 ebus_refresh_city），
 * 再发 ebus_refresh_city_data 通知个人设置/找店刷新，然后返回。
 */
public class CityPickerFragment extends BaseFragment {

    private QMUITopBarLayout mTopBar;

    private IndexableListView mListView;

    private CityAdapter mAdapter;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_city_picker, null);
        mTopBar = root.findViewById(R.id.topbar);
        mListView = root.findViewById(R.id.listview);
        initTopbar();
        initListView();
        return root;
    }

    private void initTopbar() {
        mTopBar.setTitle("选择城市");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    private void initListView() {
        mAdapter = new CityAdapter(getContext());
        mListView.setAdapter(mAdapter);
        // Data is set after the adapter is attached to the list.
        mAdapter.setData(getCityList());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into the adapter's items, in stored order.
                City city = mAdapter.getItems().get(position);
                // The city is stored before the message is posted, so a receiver that reads the
                // stored city sees the one chosen here. Posting it as sticky means a page that
                // registers after the pop still receives it.
                SPStorageUtils.setCity(getContext(), city);
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_city_data", city));
                popBackStack();
            }
        });
    }

    /**
     * 启动时按字母整理好的城市列表
     */
    private List<City> getCityList() {
        // A missing key yields "", which skips parsing and gives an empty list.
        String json = (String) SPStorageUtils.get(getContext(), SPStorageUtils.STORAGE_KEY_LETTER_CITY, "");
        List<City> list = null;
        if (StringUtils.isNotEmpty(json)) {
            list = JSONArray.parseArray(json, City.class);
        }
        // A null parse result also becomes an empty list, so the adapter is never given null.
        return list != null ? list : new ArrayList<City>();
    }

    /**
     * 城市列表适配器：每组第一项上显示分组标题，分组即索引条的内容
     */
    private static class CityAdapter extends BaseListAdapter<City> implements SectionIndexer {

        CityAdapter(Context context) {
            super(context, R.layout.item_city_picker);
        }

        /**
         * Guards against getItems returning null before data is set, so the index methods see an
         * empty list instead.
         */
        private List<City> list() {
            List<City> items = getItems();
            return items != null ? items : new ArrayList<City>();
        }

        @Override
        public void bindView(ListViewHolder holder, City item, int position) {
            holder.setText(R.id.city_name, item.getName_cn());
            // A header is shown on the first row and wherever the letter differs from the previous
            // row's. For letters [热门, 热门, A, A, B], headers appear at positions 0, 2 and 4.
            // TextUtils.equals treats two nulls as equal.
            boolean firstOfGroup = position == 0
                    || !TextUtils.equals(list().get(position - 1).getLetter(), item.getLetter());
            holder.setText(R.id.city_letter, item.getLetter());
            holder.getView(R.id.city_letter).setVisibility(firstOfGroup ? View.VISIBLE : View.GONE);
        }

        @Override
        public Object[] getSections() {
            // Collects the distinct non-null letters in first-seen order. The example above gives
            // [热门, A, B]. The list is rebuilt on every call by walking all items.
            List<String> sections = new ArrayList<>();
            for (City city : list()) {
                if (city.getLetter() != null && !sections.contains(city.getLetter())) {
                    sections.add(city.getLetter());
                }
            }
            return sections.toArray();
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            Object[] sections = getSections();
            if (sectionIndex < 0 || sectionIndex >= sections.length) {
                return 0;
            }
            List<City> items = list();
            for (int i = 0; i < items.size(); i++) {
                if (sections[sectionIndex].equals(items.get(i).getLetter())) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            List<City> items = list();
            if (position < 0 || position >= items.size()) {
                return 0;
            }
            Object[] sections = getSections();
            for (int i = 0; i < sections.length; i++) {
                if (sections[i].equals(items.get(position).getLetter())) {
                    return i;
                }
            }
            return 0;
        }
    }
}
