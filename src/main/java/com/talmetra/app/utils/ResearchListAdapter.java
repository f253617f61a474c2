/*
 * Binds research items, given as JSON, to rows of the same item_news layout the news list uses,
 * and opens ResearchDetailActivity with the item's id on tap. initView stores a ViewHolder under
 * the R.id.tag_view key, and bindView reads that key back, so initView must have run on the view
 * first. Unlike news rows, the sub-type label is hidden here. The description and a new-item
 * marker are shown when the data has them.
 */
package com.talmetra.app.utils;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.ui.ResearchDetailActivity;

import java.util.List;

import org.json.JSONObject;

public class ResearchListAdapter extends EfficientAdapter<JSONObject> {
    private Context mContext;

    public ResearchListAdapter(Context context, List<JSONObject> dataList) {
        super(context, dataList);
        mContext = context;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_news;
    }

    @Override
    protected void initView(View v) {
        if (v.getTag() == null) {
            ViewHolder holder = new ViewHolder();
            holder.vThumb = (ImageView) v.findViewById(R.id.thumb);
            holder.vSubType = (TextView) v.findViewById(R.id.sub_type);
            holder.vSubType.setVisibility(View.GONE);
            holder.vTitle = (TextView) v.findViewById(R.id.title);
            holder.vDesc = (TextView) v.findViewById(R.id.desc);
            holder.vCommentCount = (TextView) v.findViewById(R.id.comment_count);
            holder.vDigCount = (TextView) v.findViewById(R.id.dig_count);
            holder.vReadTimes = (TextView) v.findViewById(R.id.read_times);
            v.setTag(R.id.tag_view, holder);
        }
    }

    @Override
    protected void bindView(View view, final JSONObject info, int position) {
        ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
        if (info != null) {
            String imageUrl = ImageUrlUtil.get376x280Url(info.optString("thumb"));
            ImageLoader.instance().displayImage(holder.vThumb, imageUrl);
            String desc = info.optString("desc");
            // An empty or missing desc gives the title three lines and hides the description.
            // Otherwise title and description share the row with two lines each.
            if (StringUtil.isEmpty(desc)) {
                holder.vTitle.setMaxLines(3);
                holder.vDesc.setVisibility(View.GONE);
            } else {
                holder.vTitle.setMaxLines(2);
                holder.vDesc.setVisibility(View.VISIBLE);
                holder.vDesc.setMaxLines(2);
                holder.vDesc.setText(info.optString("desc"));
            }
            boolean isNew;
            if (info.optInt("is_new") == 1) {
                isNew = true;
            } else {
                isNew = false;
            }
            String title = info.optString("title");
            if (isNew) {

                // NEW_FLAG and a space are put before the title, and the span range runs only from
                // 0 to NEW_FLAG.length(), so the image span covers the flag and the title stays
                // plain text. For example, a 3-character flag spans 0 to 3 and the title starts at
                // index 4.
                String content = ConfigManager.NEW_FLAG + " " + title;
                final ImageSpan imageSpan = new The6ImageSpan(mContext, R.mipmap.ic_new_tip);
                SpannableStringBuilder ssb = PublicFunction.getMultiColor(content, 0, ConfigManager.NEW_FLAG.length(), imageSpan);
                holder.vTitle.setText(ssb);
            } else {
                holder.vTitle.setText(title);
            }
            holder.vCommentCount.setText(info.optString("comment_num"));
            holder.vDigCount.setText(info.optString("dig_num"));
            int hitCount = info.optInt("hit_num");
            // Same rule as the news rows: zero or a missing hit_num hides the counter, while e.g.
            // 25 shows "25次阅读".
            if (hitCount <= 0) {
                holder.vReadTimes.setVisibility(View.GONE);
            } else {
                holder.vReadTimes.setVisibility(View.VISIBLE);
                holder.vReadTimes.setText(hitCount + "次阅读");
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ResearchDetailActivity.class);
                    // The id is read when the row is tapped, from the item captured at bind time.
                    String id = info.optString("id");
                    intent.putExtra("id", id);
                    // NEW_TASK lets startActivity work even when mContext is not an Activity
                    // context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
        }
    }
    private class ViewHolder {
        private TextView vSubType;
        private TextView vTitle;
        private ImageView vThumb;
        private TextView vDesc;
        private TextView vCommentCount;
        private TextView vDigCount;
        private TextView vReadTimes;
    }
}
