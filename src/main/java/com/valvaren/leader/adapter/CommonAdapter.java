/*
 * Base adapter that binds a list, kept by reference, to rows of one layout. getView gets a
 * CommonViewHolder for the row and hands it, with the row's item, to the subclass's convert.
 */
package com.valvaren.leader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：每行用 mLayoutId 布局，由子类在 convert 中通过 CommonViewHolder 填充。
 * 列表按引用保存，调用方改动后 notifyDataSetChanged 即可。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    protected final int mLayoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.get(mContext, convertView, parent, mLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * Called from each getView with the holder and mDatas.get(position). A null mDatas gives zero
     * rows, so convert is not reached then.
     */
    public abstract void convert(CommonViewHolder holder, T item);
}
