/*
 * Hosts a ViewPager of ResearchListFragment pages under a sliding tab strip, one page per research
 * category. A fixed leading tab with id "0" comes first. Categories come from
 * NormalManager.getResearchCategoryInfo and become TitleInfo entries. The pager adapter builds
 * each page's fragment with its category id under the "type" argument. initCategoryInfo uses the
 * pager and tab views, so findViews must have run before it.
 */
package com.talmetra.app.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.widget.sliding.FragmentPagerAdapter;
import com.talmetra.app.widget.sliding.SlidingTabLayout;
import com.talmetra.app.widget.sliding.TitleInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResearchMainActivity extends BaseFragmentActivity {

	private ImageView vBack=null;
	private ViewPager vContentPager=null;
	private SlidingTabLayout vSlidingTabLayout=null;
	/**
	 * Collects every fragment the pager adapter creates, in creation order.
	 */
	private List<ResearchListFragment> mFragmentList;
	private List<TitleInfo> mTitleList;

	public ResearchMainActivity(){
		super(R.layout.activity_research,false,false);
	}

	@Override
	protected void init() {
		initCategoryInfo();
	}

	@Override
	protected void findViews() {
		vBack= (ImageView)findViewById(R.id.back);

		vContentPager= (ViewPager)findViewById(R.id.research_viewpager_content);
		vSlidingTabLayout=(SlidingTabLayout)findViewById(R.id.research_slidingtablayout_tab);
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initCategoryInfo() {
		mTitleList= new ArrayList<>();
		JSONArray jsonArray= NormalManager.instance().getResearchCategoryInfo();
		TitleInfo infoAll=new TitleInfo();
		infoAll.title="全部";
		infoAll.id="0";
		// The fixed tab is inserted at index 0 ahead of all server categories, so the list is
		// never empty even when the server data is null.
		mTitleList.add(0,infoAll);
		if (jsonArray!=null){
			for (int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject=jsonArray.optJSONObject(i);
				// Entries that are not JSON objects are skipped, so tab positions count only valid
				// categories.
				if (jsonObject!=null){
					TitleInfo info=new TitleInfo(jsonObject);
					mTitleList.add(info);
				}
			}
		}
		int iSize= mTitleList.size();
		mFragmentList= new ArrayList<>(iSize);
		// Keeps every page alive once created, so switching tabs does not destroy a list and force
		// it to reload.
		vContentPager.setOffscreenPageLimit(iSize);
		ContentLoader mContentLoader= new ContentLoader(getFragmentManager());
		vContentPager.setAdapter(mContentLoader);
		initSlidingTab();
	}

	private void initSlidingTab() {
		vSlidingTabLayout.setTabCustomViewIconWithTitle(R.layout.view_tab_title, R.id.sliding_icon,R.id.sliding_title);
		vSlidingTabLayout.setTabTitleColorSelector(R.color.gray1,R.color
				.main_red);
		vSlidingTabLayout.setTitleInfo(mTitleList);
		// Titles must be set before the pager is attached, because the strip builds its tabs from
		// mTitleList.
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
			Fragment fragment= switchFragment(position);
			return fragment;
		}

		/**
		 * Every call creates a new fragment and appends it to mFragmentList.
		 */
		private Fragment switchFragment(int position) {
			Fragment fragment;
			fragment=ResearchListFragment.newInstance();
			Bundle bundle=new Bundle();
			String tid=mTitleList.get(position).id;
			// "type" is the key ResearchListFragment reads in onCreate to load by category instead
			// of by id.
			bundle.putString("type",tid);
			fragment.setArguments(bundle);
			mFragmentList.add((ResearchListFragment)fragment);
			return fragment;
		}
	}

}
