/*
 * ViewHolder for BaseRecyclerAdapter that caches child views by id on first lookup and offers
 * setters built on that cache. getView casts to whatever type the call site expects, so a mismatch
 * fails with ClassCastException at the caller, not inside the holder.
 */
package com.talmetra.app.ui.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.ui.components.MyRadiusImageView;

/**
 * BaseRecyclerAdapter 的 ViewHolder：按 id 缓存子 View，并提供常用的设值方法。
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final Context mContext;

    public RecyclerViewHolder(Context ctx, View itemView) {
        super(itemView);
        mContext = ctx;
    }

    /** 条目里 id 对应的 View（首次查找后缓存），类型由调用处决定。 */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            // A missing id caches null, so lookups repeat and the setters then act on a null view.
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return (V) view;
    }

    public TextView getTextView(int id) {
        return getView(id);
    }

    public ImageView getImageView(int id) {
        return getView(id);
    }

    public MyImageView getNetImageView(int id) {
        return getView(id);
    }

    public void setText(int id, CharSequence text) {
        getTextView(id).setText(text);
    }

    public void setClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }

    public void setImage(int id, Drawable drawable) {
        getImageView(id).setImageDrawable(drawable);
    }

    /** 加载网络图片：MyImageView 等用自己的 setImageURL（带占位图），其它 ImageView 直接用 Glide。 */
    public void setNetImage(int id, String url) {
        ImageView view = getImageView(id);
        // Only MyRadiusImageView takes its own loader; any other ImageView subclass is loaded by
        // Glide with the holder's context.
        if (view instanceof MyRadiusImageView) {
            ((MyRadiusImageView) view).setImageURL(url);
        } else {
            Glide.with(mContext).load(url).into(view);
        }
    }

    /** 同上，url 后面拼上图片处理参数（如 "?imageMogr2/.../thumbnail/100"）；url 为空时不拼。 */
    public void setNetImage(int id, String url, String suffix) {
        // Example: url "a.jpg" with suffix "?s" gives "a.jpg?s"; a null or empty url passes
        // through unchanged, so a bare suffix is never loaded.
        setNetImage(id, url == null || url.isEmpty() ? url : url + suffix);
    }
}
