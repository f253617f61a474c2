/*
 * Binds HotelInfo items to list rows showing a thumbnail, a name, an open-status and cuisine line,
 * and a distance and parking line. initView stores a ViewHolder as the row's plain tag and
 * bindView casts it back, so initView must run on a view before bindView.
 */
package com.talmetra.app.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;

import com.talmetra.app.R;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.HotelInfo;

import java.util.List;

public class HotelAdapter extends EfficientAdapter<HotelInfo>
{
    private Context mContext;

    public HotelAdapter(Context context, List<HotelInfo> dataList)
    {
        super(context, dataList);
        mContext = context;
    }

    @Override
    protected int getItemLayout()
    {
        return R.layout.item_hotel;
    }

    @Override
    protected void initView(View v)
    {
        if (v.getTag() == null)
        {
            ViewHolder holder = new ViewHolder();
            holder.vThumb = (ImageView) v.findViewById(R.id.hotel_thumb);
            holder.vName = (TextView) v.findViewById(R.id.hotel_name);
            holder.vDesc = (TextView) v.findViewById(R.id.hotel_desc);
            holder.vOpenStatus = (TextView) v.findViewById(R.id.hotel_open);

            v.setTag(holder);
        }
    }

    @Override
    protected void bindView(View view, HotelInfo info, int pos)
    {
        ViewHolder holder = (ViewHolder)view.getTag();
        if(info != null)
        {
            // An empty thumb gives a null URL; the background is then the no-image picture instead
            // of the default one, and the loader is still called with that URL.
            String imgUrl = ImageUrlUtil.get324x222Url(info.thumb);
            if (StringUtil.isEmpty(imgUrl))
            {
                holder.vThumb.setBackgroundResource(R.mipmap.find_no_img);
            }
            else
            {
                holder.vThumb.setBackgroundResource(R.drawable.default_bg);
            }
            ImageLoader.instance().displayImage(holder.vThumb, imgUrl);
            holder.vName.setText(info.title);

            String openStatus = info.openStatus;
            String cuisineType = info.cuisineType;
            String showStr = openStatus + "  |  " + cuisineType;
            // When the venue is open, only the openStatus part, from 0 to its length, is colored
            // main blue; the cuisine part keeps the normal color.
            if(info.isOpen)
            {
                PublicFunction.setTextViewMultiColor(holder.vOpenStatus, showStr, 0, openStatus.length(), mContext.getResources().getColor(R.color.main_blue));
            }
            else
            {
                holder.vOpenStatus.setText(showStr);
            }

            // Joins whichever of distance and parkInfo are present with "  |  ", or gives an empty
            // string when neither is.
            if(StringUtil.isEmpty(info.distance) && StringUtil.isEmpty(info.parkInfo))
            {
                showStr = "";
            }
            else if(StringUtil.isEmpty(info.distance))
            {
                showStr = info.parkInfo;
            }
            else if(StringUtil.isEmpty(info.parkInfo))
            {
                showStr = info.distance;
            }
            else
            {
                if(!StringUtil.isEmpty(info.distance) && !StringUtil.isEmpty(info.parkInfo))
                {
                    showStr = info.distance + "  |  " + info.parkInfo;
                }
            }

            // The colored range runs from the first space to the next space after it. With no
            // space, start is -1 and end stays 0, and both values go to setTextViewMultiColor
            // unchanged.
            int start = showStr.indexOf(" ");
            int end = 0;
            if(start > 0)
            {
                end = showStr.indexOf(" ", start + 1);
            }
            PublicFunction.setTextViewMultiColor(holder.vDesc, showStr, start, end, mContext.getResources().getColor(R.color.main_red));
        }
    }

    private class ViewHolder
    {
        private ImageView vThumb;
        private TextView vName;
        private TextView vDesc;
        private TextView vOpenStatus;
    }
}
