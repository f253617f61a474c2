/*
 * Shows a top bar, a city button and a scrollable tab strip linked to a view pager of store lists,
 * one page per category. onCreateView binds views and registers for EventBus events. It then
 * builds the page list from cached init data in initTabs and only afterwards sets up the pager
 * that reads that list. Sticky events switch to the first or second tab, forwarding a tree type in
 * the second case, and a city-data event refreshes the city label from storage. The subscription
 * lasts until onDestroy.
 */
package com.talmetra.app.ui.home.find;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.home.find.bean.StoreType;
import com.talmetra.app.ui.third.citySelect.CityPickerFragment;
import com.talmetra.app.ui.third.citySelect.bean.City;
import com.talmetra.app.utils.SPStorageUtils;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIPagerAdapter;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FindStoreFragment extends BaseFragment {
    private static final String TAG = FindStoreFragment.class.getSimpleName();
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    @BindView(R.id.contentViewPager)
    QMUIViewPager mContentViewPager;
    private final int TAB_COUNT = 2;
    @BindView(R.id.btn_choose_location)
    TextView btnChooseLocation;

    /**
     * Filled once by initFragments; it is both the tab source and the pager's page source, so tab
     * and page indices match.
     */
    private List<BaseFragment> pageList = new ArrayList<BaseFragment>();

    private int mCurrentItemCount = TAB_COUNT;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_find_store, null);
        ButterKnife.bind(this, root);
        // This registration is matched by the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        initTopbar();
        initTabs();
        initPagers();
        initCity();
        return root;
    }

    @Subscribe(sticky = true)
    public void onEvent(final EventBusMsg msg) {
        // Both tab-switch branches run on the UI thread; selecting tab 1 is followed by re-posting
        // the event's payload as a sticky tree-type event for the page to read.
        if (msg.getKey().equals("ebus_refresh_feed")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTabSegment.selectTab(0);
                }
            });
        } else if(msg.getKey().equals("ebus_refresh_tree")){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTabSegment.selectTab(1);
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_tree_type", msg.getMsg()));
                }
            });
        }
        // Checked apart from the tab keys, but the keys differ, so each message triggers at most
        // one of the three actions.
        if (msg.getKey().equals("ebus_refresh_city_data")) {
            initCity();
        }
    }

    private void initTopbar() {
        topbar.setTitle("找店");
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    private void initCity() {
        // With no stored city the label keeps its current text.
        City city = SPStorageUtils.getCity(getContext());
        if (city != null) {
            btnChooseLocation.setText(city.getName_cn());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initFragments() {
        // An empty cached string adds no pages and therefore no tabs; if find_category holds three
        // entries, three StoreListFragments are added in that order, each with its tid.
        String data = (String) SPStorageUtils.get(getContext(), "storage_init_data", "");
        if (StringUtils.isNotEmpty(data)) {
            JSONObject jo = JSONObject.parseObject(data);
            List<StoreType> list = JSONArray.parseArray(jo.getString("find_category"), StoreType.class);
            for (StoreType type : list) {
                add2Pager(new StoreListFragment(type.getTid()), type.getName(), type.getList_image());
            }
        }
    }

    private void add2Pager(BaseFragment f, String title, String image) {
        // Parent, title and image are set on the page object so the tab loop can read the title
        // from the same list entry.
        f.pfragment = this;
        f.title = title;
        f.pic = image;
        pageList.add(f);
    }

    private void initTabs() {
        // Pages must exist before the tab loop, which adds one tab per pageList entry.
        initFragments();
        int normalColor = getResources().getColor(R.color.app_tab_normal);
        int selectColor = getResources().getColor(R.color.app_tab_select);
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        builder.setNormalColor(normalColor).setSelectColor(selectColor);
        builder.setGravity(Gravity.CENTER);
        builder.setSelectedIconScale(1.1f).setTextSize(QMUIDisplayHelper.sp2px(getContext(), 13), QMUIDisplayHelper.sp2px(getContext(), 15));

        // 2 dp is passed to the indicator, and 16 dp serves both as the gap between tabs and as
        // the strip's side padding.
        int space = QMUIDisplayHelper.dp2px(getContext(), 2);
        int space2 = QMUIDisplayHelper.dp2px(getContext(), 16);

        mTabSegment.setMode(QMUITabSegment.MODE_SCROLLABLE);
        QMUITabIndicator indicator = new QMUITabIndicator(space, false, true);
        mTabSegment.setIndicator(indicator);
        mTabSegment.setItemSpaceInScrollMode(space2);
        mTabSegment.setPadding(space2, 0, space2, 0);
        mTabSegment.setBottomDividerAlpha(0);

        for (int i = 0; i < pageList.size(); i++) {
            String title = pageList.get(i).title;
            String cover = pageList.get(i).pic;
            mTabSegment.addTab(builder.setText(title).build(getContext()));
        }

        mTabSegment.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
            }

            @Override
            public void onTabUnselected(int index) {

            }

            @Override
            public void onTabReselected(int index) {
            }

            @Override
            public void onDoubleTap(int index) {

            }
        });
        mTabSegment.selectTab(0);
    }

    private void initPagers() {
        // populate stages attach or add operations in one transaction and finishUpdate commits it,
        // while destroy does nothing, so pages are never detached or removed once added.
        QMUIPagerAdapter fragmentAdapter = new QMUIPagerAdapter() {
            private FragmentTransaction mCurrentTransaction;
            private Fragment mCurrentPrimaryItem = null;

            @Override
            public boolean isViewFromObject(View view, Object object) {
                Fragment fragment = (Fragment) object;
                return view == fragment.getView();
            }

            @Override
            public int getCount() {
                return pageList.size();
            }

            @Override
            protected Object hydrate(ViewGroup container, int id) {
                // Returns the page instance itself, so the position indexes pageList directly.
                return pageList.get(id);
            }

            @Override
            protected void populate(ViewGroup container, Object item, int position) {
                // The tag joins container id and position, e.g. container id 7 and position 1 end
                // in ":7:1". A fragment already under that tag is reattached instead of adding the
                // list instance again.
                String name = makeFragmentName(container.getId(), position);
                if (mCurrentTransaction == null) {
                    mCurrentTransaction = getChildFragmentManager().beginTransaction();
                }

                Fragment fragment = getChildFragmentManager().findFragmentByTag(name);
                if (fragment != null) {
                    mCurrentTransaction.attach(fragment);
                } else {
                    fragment = (Fragment) item;
                    mCurrentTransaction.add(container.getId(), fragment, name);
                }
                // Non-primary pages start with their menu hidden; setPrimaryItem later shows it
                // for the current page.
                if (fragment != mCurrentPrimaryItem) {
                    fragment.setMenuVisibility(false);
                }
            }

            @Override
            public void startUpdate(ViewGroup container) {
                // A container id is required because populate uses it both in the tag and as the
                // add target.
                if (container.getId() == View.NO_ID) {
                    throw new IllegalStateException("ViewPager with adapter " + this
                            + " requires a view id");
                }
            }

            @Override
            protected void destroy(ViewGroup container, int position, Object object) {

            }

            @Override
            public void finishUpdate(ViewGroup container) {
                if (mCurrentTransaction != null) {
                    // Commits synchronously so findFragmentByTag sees added pages on the next
                    // populate; allowing state loss keeps a commit after the state is saved from
                    // throwing.
                    mCurrentTransaction.commitNowAllowingStateLoss();
                    mCurrentTransaction = null;
                }
            }

            private String makeFragmentName(int viewId, long id) {
                return "QDFitSystemWindowViewPagerFragment:" + viewId + ":" + id;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                Fragment fragment = (Fragment) object;
                // Acts only when the primary page changes: the previous page loses its menu and
                // user-visible hint, and the new one gains both.
                if (fragment != mCurrentPrimaryItem) {
                    if (mCurrentPrimaryItem != null) {
                        mCurrentPrimaryItem.setMenuVisibility(false);
                        mCurrentPrimaryItem.setUserVisibleHint(false);
                    }
                    if (fragment != null) {
                        fragment.setMenuVisibility(true);
                        fragment.setUserVisibleHint(true);
                    }
                    mCurrentPrimaryItem = fragment;
                }
            }
        };
        mContentViewPager.setAdapter(fragmentAdapter);
        mContentViewPager.setSwipeable(true);
        mContentViewPager.setEnableLoop(false);
        mContentViewPager.setCurrentItem(0, false);
        // The false argument keeps the tabs added in initTabs instead of taking titles from the
        // adapter, which defines none.
        mTabSegment.setupWithViewPager(mContentViewPager, false);
    }

    // 选择城市
    @OnClick(R.id.btn_choose_location)
    public void go2ChooseCity(){
        // Opens the city picker as a new fragment on top of this one.
        startFragment(new CityPickerFragment());
    }

}
