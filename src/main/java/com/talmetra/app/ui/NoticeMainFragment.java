/*
 * Hosts the notice tabs: one tab and one list page per category from NormalManager's city category
 * data, plus the current city label and a publish menu. The pager adapter creates a
 * HoleListFragment or NoticeListFragment for each position and records it in mFragmentList, which
 * onActivityResult walks to refresh the pages after a successful publish. The fragment registers
 * with the default EventBus in onCreate and unregisters in onDestroy. A posted CityInfo updates
 * the city label, and a posted String switches to the tab with that id. mTitleList is built during
 * onCreateView and then read by the adapter, the publish menu and the tab-switch event.
 */
package com.talmetra.app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.module.User;
import com.talmetra.app.widget.PublicDialog;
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

public class NoticeMainFragment extends BaseFragment {

    private ViewPager vContentPager;
    private SlidingTabLayout vSlidingTabLayout;
    /**
     * Category data in pager order: entry i is page i of vContentPager and tab i of the sliding
     * layout.
     */
    private List<TitleInfo> mTitleList;
    private TextView vCity;
    /**
     * Pages in the order the adapter created them; read by onActivityResult to refresh them after
     * publishing.
     */
    private List<BaseFragment> mFragmentList;

    /**
     * Request code for every publish screen opened from the menu; onActivityResult matches on it.
     */
    private final int REQUEST_PUBLISH = 0;

    public NoticeMainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; while registered, EventBus delivers posted
        // CityInfo and String events to the two onMessageEvent methods.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_main, container, false);

        vContentPager = (ViewPager) view.findViewById(R.id.city_viewpager_content);
        vSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.city_slidingtablayout_tab);

        //发布
        ImageView vPublish = (ImageView) view.findViewById(R.id.publish);
        vPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no user stored in ConfigManager the tap opens LoginBeforeActivity; the
                // publish menu opens only when a user is present.
                User user = ConfigManager.getUser();
                if (user == null) {
                    startActivity(LoginBeforeActivity.class);
                } else {
                    showPublishSelect();
                }
            }
        });

        //城市
        vCity = (TextView) view.findViewById(R.id.city);
        // Sets the starting label; later city changes arrive through the CityInfo event.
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

    //初始化分类信息
    private void initCategoryInfo() {
        mTitleList = new ArrayList<>();

        JSONArray jsonArray = NormalManager.instance().getCityCategoryInfo();
        // A missing array leaves zero tabs, and entries that are not JSON objects are skipped, so
        // tab positions count only the valid entries.
        if (jsonArray != null) {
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

        // Keeps as many off-screen pages as there are tabs, so with 5 tabs no created page is torn
        // down while switching; ViewPager raises a limit below 1 to its default of 1.
        vContentPager.setOffscreenPageLimit(iSize);
        // The pages are managed by the hosting activity's FragmentManager rather than a child
        // manager of this fragment.
        ContentLoader mContentLoader = new ContentLoader(getActivity().getFragmentManager());
        vContentPager.setAdapter(mContentLoader);
        initSlidingTab();
    }

    // 初始化Tab标题
    private void initSlidingTab() {
        vSlidingTabLayout.setTabCustomViewIconWithTitle(R.layout.view_tab_title, R.id.sliding_icon, R.id.sliding_title,
                true);

        // 设置tab的标题颜色
        vSlidingTabLayout.setTabTitleColorSelector(R.color.gray1, R.color.main_red);

        // 设置标题信息
        vSlidingTabLayout.setTitleInfo(mTitleList, false);

        // viewPager绑定slidingTabLayout
        vSlidingTabLayout.setViewPager(vContentPager);
    }

    //显示发布选择页面
    private void showPublishSelect() {
        // With no categories there is nothing to offer, so the menu is not shown.
        if (mTitleList == null || mTitleList.size() == 0) return;

        //基类
        LinearLayout view = new LinearLayout(getActivity());
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        view.setOrientation(LinearLayout.VERTICAL);
        // Dividers are drawn only between rows, not above the first or below the last.
        view.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        view.setDividerDrawable(getResources().getDrawable(R.drawable.line_color));
        view.setDividerPadding(2);
        int viewPadding = SystemUtil.dip2px(getActivity(), 16);
        view.setPadding(viewPadding, 0, viewPadding, 0);

        //文本控件参数
        int sizeText = SystemUtil.dip2px(getActivity(), 80);
        LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(sizeText, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = SystemUtil.dip2px(getActivity(), 12);

        //图片控件参数
        int size = SystemUtil.dip2px(getActivity(), 20);
        LinearLayout.LayoutParams lpImg = new LinearLayout.LayoutParams(size, size);

        // The dialog wraps the container before any rows exist; the loop below fills the same
        // view, and the dialog is shown only after it.
        final PublicDialog dialog = new PublicDialog(getActivity(), null, view, null, null);
        for (int i = 0; i < mTitleList.size(); i++) {
            final TitleInfo info = mTitleList.get(i);
            if (info == null) continue;

            //只需要父View即可，点击事件只添加在父控件即可
            LinearLayout item = new LinearLayout(getActivity());
            item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            item.setOrientation(LinearLayout.HORIZONTAL);
            item.setGravity(Gravity.CENTER);

            ImageView iv = new ImageView(getActivity());
            iv.setLayoutParams(lpImg);
            // Each row's icon is loaded from the category's imgUrl; the title text is added after
            // the click listener is set.
            ImageLoader.instance().displayImage(iv, info.imgUrl);
            item.addView(iv);

            // tab标题
            TextView tv = new TextView(getActivity());
            tv.setGravity(Gravity.LEFT);
            tv.setPadding(padding, padding, 0, padding);
            tv.setLayoutParams(lpText);
            tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray1));
            tv.setText(info.title);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    Intent intent = new Intent();
                    String id = info.id;

                    // Routing by id: an empty id opens the generic publish screen. The house,
                    // second and recruit ids open NoticePublishActivity with id, publishTip, title
                    // and tags. The hole id opens HolePublishActivity with no extras, and any
                    // other id opens the generic screen with the id and the title passed as "tip".
                    if (StringUtil.isEmpty(id)) {
                        //其他
                        intent.setClass(getActivity(), NoticeOtherPublishActivity.class);
                    } else if (id.equals(ConfigManager.NOTICE_HOUSE) || id.equals(ConfigManager.NOTICE_SECOND) || id
                            .equals(ConfigManager.NOTICE_RECRUIT)) {
                        intent.putExtra("id", id);
                        intent.putExtra("tip", info.publishTip);
                        intent.putExtra("type", info.title);
                        if (info.tags != null) {
                            intent.putExtra("info", info.tags.toString());
                        }
                        intent.setClass(getActivity(), NoticePublishActivity.class);
                    } else if (id.equals(ConfigManager.NOTICE_HOLE)) {
                        intent.setClass(getActivity(), HolePublishActivity.class);
                    } else {
                        intent.putExtra("id", id);
                        intent.putExtra("tip", info.title);
                        intent.setClass(getActivity(), NoticeOtherPublishActivity.class);
                    }
                    // Started for a result from this fragment, so a RESULT_OK return reaches
                    // onActivityResult with REQUEST_PUBLISH.
                    startActivityForResult(intent, REQUEST_PUBLISH);
                }
            });
            item.addView(tv);

            //将当前选项控件加入到主视图
            view.addView(item);
        }

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return refreshes the pages; any other result leaves the lists as they
        // are.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PUBLISH:
                    if (mFragmentList != null) {
                        // Each recorded page is refreshed, not only the one on screen.
                        for (int i = 0; i < mFragmentList.size(); i++) {
                            BaseFragment fragment = mFragmentList.get(i);
                            // Pages that are not NoticeListFragment are handled as
                            // HoleListFragment, the only other type switchFragment creates.
                            if (fragment instanceof NoticeListFragment) {
                                NoticeListFragment newFragment = (NoticeListFragment) fragment;
                                newFragment.refreshData();
                            } else {
                                HoleListFragment newFragment = (HoleListFragment) fragment;
                                if (newFragment != null) {
                                    newFragment.refreshData();
                                }
                            }
                        }
                    }

                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //内容适配
    class ContentLoader extends FragmentPagerAdapter {

        ContentLoader(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows mTitleList, which is filled before the adapter is set.
            return mTitleList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return switchFragment(position);
        }

        /**
         * @description：切换fragment
         */
        private Fragment switchFragment(int position) {
            // Each page's arguments: "tip" from listTip, "type" the category id, and "info" the
            // tags as a JSON string, present only when tags exist.
            Bundle bundle = new Bundle();
            TitleInfo info = mTitleList.get(position);
            String tid = info.id;
            bundle.putString("tip", info.listTip);
            bundle.putString("type", tid);
            JSONArray tags = info.tags;
            if (tags != null) {
                bundle.putString("info", tags.toString());
            }
            BaseFragment fragment;
            // This one category id gets a HoleListFragment; every other id gets a
            // NoticeListFragment.
            if (tid.equals("1000091")) {
                fragment = HoleListFragment.newInstance();
            } else {
                fragment = NoticeListFragment.newInstance();
            }
            fragment.setArguments(bundle);
            // Recorded so onActivityResult can reach the page later.
            mFragmentList.add(fragment);
            return fragment;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends event delivery to this fragment, matching the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CityInfo event) {
        // Keeps the label in step when the current city changes elsewhere. Events without a city
        // name are ignored, so the label is never blanked.
        if (event == null || StringUtil.isEmpty(event.nameCn)) {
            return;
        }
        vCity.setText(event.nameCn);
    }

    /**
     * Any String posted on the default EventBus reaches this method on the main thread. It selects
     * the first tab whose id equals the string, so posting a category id switches the pager to
     * that page. Empty or unknown ids leave the current page unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String id) {
        if (StringUtil.isEmpty(id)) return;

        for (int i = 0; i < mTitleList.size(); i++) {
            TitleInfo info = mTitleList.get(i);
            if (info == null) continue;

            if (id.equals(info.id)) {
                vContentPager.setCurrentItem(i);
                break;
            }
        }
    }

}
