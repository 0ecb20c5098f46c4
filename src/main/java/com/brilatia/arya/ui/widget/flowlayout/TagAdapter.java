/*
 * Wraps a list of items and builds one view per item for TagFlowLayout; a null list reports zero
 * items.
 */
package com.brilatia.arya.ui.widget.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {
    private List<T> items;

    public TagAdapter(List<T> datas) {
        this.items = datas;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public abstract View createView(int pos, T t);
}
