/*
 * Main "find" screen, embedded as a fragment: it shows the current city, which opens
 * CityListActivity on tap, above a tabbed pager with one FindListFragment page per category. It
 * builds pages the same way as FindListActivity, except that the pager uses this fragment's child
 * fragment manager. A CityInfo event from EventBus updates only the city label, while each list
 * page reloads through its own subscription to the same event. Registration in onCreate is paired
 * with unregistration in onDestroy.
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

public class FindMainFragment extends BaseFragment {

    private List<TitleInfo> mTitleList;
    /**
     * Gains an entry each time ContentLoader creates a page.
     */
    private List<FindListFragment> mFargmentList;
    private ViewPager vContentPager;
    private ContentLoader mContentLoader;
    private SlidingTabLayout vSlidingTabLayout;
    private TextView vCity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before the view exists; onMessageEvent writes to vCity, which onCreateView
        // assigns.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_main, container, false);
        vContentPager = (ViewPager) view.findViewById(R.id.viewpager_content);
        vSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.find_slidingtablayout_tab);
        vCity = (TextView) view.findViewById(R.id.city);

        // Relies on ConfigManager.getCurCity returning a non-null city, since nameCn is read
        // directly.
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
     * Null arrays and entries that are not JSON objects are skipped, so zero tabs is possible.
     */
    private void initCategoryInfo() {
        mTitleList = new ArrayList<>();
        JSONArray jsonArray = NormalManager.instance().getCategoryInfo();
        if(jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    TitleInfo info = new TitleInfo(jsonObject);
                    mTitleList.add(info);
                }
            }
        }
        int iSize = mTitleList.size();
        mFargmentList = new ArrayList<>(iSize);
        // The offscreen limit equals the tab count, so the ViewPager keeps every category page
        // alive.
        vContentPager.setOffscreenPageLimit(iSize);
        // This fragment's child manager holds the pages, not the activity's fragment manager.
        mContentLoader = new ContentLoader(getChildFragmentManager());
        vContentPager.setAdapter(mContentLoader);
        // Called after the adapter is set and the titles are filled, since the tab layout receives
        // both.
        initSlidingTab();
    }

    private void initSlidingTab() {
        //设置标签自定义布局
        vSlidingTabLayout.setTabCustomViewIconWithTitle(R.layout.view_tab_title,
                R.id.sliding_icon, R.id.sliding_title);
        vSlidingTabLayout.setTabTitleColorSelector(R.color.black0, R.color.black0);

        vSlidingTabLayout.setTitleInfo(mTitleList);

        vSlidingTabLayout.setViewPager(vContentPager);
        vSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CityInfo event) {
        vCity.setText(event.nameCn);
    }

    class ContentLoader extends FragmentPagerAdapter {

        public ContentLoader(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Page count equals the number of category titles.
            return mTitleList.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = switchFragment(position);
            return fragment;
        }

        /**
         * Each new page carries its category id under "type", which FindListFragment.onCreate
         * reads into mTid.
         */
        private Fragment switchFragment(int position) {

            Fragment fragment = FindListFragment.newInstance();

            Bundle bundle = new Bundle();
            String tid = mTitleList.get(position).id;
            bundle.putString("type", tid);
            fragment.setArguments(bundle);

            mFargmentList.add((FindListFragment) fragment);
            return fragment;
        }
    }
}
