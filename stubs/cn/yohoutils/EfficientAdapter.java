/*
 * STAND-IN for the cn.yohoutils utility library (a private library), which is not served here: the
 * ListView adapter base of the older screens, written from its 34 subclasses. A row is inflated
 * from getItemLayout() when the list has no view to reuse; initView(view) then runs for every row
 * handed out (the subclasses build their view holder there when the view has none), and
 * bindView(view, item, position) fills it. A null data list shows no rows.
 */
package cn.yohoutils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class EfficientAdapter<T> extends BaseAdapter {

    private final LayoutInflater mInflater;
    private List<T> mDataList;

    public EfficientAdapter(Context context, List<T> dataList) {
        mInflater = LayoutInflater.from(context);
        mDataList = dataList;
    }

    protected abstract int getItemLayout();

    protected abstract void initView(View view);

    protected abstract void bindView(View view, T data, int position);

    /** Replaces the rows (null for none) and redraws the list. */
    public void setDataSource(List<T> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(getItemLayout(), parent, false);
        }
        initView(view);
        bindView(view, getItem(position), position);
        return view;
    }
}
