/*
 * RecyclerView base adapter over one list that it shares with the caller. Each holder is created
 * with a click listener that reads the current listener and position at click time, and binding
 * passes each row's item to bindData. Every data change calls notifyDataSetChanged, so all visible
 * rows rebind.
 */
package com.talmetra.app.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单列表 RecyclerView 适配器：子类给出条目布局（getItemLayoutId）并绑定数据（bindData），
 * 这里负责创建 RecyclerViewHolder、条目点击回调和数据增删。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    private final List<T> mData;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private OnItemClickListener mClickListener;

    /** list 为 null 时从空列表开始；传入的列表就是适配器持有的列表。 */
    public BaseRecyclerAdapter(Context ctx, List<T> list) {
        // The caller's list is kept, not copied, so outside changes show up on the next refresh;
        // for the same reason getItems() must not be passed to setData, whose clear() runs first
        // and would leave it empty.
        mData = (list != null) ? list : new ArrayList<T>();
        mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    public abstract int getItemLayoutId(int viewType);

    public abstract void bindData(RecyclerViewHolder holder, int position, T item);

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final RecyclerViewHolder holder = new RecyclerViewHolder(mContext,
                mInflater.inflate(getItemLayoutId(viewType), parent, false));
        // One listener per holder, set at creation; it reads mClickListener on each click, so a
        // listener set after holders exist still works.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    // The position is read at click time because a recycled holder is rebound to
                    // other positions.
                    mClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        bindData(holder, position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public T getItem(int pos) {
        return mData.get(pos);
    }

    /** 适配器持有的列表本身（改动它之后由调用方通知刷新）。 */
    public List<T> getItems() {
        return mData;
    }

    /** 替换全部数据。 */
    public void setData(List<T> list) {
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** 追加到末尾。 */
    public void append(List<T> list) {
        // Null or empty input changes nothing and skips the refresh.
        if (list != null && !list.isEmpty()) {
            mData.addAll(list);
            notifyDataSetChanged();
        }
    }

    /** 插入一项并整体刷新：各条目绑定时记下的位置（删除按钮等用它）随之更新。 */
    public void add(int pos, T item) {
        // pos may range from 0 to the current size inclusive; outside that range the list throws
        // IndexOutOfBoundsException.
        mData.add(pos, item);
        notifyDataSetChanged();
    }

    /** 删除一项并整体刷新（调用方可以再发自己的 notify）。 */
    public void remove(int pos) {
        // pos must be below the current size, or the list throws IndexOutOfBoundsException.
        mData.remove(pos);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int pos);
    }
}
