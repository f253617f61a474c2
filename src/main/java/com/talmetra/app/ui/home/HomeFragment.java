/*
 * Runs a tabbed home screen whose pages are child fragments held in pageList and shown in a view
 * pager linked to a tab segment. onCreateView binds the views, registers with EventBus and builds
 * the page list and tabs at once, then posts the adapter setup to the main looper. Other screens
 * drive this one through sticky EventBus messages keyed by string. These messages switch tabs,
 * reveal the feed after loading, and slide the top bar or the go-to-top button in or out. Tab
 * clicks and finished swipes both call the new page's checkIsTop, and opening the tree page may
 * first show a consent dialog whose answer is kept in shared preferences.
 */
package com.talmetra.app.ui.home;

import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.common.SearchFragment;
import com.talmetra.app.ui.components.dialog.TreeAlertDialog;
import com.talmetra.app.ui.home.feed.FeedFragment;
import com.talmetra.app.ui.home.tree.TreeFragment;
import com.talmetra.app.utils.CommonUtil;
import com.talmetra.app.utils.SPStorageUtils;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIPagerAdapter;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.tab.QMUIBasicTabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends BaseFragment {

    private static final String TAG = HomeFragment.class.getSimpleName();
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    @BindView(R.id.contentViewPager)
    QMUIViewPager mContentViewPager;
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.feedLoading)
    ImageView feedLoading;
    @BindView(R.id.loading_view)
    FrameLayout loadingView;
    @BindView(R.id.refresh_btn)
    QMUIRoundButton refreshBtn;
    @BindView(R.id.top_header)
    LinearLayout topHeader;
    @BindView(R.id.root_view)
    LinearLayout rootView;
    @BindView(R.id.go_top_btn)
    ImageView goTopBtn;

    /**
     * Set to the most recently created instance in onCreateView; nothing in this class resets it.
     */
    public static HomeFragment homeFragment = null;

    private final int TAB_COUNT = 2;
    /**
     * Ordered pages: a page's index here is also its tab index and its pager position.
     * initFragments fills it, and the adapter, the tab click listener, the swipe listener and
     * go2Top all read it by index.
     */
    private List<BaseFragment> pageList = new ArrayList<>();
    private int mCurrentItemCount = 2;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_layout, null);
        ButterKnife.bind(this, root);
        // Paired with the unregister in onDestroy. Because onEvent is sticky, any stored sticky
        // EventBusMsg is delivered during this call, so onEvent can run before initPagers has set
        // an adapter.
        EventBus.getDefault().register(this);
        // Must run before initPagers, because it fills pageList, which the adapter counts.
        initTabs();
        // A zero delay still defers pager setup until the current main-thread work, including this
        // onCreateView, has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initPagers();
            }
        }, 0);
        homeFragment = this;
        return root;
    }

    /**
     * sticky = true delivers the last posted message on registration as well as new ones. With the
     * default thread mode the handler runs on the poster's thread, so every view change is wrapped
     * in runOnUiThread.
     */
    @Subscribe(sticky = true)
    public void onEvent(final EventBusMsg msg) {
        // Also reached when reloadFeed posts this key, so the refresh button always lands on the
        // first tab.
        if (msg.getKey().equals("ebus_refresh_feed")) {
            Log.e("HomeFragment", "onEvent: 222222222222222222");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTabSegment.selectTab(0);
                }
            });
        }
        // Selects tab 4, which is the tree page when initFragments added it, and forwards the same
        // payload under a new sticky key.
        if (msg.getKey().equals("ebus_refresh_tree")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTabSegment.selectTab(4);
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_tree_type", msg.getMsg()));
                }
            });
        }
        // The payload is a String. "1" hides the loading overlay; any other value keeps the
        // overlay and shows the refresh button. The pager becomes visible in both cases.
        if (msg.getKey().equals("ebus_show_feed")) {
            final String result = (String) msg.getMsg();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mContentViewPager.setVisibility(View.VISIBLE);
                    if ("1".equals(result)) {
                        loadingView.setVisibility(View.GONE);
                    } else {
                        refreshBtn.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // The payload is a Boolean. The visibility checks turn a repeated message into a no-op, so
        // the slide animation only plays on a real change.
        if (msg.getKey().equals("ebus_show_header")) {
            final Boolean isShow = (Boolean) msg.getMsg();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShow) {
                        if (topbar.getVisibility() == View.GONE) {
                            showTopbar();
                        }
                    } else {
                        if (topbar.getVisibility() == View.VISIBLE) {
                            hideTopbar();
                        }
                    }
                }
            });
        }
        // Copies the Boolean payload straight onto the go-to-top button's visibility.
        if (msg.getKey().equals("ebus_show_go2top")) {
            final Boolean isShow = (Boolean) msg.getMsg();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShow) {
                        goTopBtn.setVisibility(View.VISIBLE);
                    } else {
                        goTopBtn.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Slides the bar from one full own height above (-1) down to its place over 300 ms, then
     * pushes rootView down 56 dp so content starts below the bar. The cast requires rootView to
     * sit inside a FrameLayout.
     */
    private void showTopbar() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0
        );
        animation.setDuration(300);
        topbar.startAnimation(animation);
        topbar.setVisibility(View.VISIBLE);
        ((FrameLayout.LayoutParams) rootView.getLayoutParams()).topMargin = QMUIDisplayHelper.dpToPx(56);
    }

    /**
     * Reverse of showTopbar: it slides from 0 to -1 of its own height, hides the bar and drops
     * rootView's top margin to 0 so content moves up into the freed space.
     */
    private void hideTopbar() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1
        );
        animation.setDuration(300);
        topbar.startAnimation(animation);
        topbar.setVisibility(View.GONE);
        ((FrameLayout.LayoutParams) rootView.getLayoutParams()).topMargin = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarColor(getActivity());
    }

    /**
     * Balances the register in onCreateView; without it EventBus would keep this fragment
     * referenced and keep delivering to it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds pages in tab order. The first four are FeedFragments differing only by title, name
     * and index. A fifth, the TreeFragment, is added only when the timezone offset string is not
     * "+08:00", so the list holds four or five pages. The list is cleared first so a repeat call
     * cannot append duplicates.
     */
    private void initFragments() {
        pageList.clear();
        add2Pager(new FeedFragment(), getResources().getString(R.string.action_tab_1), "fragment_feed", 0);
        add2Pager(new FeedFragment(), getResources().getString(R.string.action_tab_2), "fragment_jh", 1);
        add2Pager(new FeedFragment(), getResources().getString(R.string.action_tab_3), "fragment_zef", 2);
        add2Pager(new FeedFragment(), getResources().getString(R.string.action_tab_4), "fragment_sd", 3);
        String ipCountry = (String) SPStorageUtils.get(getContext(), "storage_ip_country", "");
        if (!"+08:00".equals(CommonUtil.getCurrentTimezoneOffset())) {
            add2Pager(new TreeFragment(), getResources().getString(R.string.action_tab_5), "fragment_tree", 4);
        }
    }

    /**
     * Links a page back to this host and stores its title, name and index. The title becomes the
     * tab text and is how the tree page is recognised. Callers pass the index at which the page
     * lands in pageList.
     */
    private void add2Pager(BaseFragment baseFragment, String title, String name, int homeTabIndex) {
        baseFragment.pfragment = this;
        baseFragment.title = title;
        baseFragment.name = name;
        baseFragment.homeTabIndex = homeTabIndex;
        pageList.add(baseFragment);
    }

    /**
     * Styles the tab segment, then adds one tab per page in list order.
     */
    private void initTabs() {
        topbar.setBottomDividerAlpha(0);
        initFragments();

        int normalColor = getResources().getColor(R.color.app_tab_normal);
        int selectColor = getResources().getColor(R.color.app_tab_select);

        QMUITabBuilder builder = mTabSegment.tabBuilder();
        builder.setNormalColor(normalColor).setSelectColor(selectColor);
        builder.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setTypeface(Typeface.DEFAULT_BOLD, Typeface.DEFAULT_BOLD);

        // Selected text is 18 sp with four pages and 16 sp once there are more than four (five
        // with the tree page); unselected text stays 14 sp.
        int dp14_16 = QMUIDisplayHelper.sp2px(getContext(), 18);
        if (pageList.size() > 4) {
            dp14_16 = QMUIDisplayHelper.sp2px(getContext(), 16);
        }
        builder.setSelectedIconScale(1)
                .setTextSize(QMUIDisplayHelper.sp2px(getContext(), 14), dp14_16);
        int height = QMUIDisplayHelper.dp2px(getContext(), 2);
        int space = QMUIDisplayHelper.dp2px(getContext(), 0);
        // Fixed mode shares the width among the tabs. space is 0, so the scroll-mode spacing and
        // the side padding add nothing.
        mTabSegment.setMode(QMUITabSegment.MODE_FIXED);
        QMUITabIndicator indicator = new QMUITabIndicator(height, false, true);
        mTabSegment.setIndicator(indicator);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setPadding(space, 0, space, 0);
        mTabSegment.setBottomDividerAlpha(0);
        for (int i = 0; i < pageList.size(); i++) {
            mTabSegment.addTab(builder.setText(pageList.get(i).title).build(getContext()));
        }
        mTabSegment.selectTab(0);
        // The tree page is found by comparing titles against action_tab_5 rather than by index,
        // because its index exists only in some time zones.
        mTabSegment.setOnTabClickListener(new QMUIBasicTabSegment.OnTabClickListener() {
            @Override
            public boolean onTabClick(com.qmuiteam.qmui.widget.tab.QMUITabView tabView, int index) {
                if (getResources().getString(R.string.action_tab_5).equals(pageList.get(index).title)) {
                    checkIsAccept();
                }
                pageList.get(index).checkIsTop();
                return false;
            }
        });

    }

    /**
     * The dialog appears only while "storage_tree_alert" is empty. Confirming stores "1", so later
     * visits skip it. Cancelling returns to tab 0 and stores nothing, so the dialog shows again
     * next time. Outside touches are ignored, so one button must be pressed.
     */
    private void checkIsAccept() {
        String treeAlert = (String) SPStorageUtils.get(getContext(), "storage_tree_alert", "");
        if (StringUtils.isEmpty(treeAlert)) {
            final TreeAlertDialog dialog = new TreeAlertDialog(getContext());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancel(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    mTabSegment.selectTab(0);
                }
            });
            dialog.setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    SPStorageUtils.put(getContext(), "storage_tree_alert", "1");
                }
            });
            dialog.show();
        }
    }

    private void initPagers() {
        // Batches fragment adds, attaches and detaches into one transaction per pager update.
        // populate and destroy open mCurrentTransaction lazily, and finishUpdate commits it and
        // clears it. hydrate returns the prebuilt page from pageList, so each position always maps
        // to the same instance.
        QMUIPagerAdapter adapter = new QMUIPagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                // A fragment matches only after it has created its view, which happens when
                // finishUpdate commits.
                return view == ((Fragment) o).getView();
            }

            @Override
            public int getCount() {
                return pageList.size();
            }

            @Override
            protected Object hydrate(ViewGroup container, int position) {
                return pageList.get(position);
            }

            @Override
            protected void populate(ViewGroup container, Object item, int position) {
                // The tag joins the pager id and the position; id 7 and position 2 give
                // "QDFitSystemWindowViewPagerFragment:7:2". If the child manager already has that
                // tag, as after destroy detached it, the fragment is reattached instead of added
                // twice.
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
                // Pages other than the primary one start with their menu hidden; setPrimaryItem
                // turns it on for the chosen page.
                if (fragment != mCurrentPrimaryItem) {
                    fragment.setMenuVisibility(false);
                }
            }

            @Override
            protected void destroy(ViewGroup container, int position, Object item) {
                if (mCurrentTransaction == null) {
                    mCurrentTransaction = getChildFragmentManager().beginTransaction();
                }
                // Detach keeps the fragment in the manager under its tag, so populate can find it
                // and reattach it later.
                mCurrentTransaction.detach((Fragment) item);
            }


            private FragmentTransaction mCurrentTransaction = null;
            private Fragment mCurrentPrimaryItem = null;

            @Override
            public void startUpdate(ViewGroup container) {
                // Pages are added into the container by its id, so a pager without an id cannot
                // host them.
                if (container.getId() == View.NO_ID) {
                    throw new IllegalStateException("ViewPager with adapter " + this
                            + " requires a view id");
                }
            }

            @Override
            public void finishUpdate(ViewGroup container) {
                if (mCurrentTransaction != null) {
                    // The synchronous commit gives pages their views before the pager calls
                    // isViewFromObject, and it does not throw after state has been saved.
                    mCurrentTransaction.commitNowAllowingStateLoss();
                    mCurrentTransaction = null;
                }
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // Moves the menu visibility and the user-visible hint from the old primary page to
                // the new one. Reporting the same page again changes nothing.
                Fragment fragment = (Fragment) object;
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


            private String makeFragmentName(int viewId, long id) {
                return "QDFitSystemWindowViewPagerFragment:" + viewId + ":" + id;
            }
        };
        mContentViewPager.setAdapter(adapter);
        mContentViewPager.setSwipeable(true);
        mContentViewPager.setEnableLoop(false);
        mContentViewPager.setCurrentItem(0, false);
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        // onPageScrolled keeps the latest left-hand position. State 1 (dragging) records the start
        // page, and state 0 (idle) compares against it. For example, dragging from page 3 to page
        // 4 gives oldPositon 3 and a settled position of 4. Page 4 then runs checkIsTop and, if it
        // is the tree page, the consent check.
        mContentViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private int oldPositon;
            private int position;

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                this.position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == 1) {
                    oldPositon = position;
                }

                if (state == 0) {
                    if (position != oldPositon) {
                        pageList.get(position).checkIsTop();
                        if (getResources().getString(R.string.action_tab_5).equals(pageList.get(position).title)) {
                            checkIsAccept();
                        }
                    }
                }
            }
        });
    }

    /**
     * The message is sticky so the search page receives the type and placeholder even if it
     * registers after this post.
     */
    @OnClick(R.id.search_btn)
    public void go2Search() {
        SearchFragment searchFragment = new SearchFragment();
        startFragment(searchFragment);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", 1);
        jsonObject.put("placeholder", getString(R.string.serach_placeholder));
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_search_data", jsonObject));
    }

    /**
     * Posts a sticky "ebus_refresh_feed" with no payload; this fragment's own onEvent receives it
     * and selects tab 0.
     */
    @OnClick(R.id.refresh_btn)
    public void reloadFeed() {
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_feed", null));
    }

    /**
     * Returns the bound tab segment, which is null after the binding is cleared.
     */
    public QMUITabSegment getTab() {
        return mTabSegment;
    }

    @Override
    @OnClick(R.id.go_top_btn)
    public void go2Top() {
        // Relies on the selected tab index equalling the page's position in pageList.
        int position = mTabSegment.getSelectedIndex();
        pageList.get(position).go2Top();
    }
}
