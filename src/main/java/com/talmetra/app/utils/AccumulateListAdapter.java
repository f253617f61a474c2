/*
 * Shows a list of JSON records as item_accumulate rows, each with an image, name, description and
 * score, and opens AccumulateDetailActivity with the record's id when a row is tapped. initView
 * looks up the row's child views into a holder stored under the R.id.tag_view key, and bindView
 * reads that holder back to fill the row from one record.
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
import com.talmetra.app.ui.AccumulateDetailActivity;

import java.util.List;

import org.json.JSONObject;

public class AccumulateListAdapter extends EfficientAdapter<JSONObject> {
    /**
     * Kept so the click listeners can build and start the detail Intent.
     */
    private Context mContext;

    public AccumulateListAdapter(Context context, List<JSONObject> dataList) {
        super(context, dataList);
        mContext = context;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_accumulate;
    }

    @Override
    protected void initView(View view) {
        if(view.getTag() == null) {
            ViewHolder holder = new ViewHolder();
            holder.vThumb = (ImageView) view.findViewById(R.id.thumb);
            holder.vTitle = (TextView) view.findViewById(R.id.title);
            holder.vDesc = (TextView) view.findViewById(R.id.desc);
            holder.vScore = (TextView) view.findViewById(R.id.score);
            holder.vExchange = (TextView) view.findViewById(R.id.exchange);
            view.setTag(R.id.tag_view, holder);
        }
    }

    @Override
    protected void bindView(View view, final JSONObject info, int position) {
        ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
        if(info != null) {
            String thumb = ImageUrlUtil.get750x400Url(info.optString("image"));
            ImageLoader.instance().displayImage(holder.vThumb, thumb);
            holder.vTitle.setText(info.optString("name"));
            holder.vDesc.setText(info.optString("desc"));
            // optString returns an empty string for a missing key, so a score of 100 shows as
            // "100积分" and a missing score shows only the suffix.
            holder.vScore.setText(info.optString("score") + "积分");

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AccumulateDetailActivity.class);
                    intent.putExtra("id", info.optString("id"));
                    // Needed because mContext may not be an Activity, and starting an activity
                    // from a non-Activity context without this flag throws.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    private class ViewHolder {
        ImageView vThumb;
        TextView vTitle;
        TextView vDesc;
        TextView vScore;
        TextView vExchange;
    }
}
