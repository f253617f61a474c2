/*
 * Fills each item_notice row from a notice's JSON and opens NoticeDetailActivity with the notice
 * id on tap. initView finds the child views and keeps them in a ViewHolder set as the view's plain
 * tag. bindView reads that tag back, so a view that already has one skips the lookups. bindView
 * shows or hides each optional part (new badge, tags, location, rental dates, images, status)
 * according to which fields are present. It sets visibility in both branches, so a reused row does
 * not keep the previous item's state.
 */
package com.talmetra.app.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;

import com.talmetra.app.R;
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.ui.NoticeDetailActivity;
import com.talmetra.app.widget.LCListItemImageShowView;
import com.talmetra.app.widget.MultipleTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeAdapter extends EfficientAdapter<JSONObject> {
    private Context mContext;

    public NoticeAdapter(Context context, List<JSONObject> dataList) {
        super(context, dataList);
        mContext = context;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_notice;
    }

    @Override
    protected void initView(View v) {
        if (v.getTag() == null) {
            ViewHolder holder = new ViewHolder();
            holder.vNew = (TextView) v.findViewById(R.id.notice_new);
            holder.vTitle = (TextView) v.findViewById(R.id.title);
            holder.vStatus = (TextView) v.findViewById(R.id.status);
            holder.vPublishTime = (TextView) v.findViewById(R.id.publish_time);
            holder.vNoticeTime = (TextView) v.findViewById(R.id.notice_time);
            holder.vLocation = (TextView) v.findViewById(R.id.location);
            holder.vTagLayout = (MultipleTextView) v.findViewById(R.id.tag_layout);
            holder.vTagLayout.setShowType(0);
            holder.vContent = (TextView) v.findViewById(R.id.content);
            holder.vImages = (LCListItemImageShowView) v.findViewById(R.id.samecity_img);
            v.setTag(holder);
        }
    }

    @Override
    protected void bindView(View view, final JSONObject info, int pos) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (info != null) {
            // The id is read once at bind time and captured by the click listener below.
            final String id = info.optString("id");
            boolean isNew;
            // Only is_new equal to 1 shows the badge; any other value or a missing field hides it.
            if (info.optInt("is_new") == 1) {
                isNew = true;
            } else {
                isNew = false;
            }
            if (isNew) {
                holder.vNew.setVisibility(View.VISIBLE);
            } else {
                holder.vNew.setVisibility(View.GONE);
            }

            JSONArray jaTag = info.optJSONArray("tags");
            // A missing or empty tags array hides the tag layout. Blank tag strings are skipped
            // but keep their array index as the id, so ["a","","b"] yields ids "0" and "2".
            if (jaTag != null && jaTag.length() != 0) {
                List<BaseInfo<String>> dataList = new ArrayList<BaseInfo<String>>();
                for (int i = 0; i < jaTag.length(); i++) {
                    String tagStr = jaTag.optString(i);
                    if (!StringUtil.isEmpty(tagStr)) {
                        BaseInfo<String> baseInfo = new BaseInfo<String>(i + "", tagStr);
                        dataList.add(baseInfo);
                    }
                }
                holder.vTagLayout.setVisibility(View.VISIBLE);
                // The same filtered list is passed as both data source and selection.
                holder.vTagLayout.setDataSource(dataList);
                holder.vTagLayout.setSelectedData(dataList);
            } else {
                holder.vTagLayout.setVisibility(View.GONE);
            }
            holder.vTitle.setText(info.optString("title"));
            // The publish-time view shows the attribute field's text unchanged.
            holder.vPublishTime.setText(info.optString("attribute"));
            // Location and rental dates appear only when their fields are non-empty; the location
            // gets the "大致位置：" prefix.
            if (StringUtil.isEmpty(info.optString("position"))) {
                holder.vLocation.setVisibility(View.GONE);
            } else {
                holder.vLocation.setVisibility(View.VISIBLE);
                holder.vLocation.setText("大致位置：" + info.optString("position"));
            }
            if (StringUtil.isEmpty(info.optString("start_time"))) {
                holder.vNoticeTime.setVisibility(View.GONE);
            } else {
                holder.vNoticeTime.setVisibility(View.VISIBLE);
                String time_desc = info.optString("time_desc");
                // With time_desc the lease term follows the start date after a run of spaces;
                // without it only "起租日期：" and the start date are shown.
                if (StringUtil.isEmpty(time_desc)) {
                    holder.vNoticeTime.setText("起租日期：" + info.optString("start_time"));
                } else {
                    holder.vNoticeTime.setText("起租日期：" + info.optString("start_time") + "      租期：" + time_desc);
                }
            }
            JSONArray jaImages = info.optJSONArray("images");
            // With no images the content gets two lines; with images it is limited to one line
            // beside the image strip. Blank URLs are dropped, so an array holding only blanks
            // still leaves the image view visible with an empty list.
            if (jaImages == null || jaImages.length() <= 0) {
                holder.vImages.setVisibility(View.GONE);
                holder.vContent.setMaxLines(2);
            } else {
                holder.vImages.setVisibility(View.VISIBLE);
                List<String> imgList = new ArrayList<>();
                for (int i = 0; i < jaImages.length(); i++) {
                    String imgUrl = jaImages.optString(i);
                    if (!StringUtil.isEmpty(imgUrl)) {
                        imgList.add(imgUrl);
                    }
                }
                holder.vImages.setSource(imgList);
                holder.vContent.setMaxLines(1);
            }
            holder.vContent.setText(info.optString("content"));
            int status = info.optInt("status");
            int isSelf = info.optInt("is_self");
            // Status text appears only when is_self is 1. Status 0 shows "处理中..." in gray and 1
            // shows "我的告示" in red, both on a transparent background. Status 2 shows "未通过" and 3
            // shows "已过期", both gray on a gray background. Any other status matches no case and
            // leaves the view as it was.
            if (isSelf == 1) {
                switch (status) {
                    case 0:
                        holder.vStatus.setTextColor(ContextCompat.getColor(mContext, R.color.gray1));
                        holder.vStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
                        holder.vStatus.setText("处理中...");
                        break;
                    case 1:
                        holder.vStatus.setTextColor(ContextCompat.getColor(mContext, R.color.main_red));
                        holder.vStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
                        holder.vStatus.setText("我的告示");
                        break;
                    case 2:
                        holder.vStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray3));
                        holder.vStatus.setTextColor(ContextCompat.getColor(mContext, R.color.gray1));
                        holder.vStatus.setText("未通过");
                        break;
                    case 3:
                        holder.vStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray3));
                        holder.vStatus.setTextColor(ContextCompat.getColor(mContext, R.color.gray1));
                        holder.vStatus.setText("已过期");
                        break;
                }
            } else {
                // Only the text is cleared in this branch; colors set by an earlier bind stay on
                // the view.
                holder.vStatus.setText("");
            }

            // A new listener on each bind, so a recycled row opens the notice it currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, NoticeDetailActivity.class);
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
        private TextView vNew;
        private TextView vTitle;
        private TextView vStatus;
        private TextView vPublishTime;
        private TextView vNoticeTime;
        private TextView vLocation;
        private MultipleTextView vTagLayout;
        private TextView vContent;
        private LCListItemImageShowView vImages;
    }

}
