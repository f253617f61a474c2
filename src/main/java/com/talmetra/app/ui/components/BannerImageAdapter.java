/*
 * Adapts a list of BannerDto to the banner library's image pages. The base adapter holds the list
 * and creates the holders, and onBindView fills each holder's ImageView with the item's image
 * through Glide.
 */
package com.talmetra.app.ui.components;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talmetra.app.R;
import com.talmetra.app.pojo.BannerDto;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

/**
 * 图片轮播的适配器：每页一张 BannerDto.image，Glide 加载。点击回调中的数据即为该 BannerDto。
 */
public class BannerImageAdapter extends com.youth.banner.adapter.BannerImageAdapter<BannerDto> {

    public BannerImageAdapter(List<BannerDto> banners) {
        super(banners);
    }

    @Override
    public void onBindView(BannerImageHolder holder, BannerDto data, int position, int size) {
        // Center-crop fills the page and trims the overflow; the same loading_bg drawable is shown
        // while loading and on failure, so a page is never empty.
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(holder.itemView)
                .load(data.getImage())
                .placeholder(R.drawable.loading_bg)
                .error(R.drawable.loading_bg)
                .into(holder.imageView);
    }
}
