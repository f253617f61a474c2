/*
 * Binds favourite-food JSON objects to list rows for an EfficientAdapter. initView builds a
 * ViewHolder of the row's views once and stores it on the row under the key R.id.tag_view, and
 * bindView reads it back. bindView fills the thumbnail, flag image, name, extra dish, price, up to
 * two tags, type, serving time, sales count and a star rating with a text grade. Strings and ints
 * are read with optString and optInt, so missing keys give empty text or zero instead of
 * exceptions. Tapping a row opens FoodDetailActivity with the item's id.
 */
package com.talmetra.app.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;

import com.talmetra.app.R;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.ui.FoodDetailActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavFoodListAdapter extends EfficientAdapter<JSONObject> {
	/* 父容器上下文 */
	private Context mContext = null;

	public FavFoodListAdapter(Context context, List<JSONObject> dataList) {
		super(context, dataList);

		mContext = context;
	}

	@Override
	protected int getItemLayout() {
		return R.layout.view_single_food;
	}

	@Override
	protected void initView(View view) {
		/* 如果 view 未被实例化过，缓存优化，防止重复实例化，提高效率 */
		if (view.getTag() == null) {
			final ViewHolder holder = new ViewHolder();

			holder.vThumb = (ImageView) view.findViewById(R.id.thumb);
			holder.vFlag = (ImageView) view.findViewById(R.id.flag);
			
			holder.vName = (TextView) view.findViewById(R.id.name);
			holder.vAttach = (TextView) view.findViewById(R.id.attach);
			holder.vPrice = (TextView) view.findViewById(R.id.price);
			
			holder.vTag01 = (TextView) view.findViewById(R.id.tag01);
			holder.vTag02 = (TextView) view.findViewById(R.id.tag02);
			holder.vType = (TextView) view.findViewById(R.id.type);
			holder.vScore = (RatingBar) view.findViewById(R.id.score);
			holder.vScoreDesc = (TextView) view.findViewById(R.id.score_desc);
			holder.vTime = (TextView) view.findViewById(R.id.time);
			holder.vSellCount = (TextView) view.findViewById(R.id.sell_count);

			// Stored under a key instead of as the plain tag; bindView reads it back with the same
			// key.
			view.setTag(R.id.tag_view, holder);
		}
	}

	@Override
	protected void bindView(View view, final JSONObject info, int position) {
		// Depends on initView having already run for this row, so that the keyed tag holds a
		// ViewHolder.
		final ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);

		if (info != null) {
		    // The raw image value is turned into its 376x280 URL form by ImageUrlUtil before it is
		    // loaded into the thumbnail.
		    String imgUrl = ImageUrlUtil.get376x280Url(info.optString("image"));
            ImageLoader.instance().displayImage(holder.vThumb, imgUrl);

            holder.vName.setText(info.optString("name"));
            holder.vAttach.setText(info.optString("add_food"));
            String price = info.optString("price");
            // Price text is cut to its first 8 characters before the per-portion suffix is added;
            // for example, "12.345678901" becomes "12.34567".
            if (!StringUtil.isEmpty(price) && price.length() > 8) {
                price = price.substring(0, 8);
            }
            holder.vPrice.setText(price + "€/份");

            ImageLoader.instance().displayImage(holder.vFlag, info.optString("recomm_image"));

			// Shows one tag label per tag, up to two. No tags or a missing array hides both
			// labels, one tag shows only the first label, and two or more show the first two tags
			// and ignore the rest.
			JSONArray jaTag = info.optJSONArray("tag");
			if (jaTag == null || jaTag.length() == 0) {
				holder.vTag01.setVisibility(View.GONE);
				holder.vTag02.setVisibility(View.GONE);
			} else if (jaTag.length() == 1) {
				holder.vTag01.setVisibility(View.VISIBLE);
				holder.vTag01.setText(jaTag.optString(0));
				holder.vTag02.setVisibility(View.GONE);
			} else if (jaTag.length() >= 2) {
				holder.vTag01.setVisibility(View.VISIBLE);
				holder.vTag01.setText(jaTag.optString(0));
				holder.vTag02.setVisibility(View.VISIBLE);
				holder.vTag02.setText(jaTag.optString(1));
			}
			holder.vType.setText(info.optString("type_desc"));

			String timeDesc = info.optString("time_desc");
			// An empty or missing time_desc falls back to a fixed 24-hour text before the prefix
			// is added.
			if (StringUtil.isEmpty(timeDesc)) {
				timeDesc = "24小时供应";
			}
			holder.vTime.setText("畅享时段:" + timeDesc);

			int sellCount = info.optInt("sell_count");
			// A zero or missing sell_count shows a single space instead of a count.
			if (sellCount == 0) {
				holder.vSellCount.setText(" ");
			} else {
				holder.vSellCount.setText("售出" + sellCount + "份");
			}

			double score = info.optDouble("score");
			// A score of exactly zero hides both the stars and the grade text.
			if (score == 0) {
				holder.vScoreDesc.setVisibility(View.GONE);
				holder.vScore.setVisibility(View.GONE);
			} else {
				holder.vScoreDesc.setVisibility(View.VISIBLE);
				holder.vScore.setVisibility(View.VISIBLE);
				// Grades by range: under 1.3, 1.3 to under 3, 3 to under 4, 4 to under 4.7, and
				// 4.7 or more each get their own label; for example, 4.5 takes the fourth. Two
				// labels are padded with full-width spaces to match the width of the others.
				if (score > 0 && score < 1.3) {
					holder.vScoreDesc.setText("　　差");
				} else if (score >= 1.3 && score < 3) {
					holder.vScoreDesc.setText("一般");
				} else if (score >= 3.0 && score < 4.0) {
					holder.vScoreDesc.setText("　　好");
				} else if (score >= 4.0 && score < 4.7) {
					holder.vScoreDesc.setText("很好");
				} else if (score >= 4.7) {
					holder.vScoreDesc.setText("特好");
				}
				// The rating bar gets the raw score, not the grade bucket.
				holder.vScore.setRating((float) score);
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, FoodDetailActivity.class);
					intent.putExtra("id", info.optString("id"));
					// NEW_TASK is added because mContext may not be an Activity, and starting an
					// activity from a non-Activity context needs this flag.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			});
		}
	}

	/**
	 * One row's view references, looked up once in initView and reused on every later bind of that
	 * row.
	 */
	private class ViewHolder {
		private ImageView vThumb;
		private ImageView vFlag;
		private TextView vName;
		private TextView vAttach;
		private TextView vPrice;
		private TextView vTag01;
		private TextView vTag02;
		private TextView vType;
		private RatingBar vScore;
		private TextView vScoreDesc;

		private TextView vSellCount;
		private TextView vTime;
	}
}
