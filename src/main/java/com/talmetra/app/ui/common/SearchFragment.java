/*
 * Search entry screen shared by the home feed, the mall and a single store's products. A sticky
 * ebus_get_search_data event sets the search type, store id, store name and hint. initData then
 * shows the tag sections for that type, built from init data cached in SPStorageUtils, plus the
 * history saved for that type. Each chip and the search button lead to search, which records new
 * keywords in that type's history. It then opens the matching result screen, passing the keyword
 * by sticky event or by fragment arguments.
 */
package com.talmetra.app.ui.common;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.flexbox.FlexboxLayout;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Tag;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.home.find.FindPersonFragment;
import com.talmetra.app.ui.home.find.FindStoreFragment;
import com.talmetra.app.ui.mall.MallSearchProductFragment;
import com.talmetra.app.ui.mall.MallStoreListFragment;
import com.talmetra.app.utils.SPStorageUtils;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchFragment extends BaseFragment {
    @BindView(R.id.btn_back)
    ImageView btnBack;
    @BindView(R.id.search_placeholder)
    EditText searchPlaceholder;
    @BindView(R.id.btn_search)
    TextView btnSearch;
    @BindView(R.id.search_find_group)
    LinearLayout searchFindGroup;
    @BindView(R.id.search_find_person)
    TextView searchFindPerson;
    @BindView(R.id.search_find_store)
    TextView searchFindStore;
    @BindView(R.id.search_all_label)
    FlexboxLayout searchAllLabel;
    @BindView(R.id.search_all)
    LinearLayout searchAll;
    @BindView(R.id.search_hot_label)
    FlexboxLayout searchHotLabel;
    @BindView(R.id.search_hot)
    LinearLayout searchHot;
    @BindView(R.id.serach_history_clear)
    ImageView serachHistoryClear;
    @BindView(R.id.search_history)
    ConstraintLayout searchHistory;
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.search_history_label)
    FlexboxLayout searchHistoryLabel;

    /**
     * These values arrive in the event's type field and also choose which stored history list is
     * read, added to and cleared.
     */
    public static final int SEARCH_TYPE_HOME = 1;
    public static final int SEARCH_TYPE_MALL = 2;
    public static final int SEARCH_TYPE_PRODUCT = 3;
    /**
     * Set only from the incoming event. getIntValue yields 0 for a missing key, so a missing type
     * matches none of the branches and a missing storeId is passed on as 0.
     */
    private int type;
    private int storeId;
    private String storeName;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_layout, null);
        ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        setStatusBarColor(getActivity());
        return view;
    }


    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {
        // Sticky delivery lets the caller post before or after this fragment registers; events
        // with other keys are ignored.
        if (msg.getKey().equals("ebus_get_search_data")) {
            JSONObject content = (JSONObject) msg.getMsg();
            type = content.getIntValue("type");
            storeId = content.getIntValue("storeId");
            storeName = content.getString("storeName");
            initData(content.getString("placeholder"));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData(String placeholder) {
        //隐藏所有模块，根据搜索类型显示指定模块
        searchHot.setVisibility(View.GONE);
        // searchFindGroup is not reset here; only the home branch and the mall/product branch set
        // it.
        searchAll.setVisibility(View.GONE);
        // An empty placeholder keeps the layout's own hint.
        if (StringUtils.isNotEmpty(placeholder)) {
            searchPlaceholder.setHint(placeholder);
        }
        if (type == SEARCH_TYPE_HOME) {
            searchAll.setVisibility(View.VISIBLE);
            searchFindGroup.setVisibility(View.VISIBLE);
            // storage_init_data holds a JSON object string; when it is absent, the empty default
            // skips the whole tag section.
            String storage = (String) SPStorageUtils.get(getContext(), "storage_init_data", "");
            if (StringUtils.isNotEmpty(storage)) {
                JSONObject content = JSONObject.parseObject(storage);
                List<String> tags = JSONArray.parseArray(content.getString("search_tags"), String.class);
                List<String> searchHotTags = JSONArray.parseArray(content.getString("search_hot_tags"), String.class);
                List<Tag> labels = new ArrayList<>();
                // Tags also listed in search_hot_tags are flagged hot, which createTags draws in
                // red. For example, tags [x, y] with hot [y] give a black x chip and a red y chip.
                for (String tag : tags) {
                    Tag label = new Tag();
                    label.setName(tag);
                    if (searchHotTags.contains(tag)) {
                        label.setIs_hot("1");
                    }
                    labels.add(label);
                }
                initTags(searchAllLabel, labels);
            }

        } else if (type == SEARCH_TYPE_MALL || type == SEARCH_TYPE_PRODUCT) {
            searchFindGroup.setVisibility(View.GONE);
            searchHot.setVisibility(View.VISIBLE);
            initHotSearch();
        }
        // History is refreshed for every type, including a type that matches no branch.
        initHistory();
    }

    /**
     * Builds one outlined, rounded chip that searches for its name when tapped. Only is_hot equal
     * to "1" makes text and outline red; any other value, including null, gives black.
     */
    public QMUIRoundButton createTags(final Tag label) {

        QMUIRoundButton button = new QMUIRoundButton(getContext());
        button.setText(label.getName());
        ColorStateList colorStateList;
        if ("1".equals(label.getIs_hot())) {
            button.setTextColor(getResources().getColor(R.color.app_color_btn_red));
            colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.app_color_btn_red));
        } else {
            button.setTextColor(getResources().getColor(R.color.qmui_config_color_black));
            colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.qmui_config_color_black));
        }
        button.setStrokeColors(colorStateList);
        // The outline is 1 dp and the corners 15 dp, both converted to pixels for the current
        // density.
        button.setStrokeData(QMUIDisplayHelper.dpToPx(1), colorStateList);
        QMUIRoundButtonDrawable bg = (QMUIRoundButtonDrawable) button.getBackground();
        bg.setCornerRadius(QMUIDisplayHelper.dpToPx(15));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(label.getName());
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, unlike the dp-based padding and corner radius.
        layoutParams.setMargins(0, 10, 10, 10);
        button.setLayoutParams(layoutParams);
        // Clearing the minimum sizes lets the chip shrink to its text plus padding instead of the
        // button's default minimum.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setPadding(QMUIDisplayHelper.dpToPx(15), QMUIDisplayHelper.dpToPx(5), QMUIDisplayHelper.dpToPx(15), QMUIDisplayHelper.dpToPx(5));
        return button;
    }

    /**
     * Same chip as the Tag overload, but always black, and it searches for the given string.
     */
    public QMUIRoundButton createTags(final String label) {

        QMUIRoundButton button = new QMUIRoundButton(getContext());
        button.setText(label);
        button.setTextColor(getResources().getColor(R.color.qmui_config_color_black));
        ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.qmui_config_color_black));

        button.setStrokeColors(colorStateList);
        button.setStrokeData(QMUIDisplayHelper.dpToPx(1), colorStateList);
        QMUIRoundButtonDrawable bg = (QMUIRoundButtonDrawable) button.getBackground();
        bg.setCornerRadius(QMUIDisplayHelper.dpToPx(15));
         button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(label);
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 10, 10, 10);
        button.setLayoutParams(layoutParams);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setPadding(QMUIDisplayHelper.dpToPx(15), QMUIDisplayHelper.dpToPx(5), QMUIDisplayHelper.dpToPx(15), QMUIDisplayHelper.dpToPx(5));
        return button;
    }

    public void initTags(FlexboxLayout parent, List<Tag> tags) {
        // Clearing first means each call replaces the chips rather than adding to them.
        parent.removeAllViews();
        for (Tag tag : tags) {
            QMUIRoundButton button = createTags(tag);
            parent.addView(button);
        }
    }

    public void initHotSearch() {
        String storage = (String) SPStorageUtils.get(getContext(), "storage_init_data", "");
        if (StringUtils.isNotEmpty(storage)) {
            JSONObject content = JSONObject.parseObject(storage);
            // mall_hot_words is a comma-separated string; if it is missing or empty, the hot label
            // keeps its current visibility and chips.
            String keywords = content.getString("mall_hot_words");
            if (StringUtils.isNotEmpty(keywords)) {
                searchHotLabel.setVisibility(View.VISIBLE);
                // Each comma-separated piece becomes one chip: "a,b,c" gives three, "a,,b" gives
                // an empty middle chip, and split drops trailing empty pieces.
                String[] labels = keywords.split(",");
                List<Tag> list = new ArrayList<>();
                for (String label : labels) {
                    Tag tag = new Tag();
                    tag.setName(label);
                    list.add(tag);
                }
                initTags(searchHotLabel, list);
            }
        }
    }

    public void initHistory() {
        //获取搜索历史
        List<String> histories = SPStorageUtils.getSearchHistory(getContext(), type);
        // When there is no history only the chips are removed; the searchHistory container keeps
        // whatever visibility it had.
        if (histories != null && histories.size() > 0) {
            searchHistory.setVisibility(View.VISIBLE);
            List<Tag> list = new ArrayList<>();
            for (String history : histories) {
                Tag tag = new Tag();
                tag.setName(history);
                list.add(tag);
            }
            initTags(searchHistoryLabel, list);
        } else {
            searchHistoryLabel.removeAllViews();
        }
    }

    @OnClick(R.id.btn_back)
    public void goback() {
        popBackStack();
    }

    @OnClick(R.id.serach_history_clear)
    public void clearHistory() {
        // Clears only the current type's history, then redraws the chips from storage.
        SPStorageUtils.clearSearchHistory(getContext(), type);
        initHistory();
    }

    @OnClick(R.id.btn_search)
    public void go2Search() {
        // Reads the typed text, not the hint, so an empty field does nothing even when a hint is
        // shown.
        String result = searchPlaceholder.getText().toString();
        if (StringUtils.isNotEmpty(result)) {
            search(result);
        }
    }

    public void search(String keyword) {
        if (StringUtils.isNotEmpty(keyword)) {
            // A keyword already in this type's history is not added again, so the chips are
            // redrawn only when something new is stored.
            if (!SPStorageUtils.getSearchHistory(getContext(), type).contains(keyword)) {
                SPStorageUtils.add2SearchHistory(getContext(), keyword, type);
                initHistory();
            }
            //跳转搜索
            if (type == SEARCH_TYPE_HOME) {
                // The result fragment is started before the keyword is posted; because the event
                // is sticky, the fragment still receives it when it registers.
                startFragment(new SearchFeedFragment());
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_search_text", keyword));
            } else if (type == SEARCH_TYPE_MALL) {
                searchMall(keyword);
            } else if (type == SEARCH_TYPE_PRODUCT) {
                Bundle bundle = new Bundle();
                // storeId goes into the arguments as a string, so 12 becomes "12".
                bundle.putString("storeId", storeId + "");
                bundle.putString("storeName", storeName);
                bundle.putString("q", keyword);
                MallSearchProductFragment fragment = new MallSearchProductFragment();
                fragment.setArguments(bundle);
                startFragment(fragment);
            }
        }
    }

    public void searchMall(String keyword) {

        if (StringUtils.isNotEmpty(keyword)) {
            startFragment(new MallStoreListFragment());
            JSONObject msgContent = new JSONObject();
            // type 2 has the same value as SEARCH_TYPE_MALL.
            msgContent.put("type", 2);
            msgContent.put("q", keyword);
            msgContent.put("storeId", storeId);
            EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_store_list", msgContent));
            // Redraws history again; search has already done this when the keyword was new.
            initHistory();
        }
    }

    @OnClick(R.id.search_find_person)
    public void findPerson() {
        startFragment(new FindPersonFragment());
    }

    @OnClick(R.id.search_find_store)
    public void findStore() {
        startFragment(new FindStoreFragment());
    }
}
