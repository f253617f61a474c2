/*
 * Fetches the tag lists and shows them as two tappable groups: feed tags from "tags" and
 * verification tags from "verify_tags". Tapping any tag in either group returns it as a BaseInfo
 * in the "info" extra with RESULT_OK and closes. If the request fails or returns null, both groups
 * stay empty.
 */
package com.talmetra.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.widget.MultipleTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddTagActivity extends BaseActivity{
	private ImageView vBack = null;
	private MultipleTextView vFeedTag = null;
	private TextView vAuthTitle = null;
	private MultipleTextView vAuthTag = null;
	public AddTagActivity() {
		super(R.layout.activity_add_tag, false, false);
	}

	@Override
	protected void findViews() {
		vBack = (ImageView)findView(R.id.back);
		vFeedTag = (MultipleTextView)findView(R.id.tag_layout);
		vAuthTitle = (TextView)findView(R.id.auth_title);
		vAuthTag = (MultipleTextView)findView(R.id.auth_tag_layout);
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vFeedTag.setClickCallback(new MultipleTextView.ClickCallback() {
			@Override
			public void singleClick(BaseInfo<String> info) {
				Intent intent = new Intent();
				intent.putExtra("info", info);
				setResult(RESULT_OK, intent);
				finish();
				
			}
		});
		vAuthTag.setClickCallback(new MultipleTextView.ClickCallback() {
			@Override
			public void singleClick(BaseInfo<String> info) {
				Intent intent = new Intent();
				intent.putExtra("info", info);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void init() {
		vFeedTag.setShowType(0);
		vAuthTag.setShowType(0);
		// Both groups are laid out at screen width minus 24dp, converted to pixels.
		int w = LCApplication.SCREEN_W - SystemUtil.dip2px(getApplicationContext(), 24.0F);
		vFeedTag.setLayoutWidth(w);
		vAuthTag.setLayoutWidth(w);
		getTags();
	}
	
	/**
	 * Turns a JSON tag array into BaseInfo(id, name) entries and gives them to one group. Entries
	 * that are not objects, or that have an empty name, are skipped, while a missing id becomes an
	 * empty string.
	 */
	private void setData(JSONArray tags, boolean isAuth) {
		List<BaseInfo<String>> feedTags = new ArrayList<BaseInfo<String>>();
		if(tags != null && tags.length() > 0 ) {
			for(int i = 0; i < tags.length(); i ++) {
				JSONObject jo = tags.optJSONObject(i);
				if(jo != null) {
					String id = jo.optString("id");
					String name = jo.optString("name");
					if(!StringUtil.isEmpty(name)) {									
						BaseInfo<String> baseInfo = new BaseInfo<String>(id, name);
						feedTags.add(baseInfo);
					}
				}
			}
		}
		// An empty verification list hides that group and its title, while the feed group always
		// receives its list, even an empty one.
		if(isAuth) {
			if(feedTags.size() > 0) {
				vAuthTag.setDataSource(feedTags);
			}else {
				vAuthTitle.setVisibility(View.GONE);
				vAuthTag.setVisibility(View.GONE);
			}
		}else {
			vFeedTag.setDataSource(feedTags);
		}
	}
	
	private void getTags(){
		NormalManager.instance().getFeedTags(new ContentListener<JSONObject>() {
			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void onSuccess(JSONObject result) {
				if(result != null) {
					JSONArray jaFeedTags = result.optJSONArray("tags");
					// Each array is passed even when missing, and setData treats null like an
					// empty array.
					setData(jaFeedTags, false);
					JSONArray jaAuthTags = result.optJSONArray("verify_tags");
					setData(jaAuthTags, true);
				}
			}

			@Override
			public void onError(String msg) {
				
			}
		});
	}
}
