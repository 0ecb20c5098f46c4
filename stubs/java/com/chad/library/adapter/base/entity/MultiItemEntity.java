/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity (com.chad.library.adapter.base.entity), a
 * JitPack library that no registry serves: an item that names its view type for BaseMultiItemQuickAdapter.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
