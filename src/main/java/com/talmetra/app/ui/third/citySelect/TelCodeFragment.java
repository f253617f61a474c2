/*
 * Shows calling codes read from the tel_code.json asset, a JSON array of objects with letter, name
 * and code keys. Rows are grouped by letter, with a header on the first row of each run and a side
 * index of the distinct letters. Tapping a row writes its code string under STORAGE_KEY_TEL_CODE,
 * posts it as a sticky ebus_refresh_tel_code_data message and pops back. Rows keep the file's
 * order, so rows sharing a letter must stay adjacent in the file. Otherwise headers repeat and the
 * index jumps only to the first run.
 */
package com.talmetra.app.ui.third.citySelect;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SectionIndexer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseListAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.ListViewHolder;
import com.talmetra.app.ui.components.IndexableListView;
import com.talmetra.app.ui.third.citySelect.util.ReadAssetsFileUtil;
import com.talmetra.app.utils.SPStorageUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 选择手机号的国家/地区区号：列表来自 assets/tel_code.json（[{letter, name, code}]，常用在前，其后按字母分组）。
 * 选中后区号（如 "+49"）存入 storage_tel_code，发 ebus_refresh_tel_code_data 通知登录/绑定手机页，然后返回。
 */
public class TelCodeFragment extends BaseFragment {

    private QMUITopBarLayout mTopBar;

    private IndexableListView mListView;

    private TelCodeAdapter mAdapter;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tel_code, null);
        mTopBar = root.findViewById(R.id.topbar);
        mListView = root.findViewById(R.id.listview);
        initTopbar();
        initListView();
        return root;
    }

    private void initTopbar() {
        mTopBar.setTitle("选择国家/地区");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    private void initListView() {
        mAdapter = new TelCodeAdapter(getContext());
        mListView.setAdapter(mAdapter);
        mAdapter.setData(getCodeList());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code is read as a string from the tapped row. fastjson's getString returns
                // null if the key is absent.
                String code = mAdapter.getItems().get(position).getString("code");
                // The code is stored before the sticky message is posted, so storage and event
                // carry the same code. Being sticky, the message also reaches a page that
                // registers after the pop.
                SPStorageUtils.put(getContext(), SPStorageUtils.STORAGE_KEY_TEL_CODE, code);
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_tel_code_data", code));
                popBackStack();
            }
        });
    }

    private List<JSONObject> getCodeList() {
        // An unreadable asset yields an empty string from ReadAssetsFileUtil, which skips parsing
        // and gives an empty list.
        String json = ReadAssetsFileUtil.getJson(getContext(), "tel_code.json");
        List<JSONObject> list = null;
        if (StringUtils.isNotEmpty(json)) {
            list = JSONArray.parseArray(json, JSONObject.class);
        }
        return list != null ? list : new ArrayList<JSONObject>();
    }

    /**
     * 区号列表适配器：每组第一项上显示分组标题，分组即索引条的内容
     */
    private static class TelCodeAdapter extends BaseListAdapter<JSONObject> implements SectionIndexer {

        TelCodeAdapter(Context context) {
            super(context, R.layout.item_tel_code);
        }

        private List<JSONObject> list() {
            // Guards against getItems returning null before data is set, so the adapter methods
            // see an empty list instead.
            List<JSONObject> items = getItems();
            return items != null ? items : new ArrayList<JSONObject>();
        }

        @Override
        public void bindView(ListViewHolder holder, JSONObject item, int position) {
            // Each row's letter is compared with the previous row's. Rows lettered [常用, 常用, A]
            // show headers at 0 and 2. TextUtils.equals treats two missing letters as equal.
            String letter = item.getString("letter");
            holder.setText(R.id.tel_code_name, item.getString("name"));
            holder.setText(R.id.tel_code_value, item.getString("code"));
            boolean firstOfGroup = position == 0
                    || !TextUtils.equals(list().get(position - 1).getString("letter"), letter);
            holder.setText(R.id.tel_code_letter, letter);
            holder.getView(R.id.tel_code_letter).setVisibility(firstOfGroup ? View.VISIBLE : View.GONE);
        }

        @Override
        public Object[] getSections() {
            // Collects the distinct non-null letters in first-seen order. The rows above give [常用,
            // A]. The list is rebuilt on every call.
            List<String> sections = new ArrayList<>();
            for (JSONObject item : list()) {
                String letter = item.getString("letter");
                if (letter != null && !sections.contains(letter)) {
                    sections.add(letter);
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
            List<JSONObject> items = list();
            for (int i = 0; i < items.size(); i++) {
                if (sections[sectionIndex].equals(items.get(i).getString("letter"))) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            List<JSONObject> items = list();
            if (position < 0 || position >= items.size()) {
                return 0;
            }
            Object[] sections = getSections();
            for (int i = 0; i < sections.length; i++) {
                if (sections[i].equals(items.get(position).getString("letter"))) {
                    return i;
                }
            }
            return 0;
        }
    }
}
