/*
 * Builds a wheel's text item views. Subclasses supply the item count and each item's BaseInfo, and
 * getItem or getEmptyItem inflates or reuses one item layout and writes that text into its
 * TextView. getTextView decides which view carries the text: the layout root itself, or a child
 * found by id. Observers are kept in a list that is created on first use; this class only adds
 * them to it and removes them from it.
 */
package com.talmetra.app.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetra.app.module.BaseInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * 文字滚轮的 adapter：每项由 itemResource 布局生成，文字（getItemText 返回的 BaseInfo 的 info）
 * 写进 itemTextResource 指定的 TextView；itemTextResource 为 0 时布局本身就是 TextView。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    private List<DataSetObserver> datasetObservers;

    /**
     * An itemTextResource of 0 means the item layout's root is the TextView; any other value is
     * the id of a TextView inside it.
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The text of item index; its info is the text shown.
     */
    protected abstract BaseInfo<String> getItemText(int index);

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An index outside 0..count-1 gives null instead of a view; WheelView asks getEmptyItem
        // for rows past the ends.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A passed-in view is reused as it is and only its text is rewritten, so it must come from
        // the same item layout.
        if (convertView == null) {
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = getTextView(convertView);
        if (textView != null) {
            BaseInfo<String> info = getItemText(index);
            // A null BaseInfo shows as empty text instead of failing.
            textView.setText(info == null ? "" : info.getInfo());
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = getTextView(convertView);
        if (textView != null) {
            textView.setText("");
        }
        return convertView;
    }

    private TextView getTextView(View view) {
        if (itemTextResourceId == 0) {
            // If the target is missing or is not a TextView this returns null, and the callers
            // return the view with its text untouched.
            return view instanceof TextView ? (TextView) view : null;
        }
        View textView = view.findViewById(itemTextResourceId);
        return textView instanceof TextView ? (TextView) textView : null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Unregistering before any registration does nothing, because the list is still null.
        if (datasetObservers == null) {
            datasetObservers = new LinkedList<DataSetObserver>();
        }
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }
}
