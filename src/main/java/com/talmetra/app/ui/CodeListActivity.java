/*
 * Builds a picker of area codes: a header of frequently used codes, then a list of codes grouped
 * under letter titles, with a side letter bar for jumping. Codes come from string resources, and
 * each entry is split on a space into a name and a code. Header items and list rows share one
 * click listener, which saves the chosen CityInfo through ConfigManager and closes the screen. The
 * flat list holds title rows and code rows together, so the side bar and the adapter tell them
 * apart by isTitle.
 */
package com.talmetra.app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.widget.SideBar;
import com.talmetra.app.widget.SideBar.OnTouchingLetterChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区区号列表界面
 */
public class CodeListActivity extends BaseActivity {
	
	private ListView vList = null; // 列表
	private SideBar vSideBar = null;
	private LinearLayout vHead = null;
	
	/**
	 * Flat, ordered list of title rows and code rows shown by the adapter; it is filled by
	 * getCodeList during init.
	 */
	private List<CityInfo> mCityList = new ArrayList<CityInfo>();

	private ImageView vBack;

	private CityListAdapter mAdapter;
	
	public CodeListActivity() {
		super(R.layout.activity_codelist, false, false); // 定义布局文件
	}

	@Override
	protected void findViews() {
		vBack = findView(R.id.back);
		vList = findView(R.id.list);
		vSideBar = findView(R.id.sidebar);
		
		// The header is inflated here because getCodeList fills its hotcode_layout before the
		// header is attached to the list.
		vHead = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.view_code_head, null);
	}
	
	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		vSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				if(StringUtil.isEmpty(s))
					return;
				for (int i = 0; i < mCityList.size(); i++) {
					CityInfo info = mCityList.get(i);
					// Only title rows are checked, and the "#" test sits inside this branch, so
					// "#" jumps to the top only once a title row is reached and does nothing if
					// the list has no titles.
					if(info != null && info.isTitle) {
						if(s.equals("#")) {
							vList.setSelection(0);
							return;
						}
						if (s.equals(info.name)) {
							// The header view takes list position 0, so the row at mCityList index
							// i is at position i + 1; a title at index 5 is selected with 6.
							vList.setSelection(i + 1);
						}
					}
				}
			}
		});
	}
	
	@Override
	protected void init() {
		// getCodeList must run before the adapter is created so the list already holds every row,
		// and it fills the header's hot codes before the header is added.
		getCodeList();
		vList.addHeaderView(vHead);
		mAdapter = new CityListAdapter(getApplicationContext(), mCityList);
		vList.setAdapter(mAdapter);
	}
	
	private void getCodeList() {
		String[] hotCode = getResources().getStringArray(R.array.code_hot);
		LinearLayout hotCityLayout = (LinearLayout) vHead.findViewById(R.id.hotcode_layout);
		for(String codeStr : hotCode) {
			if(StringUtil.isEmpty(codeStr)) {
				continue;
			}
			// Each entry needs at least one space: the text before it becomes name and the text
			// after it nameCn, so "X Y" gives name X and code Y; an entry with no space throws,
			// and any further tokens are dropped.
			String[] parts = codeStr.split(" ");
			CityInfo info = new CityInfo();
			info.name = parts[0];
			info.nameCn = parts[1];
			View view = createCodeItem(info);
			hotCityLayout.addView(view);
		}
		// resArray and letterArray are read in parallel by index, so both must keep the same order
		// and letterArray must be at least as long; I, O, U and V have no group.
		int[] resArray = {R.array.code_a, R.array.code_b, R.array.code_c, R.array.code_d, R.array.code_e,
				R.array.code_f, R.array.code_g, R.array.code_h, R.array.code_j, R.array.code_k,
				R.array.code_l, R.array.code_m, R.array.code_n,
				R.array.code_p, R.array.code_q, R.array.code_r, R.array.code_s, R.array.code_t,
				R.array.code_w, R.array.code_x, R.array.code_y, R.array.code_z};
		String[] letterArray = {"A", "B", "C", "D", "E", "F", "G", "H", "J", "K",
				"L", "M", "N", "P", "Q", "R", "S", "T",
				"W", "X", "Y", "Z"};
		for(int i = 0; i < resArray.length; i++) {
			getCodeInLetter(letterArray[i], resArray[i]);
		}
	}
	
	/**
	 * The item is tagged with its CityInfo so the shared mItemClickListener can read it back; it
	 * is not added to mCityList.
	 */
	private View createCodeItem(CityInfo info) {
		View view = View.inflate(getApplicationContext(), R.layout.item_codelayout, null);
		TextView vName = (TextView) view.findViewById(R.id.name);
		TextView vNameCn = (TextView) view.findViewById(R.id.code);
		vName.setText(info.name);
		vNameCn.setText(info.nameCn);
		view.setTag(R.id.tag_cityinfo, info);
		view.setOnClickListener(mItemClickListener);
		return view;
	}
	
	/**
	 * Title rows and views without a CityInfo tag are ignored; any other tap ends the screen with
	 * that code.
	 */
	private OnClickListener mItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			CityInfo info = (CityInfo) v.getTag(R.id.tag_cityinfo);
			if(info != null && !info.isTitle) {
				finishResult(info);
			}
		}
	};
	
	public void finishResult(CityInfo cityInfo) {
		ConfigManager.saveCurCode(cityInfo);
		super.finish();
	}
	
	/**
	 * Adds a title row for the letter and then one row per non-empty entry, parsed as in the
	 * header. An empty array adds no title, so the side bar finds no match for that letter; an
	 * array of only blank strings still gets a title with no rows under it.
	 */
	private void getCodeInLetter(String letter, int resID) {
		String[] codeArray = getResources().getStringArray(resID);
		if((codeArray.length) > 0) {
			CityInfo info = new CityInfo();
			info.isTitle = true;
			info.name = letter;
			mCityList.add(info);
			for(String codeStr : codeArray) {
				if(StringUtil.isEmpty(codeStr)) {
					continue;
				}
				String[] parts = codeStr.split(" ");
				CityInfo codeInfo = new CityInfo();
				codeInfo.name = parts[0];
				codeInfo.nameCn = parts[1];
				mCityList.add(codeInfo);
			}
		}
	}
	
	private class CityListAdapter extends EfficientAdapter<CityInfo> {

		CityListAdapter(Context context, List<CityInfo> dataList) {
			super(context, dataList);
		}

		@Override
		protected int getItemLayout() {
			return R.layout.item_code;
		}

		@Override
		protected void initView(View view) {
			if(view.getTag() == null) {
				ViewHolder holder = new ViewHolder();	
				holder.vCodeLayout = (LinearLayout) view.findViewById(R.id.code_layout);
				holder.vName = (TextView) holder.vCodeLayout.findViewById(R.id.name);
				holder.vCode = (TextView) holder.vCodeLayout.findViewById(R.id.code);
				holder.vTitle = (TextView) view.findViewById(R.id.title);
				view.setTag(R.id.tag_view, holder);
			}
		}

		@Override
		protected void bindView(View view, CityInfo data, int position) {
			// Both visibilities are set on every bind so a view that last showed a title can show
			// a code row, and the reverse; a null item leaves the view unchanged.
			ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
			if(data != null) {
				if(data.isTitle) {
					holder.vTitle.setVisibility(View.VISIBLE);
					holder.vCodeLayout.setVisibility(View.GONE);
					holder.vTitle.setText(data.name);
				} else {
					holder.vTitle.setVisibility(View.GONE);
					holder.vCodeLayout.setVisibility(View.VISIBLE);
					holder.vName.setText(data.name);
					holder.vCode.setText(data.nameCn);
				}
				// List rows get the same tag and listener as header items, so list taps also go
				// through mItemClickListener.
				view.setTag(R.id.tag_cityinfo, data);
				view.setOnClickListener(mItemClickListener);
			}
		}
		
		private class ViewHolder {
			private TextView vName;
			private TextView vCode;
			private LinearLayout vCodeLayout;
			private TextView vTitle;
		}
	}
	
}
