/*
 * Hosts a tabbed pager of FindListFragment pages, one tab per category object returned by
 * NormalManager.getCategoryInfo. The header shows a fixed prefix and the current city's nameCn.
 * initCategoryInfo builds mTitleList first, then creates the ContentLoader adapter on the
 * activity's fragment manager. After that, initSlidingTab binds the tab layout to the titles and
 * the pager. Each page receives its category id as the "type" argument, which the fragment uses to
 * filter its list.
 */
package com.talmetra.app.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class FindListActivity extends BaseActivity {

    /**
     * Filled once in initCategoryInfo; its size is the tab count and the pager's page count.
     */
    private List<TitleInfo> mTitleList;
    /**
     * Gains an entry each time ContentLoader creates a page.
     */
    private List<FindListFragment> mFragmentList;
    private ViewPager vContentPager;
    private ContentLoader mContentLoader;
    private SlidingTabLayout vSlidingTabLayout;
    private ImageView vBack;
    private TextView vTitle;

    public FindListActivity() {
        super(R.layout.activity_find_list, false, false);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findView(R.id.back);
        vTitle = (TextView) findView(R.id.title);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void init() {
        vContentPager = (ViewPager) findViewById(R.id.viewpager_content);
        vSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.find_slidingtablayout_tab);

        // Relies on getCurCity returning a non-null city, since nameCn is read directly.
        CityInfo mCurCity = ConfigManager.getCurCity();
        vTitle.setText("找店 · " + mCurCity.nameCn);

        initCategoryInfo();
    }

    /**
     * A null category array, or entries that are not JSON objects, are skipped, so the tab count
     * can be zero or lower than the array length.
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
        mFragmentList = new ArrayList<>(iSize);
        // Setting the offscreen limit to the tab count lets the ViewPager keep every page alive
        // instead of destroying pages far from the current one.
        vContentPager.setOffscreenPageLimit(iSize);
        // The activity's own fragment manager holds the pages here.
        mContentLoader = new ContentLoader(getFragmentManager());
        vContentPager.setAdapter(mContentLoader);
        // Runs last because it hands both the filled mTitleList and the pager, which already has
        // its adapter, to the tab layout.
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

    class ContentLoader extends FragmentPagerAdapter {

        public ContentLoader(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // One page per category title, so the pager and the tabs stay the same length.
            return mTitleList.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = switchFragment(position);
            return fragment;
        }

        /**
         * Creates a fresh FindListFragment on each call and stores the category id under "type";
         * e.g. a tab whose TitleInfo id is "5" yields a page that lists category "5".
         */
        private Fragment switchFragment(int position) {

            Fragment fragment = FindListFragment.newInstance();

            Bundle bundle = new Bundle();
            String tid = mTitleList.get(position).id;
            bundle.putString("type", tid);
            fragment.setArguments(bundle);

            mFragmentList.add((FindListFragment) fragment);
            return fragment;
        }
    }
}
