/*
 * BaseAdapter over an internal list. getView obtains a holder through ViewHolder.get, reusing
 * recycled rows, and then calls convert. Every mutator funnels into addItems, clearItems or
 * removeItems, and each of these calls notifyDataSetChanged.
 */
package com.zaldevo.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：每行由 layoutResId 生成，经 ViewHolder 取子视图；子类重写 convert（或 bindView）
 * 把一项数据填进这一行。列表操作有几组同义的名字，都作用在同一份数据上并刷新列表。
 */
public abstract class ItemAdapter extends BaseAdapter {

    protected Context context;
    private final int layoutResId;
    /**
     * getItems and getData return this same list object, so changes made through them skip the
     * notification.
     */
    private final List<Object> items = new ArrayList<Object>();

    public ItemAdapter(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutResId);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * Binds one item to its row. The default hands over to bindView, so a subclass overrides one
     * of the two.
     */
    protected void convert(ViewHolder holder, Object item) {
        bindView(holder, item);
    }

    protected void bindView(ViewHolder holder, Object item) {
    }

    public List getItems() {
        return items;
    }

    public List getData() {
        return items;
    }

    public void setItems(List list) {
        // The clear itself does not notify; the single notification comes from addItems.
        items.clear();
        addItems(list);
    }

    public void addItems(List list) {
        // A null list adds nothing, but the list is still refreshed.
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addAll(List list) {
        addItems(list);
    }

    public void addData(List list) {
        addItems(list);
    }

    public void removeItems(List list) {
        // Removes every element equal to one in the list. ArrayList.removeAll throws on a null
        // argument, unlike addItems.
        items.removeAll(list);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void clear() {
        clearItems();
    }

    public void clearData() {
        clearItems();
    }
}
