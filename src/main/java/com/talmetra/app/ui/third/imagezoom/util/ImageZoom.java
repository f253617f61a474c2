/*
 * Opens a full-screen black dialog holding a ViewPager of zoomable photos, one page per address,
 * with a "n/total" counter near the top when there is more than one photo. The single-address form
 * wraps the address in a one-element list and hands it to the list form. The list form copies the
 * addresses, chooses the start page, builds the views and shows the dialog. Each page loads its
 * image with Glide, and a tap on any page dismisses the dialog that the adapter captured.
 */
package com.talmetra.app.ui.third.imagezoom.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.photoview.PhotoView;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏查看大图：可双指缩放；多张时左右滑动切换并显示“第几张/共几张”。轻点图片关闭。
 */
public class ImageZoom {

    /**
     * 查看一张图
     */
    public static void show(Context context, String url) {
        List<String> urls = new ArrayList<>();
        urls.add(url);
        show(context, url, urls);
    }

    /**
     * 查看一组图，从 url 所在位置开始（urls 中没有 url 时从第一张开始）
     */
    public static void show(Context context, String url, List<String> urls) {
        // The addresses are copied, so later changes to the caller's list never reach the adapter.
        // A null or empty list falls back to the single url.
        final List<String> list = new ArrayList<>();
        if (urls != null) {
            list.addAll(urls);
        }
        if (list.isEmpty()) {
            list.add(url);
        }
        // indexOf gives -1 when url is absent, which is clamped to 0. With urls [a, b, c], url b
        // starts at page 1 and url d starts at page 0.
        int start = Math.max(list.indexOf(url), 0);

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);

        ViewPager pager = new ViewPager(context);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final TextView indexView = new TextView(context);
        indexView.setTextColor(Color.WHITE);
        indexView.setTextSize(16);
        FrameLayout.LayoutParams indexParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        indexParams.topMargin = QMUIDisplayHelper.dp2px(context, 24);
        root.addView(indexView, indexParams);
        // The counter is hidden for a single photo, but its text is still set below.
        indexView.setVisibility(list.size() > 1 ? View.VISIBLE : View.GONE);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Pages are built on demand and removed again in destroyItem. Only the pages the
                // pager keeps around the current one hold a view and a loaded image.
                PhotoView photoView = new PhotoView(container.getContext());
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Glide.with(container.getContext()).load(list.get(position)).into(photoView);
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                return photoView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based, so the second of three pages shows "2/3".
                indexView.setText((position + 1) + "/" + list.size());
            }
        });
        // The jump to the start page is made without animation. The counter is then set by hand,
        // because the page listener is not relied on for the first page.
        pager.setCurrentItem(start, false);
        indexView.setText((start + 1) + "/" + list.size());

        dialog.setContentView(root);
        dialog.show();
    }
}
