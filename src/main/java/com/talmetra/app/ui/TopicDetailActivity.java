/*
 * Shows a topic's detail screen: a header image above a ViewPager whose two pages, an intro page
 * (UrlFragment) and an article list (ResearchListFragment), are switched by a sliding tab strip.
 * init must fill mTitleList before the adapter and tab strip are set up, because both read their
 * page count and titles from it. init also reads the author id from the launching Intent; the
 * article list page gets that id in its arguments. setTopicInfo fills the header and intro page,
 * stores the share JSON and downloads the share image to a local file. The share button passes
 * both the share JSON and that file's path to the share dialog.
 */
package com.talmetra.app.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.ImageUrlUtil;
import com.talmetra.app.utils.ShareUtil;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.sliding.FragmentPagerAdapter;
import com.talmetra.app.widget.sliding.SlidingTabLayout;
import com.talmetra.app.widget.sliding.TitleInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 专栏详情
 */
public class TopicDetailActivity extends BaseActivity {

    private ImageView vBack;
    private ImageView vShare;
    
    private ImageView vTopImg;// 专栏图片
    
    private List<TitleInfo> mTitleList;
    private ViewPager vContentPager;
    private SlidingTabLayout vSlidingTabLayout;
    /**
     * Builds the two pages; building any page other than index 1 also stores the intro fragment in
     * mUrlFragment, which setTopicInfo depends on.
     */
    private ContentLoader mContentLoader;
    // 作者id
    private String mAuthorID;
    // 专栏介绍
    private UrlFragment mUrlFragment;
    // 分享数据
    private JSONObject mShareJson;
    // 文件图片路径
    private String mPath;
    
    public TopicDetailActivity() {
        super(R.layout.activity_topic_detail, false, false);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findViewById(R.id.back);
        vShare = (ImageView) findViewById(R.id.ic_share);
        
        vTopImg = (ImageView) findViewById(R.id.top_img);
        vContentPager = (ViewPager) findViewById(R.id.viewpager_content);
        vSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.topic_sliding_tab);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        vShare.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // mShareJson is set only by setTopicInfo, so sharing is refused until topic data
                // has arrived; mPath is still null if the image download has not finished or has
                // failed.
                if (mShareJson == null) {
                    UIUtil.showShortMessage("缺少数据，暂时不能分享哦");
                    return;
                }
                ShareUtil shareUtil = new ShareUtil(TopicDetailActivity.this);
                String shareUrl = mShareJson.optString("url");
                // The dialog gets both the remote image (210-size variant) and the local
                // downloaded copy in mPath.
                String imgUrl = ImageUrlUtil.get210Url(mShareJson.optString("image"));
                String title = mShareJson.optString("title");
                String desc = mShareJson.optString("desc");
                shareUtil.showShareDialog(TopicDetailActivity.this, title, desc, shareUrl,
                        mPath, imgUrl);
            }
        });
    }

    @Override
    protected void init() {

        mTitleList = new ArrayList<TitleInfo>();
        TitleInfo info01 = new TitleInfo("专栏介绍");
        TitleInfo info02 = new TitleInfo("全部文章");

        mTitleList.add(info01);
        mTitleList.add(info02);

        // With two titles the limit is 2, so neither page is torn down while the user swipes
        // between them.
        int iSize = mTitleList.size();
        vContentPager.setOffscreenPageLimit(iSize);
        mContentLoader = new ContentLoader(getFragmentManager());
        vContentPager.setAdapter(mContentLoader);

        initSlidingTab();
        
        // The author id goes to the article list through its arguments bundle in switchFragment,
        // and it also names the downloaded share image file.
        mAuthorID = getIntent().getStringExtra("id");
        // Opens on the article list (index 1) rather than the intro page.
        vContentPager.setCurrentItem(1);
    }

    private void initSlidingTab() {
        vSlidingTabLayout.setTabCustomViewIconWithTitle(R.layout.view_tab_title, R.id.sliding_icon,
                R.id.sliding_title, true);
        vSlidingTabLayout.setTabTitleColorSelector(R.color.gray1, R.color.main_red);
        vSlidingTabLayout.setTitleInfo(mTitleList);
        vSlidingTabLayout.setViewPager(vContentPager);
        vSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    
    
    /**
     * Does nothing unless both the topic JSON and the intro fragment exist; the header image comes
     * from image_top, and the share JSON replaces any earlier value even when null.
     */
    public void setTopicInfo(JSONObject jo, JSONObject joShare){
        if(jo != null && mUrlFragment != null){
            String imgUrl = jo.optString("image_top");
            ImageLoader.instance().displayImage(vTopImg, imgUrl);
            mUrlFragment.setData(jo);
            mShareJson = joShare;
            if (mShareJson != null) {
                String imageUrl = mShareJson.optString("image");
                // The file name comes from the author id: id 42 gives topic_42.lcjpg under
                // IMG_PATH. On success the path is kept for the share dialog; on error mPath keeps
                // its previous value.
                NormalManager.instance().downLoadFile(imageUrl, ConfigManager.IMG_PATH, "topic_" + mAuthorID + ".lcjpg", new ContentListener<String>() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        mPath = result;
                    }

                    @Override
                    public void onError(String msg) {
                        
                    }
                });
            }
        }
    }

    class ContentLoader extends FragmentPagerAdapter {

        public ContentLoader(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTitleList.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = switchFragment(position);
            return fragment;
        }

        private Fragment switchFragment(int position) {
            Fragment fragment;
            // Only index 1 is the article list; every other index creates a new UrlFragment and
            // overwrites mUrlFragment with it.
            if (position == 1) {
                fragment = ResearchListFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("id", mAuthorID);
                fragment.setArguments(bundle);
            } else {
                mUrlFragment = UrlFragment.newInstance();
                fragment = mUrlFragment;
            }
            return fragment;
        }
    }
}
