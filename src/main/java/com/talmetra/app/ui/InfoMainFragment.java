/*
 * Builds the info home screen: a city label at the top and a tab strip bound to a ViewPager.
 * initCategoryInfo always creates a fixed "0" tab and then adds at most one tab from
 * NormalManager's city category list, the one with id "1000091". ContentLoader creates one page
 * fragment per tab and passes each the tab's tip, id and tags as arguments. It uses
 * HoleListFragment for "1000091" and InfoListFragment otherwise. The fragment registers with
 * EventBus in onCreate; CityInfo events only update the city label here.
 */
package com.talmetra.app.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.widget.sliding.FragmentPagerAdapter;
import com.talmetra.app.widget.sliding.SlidingTabLayout;
import com.talmetra.app.widget.sliding.TitleInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class InfoMainFragment extends BaseFragment {
    private final int REQUEST_PUBLISH = 0;

    private ViewPager vContentPager;
    private SlidingTabLayout vSlidingTabLayout;
    private TextView vCity;

    private List<TitleInfo> mTitleList;
    /**
     * Filled by ContentLoader as pages are created, in creation order; its capacity is the tab
     * count.
     */
    private List<BaseFragment> mFragmentList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_info_main, container,
                false);


        vContentPager = (ViewPager) view
                .findViewById(R.id.info_viewpager_content);
        vSlidingTabLayout = (SlidingTabLayout) view
                .findViewById(R.id.info_sliding_tab);
        vCity = (TextView) view.findViewById(R.id.city);


        // Shows the current city; tapping opens CityListActivity, and later CityInfo events update
        // the label.
        CityInfo mCurCity = ConfigManager.getCurCity();
        vCity.setText(mCurCity.nameCn);
        vCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(CityListActivity.class);
            }
        });

        initCategoryInfo();

        return view;
    }

    /**
     * Must run after vContentPager is found, because it sets the pager's offscreen limit and
     * adapter.
     */
    private void initCategoryInfo() {
        mTitleList = new ArrayList<>();

        // 动态
        TitleInfo info01 = new TitleInfo("0", "动态");
        mTitleList.add(info01);

        JSONArray jsonArray = NormalManager.instance().getCityCategoryInfo();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject == null) {
                    continue;
                }

                TitleInfo info = new TitleInfo(jsonObject);
                String tid = info.id;
                // Only the category with id "1000091" becomes a tab, and the loop stops at the
                // first match, so there are one or two tabs.
                if ("1000091".equals(tid)) {
                    mTitleList.add(info);
                    break;
                }
            }
        }

        int iSize = mTitleList.size();
        mFragmentList = new ArrayList<>(iSize);
        // With the limit equal to the tab count, every page stays in the pager once created.
        vContentPager.setOffscreenPageLimit(iSize);
        ContentLoader mContentLoader = new ContentLoader(
                getChildFragmentManager());
        vContentPager.setAdapter(mContentLoader);

        initSlidingTab();
    }

    private void initSlidingTab() {
        vSlidingTabLayout.setTabCustomViewIconWithTitle(R.layout.view_tab_title,
                R.id.sliding_icon, R.id.sliding_title, false);
        vSlidingTabLayout.setTabTitleColorSelector(R.color.gray1,
                R.color.main_red);
        vSlidingTabLayout.setTitleInfo(mTitleList, false);
        // Binds the tab strip to the pager after initCategoryInfo has set the pager's adapter.
        vSlidingTabLayout.setViewPager(vContentPager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Supplies one page per entry in mTitleList; getItem builds the fragment for a position
     * through switchFragment.
     */
    class ContentLoader extends FragmentPagerAdapter {

        ContentLoader(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTitleList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return switchFragment(position);
        }

        private Fragment switchFragment(int position) {
            BaseFragment fragment;
            // Arguments for the page: "tip" is the tab's listTip, "type" its id, and "info" its
            // tags as a JSON string, added only when tags exist.
            Bundle bundle = new Bundle();

            TitleInfo info = mTitleList.get(position);

            String tid = info.id;
            bundle.putString("tip", info.listTip);
            bundle.putString("type", tid);

            JSONArray tags = info.tags;
            if (tags != null) {
                bundle.putString("info", tags.toString());
            }

            // The "1000091" tab gets HoleListFragment; any other tab, including the fixed "0" tab,
            // gets InfoListFragment.
            if (tid.equals("1000091")) {
                fragment = HoleListFragment.newInstance();
            } else {
                fragment = InfoListFragment.newInstance();
            }
            fragment.setArguments(bundle);
            mFragmentList.add(fragment);
            return fragment;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CityInfo event) {
        // Ignores null events and empty names. Only the label changes here; InfoListFragment
        // reloads its own list on the same event.
        if (event == null || StringUtil.isEmpty(event.nameCn)) {
            return;
        }

        vCity.setText(event.nameCn);
    }
}
