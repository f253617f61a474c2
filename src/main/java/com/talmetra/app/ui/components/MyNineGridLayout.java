/*
 * Lays out a post's image grid on top of NineGridLayout and decides how a single image is sized.
 * When the grid holds one picture, displayOneImage reads the size stored by setOnePicSize and the
 * link flag from setIsLink, so both must be set before the grid renders. It then sets the view
 * size and loads a thumbnail URL of that width through Glide. Multi-image cells go through
 * displayImage instead. A tap calls the listener stored by setOnClickListener, or opens ImageZoom
 * on the whole URL list when none is stored.
 */
package com.talmetra.app.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.talmetra.app.R;
import com.talmetra.app.ui.third.imagezoom.util.ImageZoom;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.List;

public class MyNineGridLayout extends NineGridLayout {

    /**
     * An image counts as long when its height is more than 7/3 of its width, for example 300x800,
     * because 800 > 700.
     */
    protected static final double MAX_W_H_RATIO = 7.0 / 3.0;

    private QMUIRoundButton gifImgTip;

    private QMUIRoundButton longImgTip;

    /**
     * Pixel size of the single picture, set by setOnePicSize; if it is never set, both stay 0, so
     * oW == oH holds and the image is shown as a square.
     */
    private int onePicWidth;

    private int onePicHeight;

    /**
     * When true, the single image spans the parent width at a fixed 900:383 ratio, whatever its
     * own size.
     */
    private boolean isLink = false;

    private String id;

    public MyNineGridLayout(Context context) {
        super(context);
    }

    public MyNineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean displayOneImage(final ImageView imageView, String url, final int parentWidth) {
        int oW = onePicWidth;
        int oH = onePicHeight;
        int newW;
        int newH;
        if (isLink) {
            // 链接图按父布局宽度和固定比例展示
            newW = parentWidth;
            newH = newW * 383 / 900;
        } else {
            newW = QMUIDisplayHelper.dpToPx(202);
            newH = QMUIDisplayHelper.dpToPx(114);
            if (oH > oW * MAX_W_H_RATIO) {// 长图
                if (longImgTip != null) {
                    longImgTip.setVisibility(View.VISIBLE);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) longImgTip
                            .getLayoutParams();
                    // The margin is taken while newH still holds 114dp, which is the long box's
                    // width after the swap below, so the tip sits 30dp from the image's right
                    // edge.
                    layoutParams.setMargins(newH - QMUIDisplayHelper.dpToPx(30), 0, 0,
                            0);
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                }
                newH = newW;
                newW = QMUIDisplayHelper.dpToPx(114);
            } else if (oW == oH) { // 正方形
                newH = newW;
            } else if (oH < oW) { // 扁长图
                newH = oH * newW / oW;
            } else {// 瘦长图
                newH = newW;
                newW = oW * newH / oH;
            }
        }
        setOneImageLayoutParams(imageView, newW, newH);
        // The thumbnail parameter asks the server for an image scaled to the computed width, so a
        // smaller bitmap is downloaded.
        url += "?imageMogr2/interlace/1/quality/75/thumbnail/" + newW;
        if (url.endsWith(".gif")) {
            Glide.with(mContext).load(url).into(imageView);
        } else {
            Glide.with(mContext).load(url).placeholder(R.drawable.loading_bg).error(R.drawable.loading_bg)
                    .into(imageView);
        }

        return false;
    }

    @Override
    protected void displayImage(final ImageView imageView, String url, final int parentWidth) {
        // GIF URLs are loaded unchanged, with no thumbnail query and no placeholder; every other
        // URL gets a thumbnail as wide as the parent width.
        if (url.endsWith(".gif")) {
            Glide.with(mContext).load(url).into(imageView);
        } else {
            url += "?imageMogr2/interlace/1/quality/75/thumbnail/" + parentWidth;
            Glide.with(mContext).load(url).placeholder(R.drawable.loading_bg).error(R.drawable.loading_bg)
                    .into(imageView);
        }
    }

    private View.OnClickListener onClickListener;

    /**
     * Stores the listener instead of passing it to View, so a tap is only delivered through
     * onClickImage, with this layout as the clicked view.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onClickImage(int i, String url, List<String> urlList) {
        if (onClickListener != null) {
            this.onClickListener.onClick(this);
        } else {
            ImageZoom.show(this.mContext, url, urlList);
        }
    }

    public void setLongImgTip(QMUIRoundButton longImgTip) {
        this.longImgTip = longImgTip;
    }

    public void setData(String id) {
        this.id = id;
    }

    public void setIsLink(boolean isLink) {
        this.isLink = isLink;
    }

    public void setOnePicSize(int width, int height) {
        this.onePicWidth = width;
        this.onePicHeight = height;
    }
}
