/*
 * Per-row cache for BaseListAdapter: get either reuses the holder stored in a recycled row's tag
 * or inflates a new row and tags it, and getView remembers each looked-up child by id. The typed
 * helpers cast that child, so an id of another view type throws ClassCastException.
 */
package com.talmetra.app.ui.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talmetra.app.ui.components.MyRadiusImageView;

/**
 * BaseListAdapter 的行缓存：一行布局一个 holder（存在 convertView 的 tag 里），按 id 缓存子 View。
 */
public class ListViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final Context mContext;
    private final View mConvertView;

    private ListViewHolder(Context context, View convertView) {
        mContext = context;
        mConvertView = convertView;
        // Tagging here is what lets get() find this holder when the row comes back as convertView.
        convertView.setTag(this);
    }

    /** 复用 convertView 的 holder，没有可复用的行时按 layoutId 新建一行。 */
    static ListViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A recycled row tagged with anything else is not reused; a fresh row is inflated instead.
        if (convertView != null && convertView.getTag() instanceof ListViewHolder) {
            return (ListViewHolder) convertView.getTag();
        }
        // Inflated with the parent for its layout params but not attached, since the ListView adds
        // the row itself.
        return new ListViewHolder(context, LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    View getConvertView() {
        return mConvertView;
    }

    public View getView(int id) {
        View view = mViews.get(id);
        // An id missing from the row caches null, so each call searches again and returns null.
        if (view == null) {
            view = mConvertView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

    public TextView getTextView(int id) {
        return (TextView) getView(id);
    }

    public Button getButton(int id) {
        return (Button) getView(id);
    }

    public void setText(int id, CharSequence text) {
        getTextView(id).setText(text);
    }

    public void setImage(int id, Drawable drawable) {
        ((ImageView) getView(id)).setImageDrawable(drawable);
    }

    public void setNetImage(int id, String url) {
        ImageView view = (ImageView) getView(id);
        // MyRadiusImageView loads through its own setImageURL; every other ImageView goes through
        // Glide with the holder's context.
        if (view instanceof MyRadiusImageView) {
            ((MyRadiusImageView) view).setImageURL(url);
        } else {
            Glide.with(mContext).load(url).into(view);
        }
    }
}
