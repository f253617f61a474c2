/*
 * Binds each JSON news item to a row of the item_news layout and opens GenericDetailActivity when
 * the row is tapped. initView looks up the row's child views and stores them in a ViewHolder under
 * the R.id.tag_view key. bindView reads that same key back, so initView must have run on the view
 * first. It then fills the views from the item's JSON fields and sets the click listener.
 */
package com.talmetra.app.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;

import com.talmetra.app.R;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.ui.GenericDetailActivity;

import java.util.List;

import org.json.JSONObject;

public class NewsListAdapter extends EfficientAdapter<JSONObject> {
    private Context mContext;

    public NewsListAdapter(Context context, List<JSONObject> dataList) {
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
            holder.vTitle = (TextView) v.findViewById(R.id.title);
            holder.vDesc = (TextView) v.findViewById(R.id.desc);
            // The description view is hidden here and bindView never shows it, so news rows carry
            // only thumbnail, title, time and counters.
            holder.vDesc.setVisibility(View.GONE);
            holder.vTime = (TextView) v.findViewById(R.id.time);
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
            String title = info.optString("title");
            holder.vTitle.setMaxLines(3);
            holder.vTitle.setText(title);
            // The timestamp field is treated as seconds and scaled to milliseconds, e.g. 60
            // becomes 60000; a missing field gives 0.
            holder.vTime.setText(PublicFunction.getPublishTimeByMillis(info.optLong("timestamp") * 1000));
            holder.vCommentCount.setText(info.optString("comment_num"));
            holder.vDigCount.setText(info.optString("dig_num"));
            int hitCount = info.optInt("hit_num");
            // Zero, negative or missing counts hide the read counter, since optInt yields 0 when
            // the field is absent; e.g. hit_num 25 shows "25次阅读". Visibility is set in both
            // branches so a reused row does not keep the previous item's state.
            if (hitCount <= 0) {
                holder.vReadTimes.setVisibility(View.GONE);
            } else {
                holder.vReadTimes.setVisibility(View.VISIBLE);
                holder.vReadTimes.setText(hitCount + "次阅读");
            }

            // The listener is replaced on every bind and captures this item, so a recycled row
            // opens the item it now shows; the detail screen gets the item's id and url plus type
            // 0.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, GenericDetailActivity.class);
                    intent.putExtra("id", info.optString("id"));
                    intent.putExtra("url", info.optString("url"));
                    intent.putExtra("type", 0);
                    // NEW_TASK lets startActivity work even when mContext is not an Activity
                    // context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    private class ViewHolder {
        TextView vSubType;
        TextView vTitle;
        ImageView vThumb;
        TextView vDesc;
        TextView vTime;
        TextView vCommentCount;
        TextView vDigCount;
        TextView vReadTimes;
    }
}
