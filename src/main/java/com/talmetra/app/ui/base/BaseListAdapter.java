/*
 * ListView and GridView base adapter that owns a private copy of its rows and builds each row
 * through ListViewHolder before handing it to bindView. The selected index is only stored and
 * causes a redraw; subclasses read it with getSelectItem inside bindView to style the chosen row.
 */
package com.talmetra.app.ui.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一行布局的 ListView / GridView 适配器，带一个"选中行"下标（默认第 0 行）；
 * 子类在 bindView 里绑定一行。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final int mItemLayoutRes;
    /**
     * setData copies the caller's rows, so later changes to that list are not seen until setData
     * runs again.
     */
    private final List<T> mData = new ArrayList<>();
    /**
     * Not checked against the data size; setting a shorter list keeps the old index.
     */
    private int mSelectItem = 0;

    public BaseListAdapter(Context context, int itemLayoutRes) {
        mContext = context;
        mItemLayoutRes = itemLayoutRes;
    }

    public abstract void bindView(ListViewHolder holder, T item, int position);

    /** 替换全部数据并刷新。 */
    public void setData(List<T> list) {
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        // Returns the live list, so changes through it need a notifyDataSetChanged from the
        // caller.
        return mData;
    }

    public void setSelectItem(int position) {
        mSelectItem = position;
        notifyDataSetChanged();
    }

    public int getSelectItem() {
        return mSelectItem;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder holder = ListViewHolder.get(mContext, convertView, parent, mItemLayoutRes);
        bindView(holder, getItem(position), position);
        return holder.getConvertView();
    }
}
