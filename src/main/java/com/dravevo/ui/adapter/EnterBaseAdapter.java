/*
 * Base list adapter that keeps its items in a private list, which callers fill with addCollection
 * and empty with removeAll. getView calls newView only when no recycled row is given and always
 * calls bindView, so bindView must set every view it touches. Neither addCollection nor removeAll
 * calls notifyDataSetChanged, so callers must do it after changing the list.
 */
package com.dravevo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter over its own list of items. Subclasses create a row in newView and fill it in
 * bindView; a recycled row is only bound again.
 */
public abstract class EnterBaseAdapter<T> extends BaseAdapter {

    private final List<T> mList = new ArrayList<T>();

    /**
     * Appends the items to the adapter's own list; the caller's collection is not kept.
     */
    public void addCollection(Collection<? extends T> collection) {
        if (collection != null) {
            mList.addAll(collection);
        }
    }

    /**
     * Empties the adapter's own list.
     */
    public void removeAll() {
        mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * The item at position, or null when there is none.
     */
    @Override
    public T getItem(int position) {
        if (position < 0 || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(parent.getContext(), position, parent);
        }
        // A recycled row is bound again with the item at its new position.
        bindView(view, position, getItem(position));
        return view;
    }

    protected abstract View newView(Context context, int position, ViewGroup group);

    protected abstract void bindView(View v, int position, T t);
}
