/*
 * Binds favourite-tip JSON objects to list rows. initView caches the title view in a ViewHolder
 * and hides the row's type and change icons and labels. bindView builds one styled text from the
 * title, an optional tag and optional content. The colour ranges are collected as ColorInfo
 * entries and turned into a SpannableStringBuilder by PublicFunction.getMultiColor. Items flagged
 * as new also get an image span over the NEW_FLAG prefix. Tapping a row opens TipsDetailActivity
 * with the id held in the row's plain tag.
 */
package com.talmetra.app.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.module.ColorInfo;
import com.talmetra.app.ui.TipsDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FavTipListAdapter extends EfficientAdapter<JSONObject> {
	/* 父容器上下文 */
	private Context mContext = null;

	public FavTipListAdapter(Context context, List<JSONObject> dataList) {
		super(context, dataList);

		mContext = context;
	}

	@Override
	protected int getItemLayout() {
		return R.layout.view_tips;
	}

	@Override
	protected void initView(View view) {
		/* 如果 view 未被实例化过，缓存优化，防止重复实例化，提高效率 */
		if (view.getTag() == null) {
			final ViewHolder holder = new ViewHolder();

			holder.vIcon = (ImageView) view.findViewById(R.id.type_icon);
			holder.vName = (TextView) view.findViewById(R.id.type_name);

			holder.vChangeIcon = (ImageView) view.findViewById(R.id.change_icon);
			holder.vChange = (TextView) view.findViewById(R.id.change);

			// These four views stay hidden in this list; only the title is bound later.
			holder.vIcon.setVisibility(View.GONE);
			holder.vName.setVisibility(View.GONE);
			holder.vChangeIcon.setVisibility(View.GONE);
			holder.vChange.setVisibility(View.GONE);
			
			holder.vTitle = (TextView) view.findViewById(R.id.title);
			// Stored under a key, so the plain tag set in bindView does not overwrite the holder.
			view.setTag(R.id.tag_view, holder);
		}
	}

	@Override
	protected void bindView(View view, final JSONObject info, int position) {
		final ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
		if (info != null) {
			if (info == null) {
				view.setVisibility(View.GONE);
			} else {
				// Caps the combined title, tag and content text at five lines.
				holder.vTitle.setMaxLines(5);
				
				boolean isNew = false;
				// Only an is_new of exactly 1 counts as new; a missing key or any other value
				// leaves it false.
				if (info.optInt("is_new") == 1) {
					isNew = true;
				}

				String title = info.optString("title");
				String tag = info.optString("tag");
				String desc = info.optString("content");

				// This value is used unchanged only when tag and content are both empty; each
				// branch below rebuilds it and re-adds the prefix itself.
				String content = isNew ? ConfigManager.NEW_FLAG + " " + title : title;
				List<ColorInfo> colorList = new ArrayList<ColorInfo>();
				// Which text gets built depends on which of tag and content are non-empty. If both
				// are empty, content is just the title and no colour ranges are added.
				if (!StringUtil.isEmpty(tag) && StringUtil.isEmpty(desc)) {
					// title + tag
					content = title + "\r\n\u3163" + tag;
					if (isNew) {
						content = ConfigManager.NEW_FLAG + " " + content;
					}

					ColorInfo info01 = new ColorInfo();
					// The red range starts at the marker character placed before the tag and spans
					// the marker plus the tag. For example, title "Ab" with tag "hot" and no new
					// flag gives "Ab\r\n", then the marker, then "hot", so start is 4 and end is
					// 8.
					info01.start = content.indexOf("\u3163");
					info01.end = info01.start + tag.length() + 1;
					info01.color = ContextCompat.getColor(mContext, R.color.main_red);
					info01.fontSize = 14;
					colorList.add(info01);
				} else if (StringUtil.isEmpty(tag) && !StringUtil.isEmpty(desc)) {
					// title + desc
					content = title + "\r\n" + desc;
					if (isNew) {
						content = ConfigManager.NEW_FLAG + " " + content;
					}

					ColorInfo info01 = new ColorInfo();
					info01.start = title.length();
					info01.end = info01.start + desc.length() + 1;
					// Content text is drawn in gray1 and tag text in main_red, both at size 14.
					info01.color = ContextCompat.getColor(mContext, R.color.gray1);
					info01.fontSize = 14;
					colorList.add(info01);
				} else if (!StringUtil.isEmpty(tag) && !StringUtil.isEmpty(desc)) {
					// title + tag + desc
					content = title + "\r\n\u3163" + tag + "\r\n" + desc;
					if (isNew) {
						content = ConfigManager.NEW_FLAG + " " + content;
					}

					ColorInfo info01 = new ColorInfo();
					info01.start = content.indexOf("\u3163");
					info01.end = info01.start + tag.length() + 1;
					info01.color = ContextCompat.getColor(mContext, R.color.main_red);
					info01.fontSize = 14;
					colorList.add(info01);

					ColorInfo info02 = new ColorInfo();
					// indexOf returns the first match, so if the title or tag contains the same
					// text as desc, the grey range starts there instead.
					info02.start = content.indexOf(desc);
					info02.end = info02.start + desc.length();
					info02.color = ContextCompat.getColor(mContext, R.color.gray1);
					info02.fontSize = 14;
					colorList.add(info02);
				}

				SpannableStringBuilder ssb = null;
				// For new items the helper also gets the range from 0 to NEW_FLAG.length(), where
				// the prefix always sits, and puts the image span there.
				if (isNew) {
					// 图片渲染
					ImageSpan imageSpan = new The6ImageSpan(mContext, R.mipmap.ic_new_tip);
					ssb = PublicFunction.getMultiColor(content, 0, ConfigManager.NEW_FLAG.length(), imageSpan, colorList);
				} else {
					ssb = PublicFunction.getMultiColor(content, colorList);
				}
				holder.vTitle.setText(ssb);

				String id = info.optString("id");
				// The click listener reads the id from the clicked view's tag instead of capturing
				// info.
				view.setTag(id);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(mContext, TipsDetailActivity.class);

						intent.putExtra("id", (String) view.getTag());
						// NEW_TASK is added because mContext may not be an Activity, and starting
						// an activity from a non-Activity context needs this flag.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Row view references cached by initView; only vTitle is used by bindView.
	 */
	private class ViewHolder {
		private ImageView vIcon;
		private TextView vName;
		private ImageView vChangeIcon;
		private TextView vChange;
		private TextView vTitle;
	}
}
