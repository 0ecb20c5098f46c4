/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter (com.chad.library.adapter.base), a JitPack
 * library that no registry serves (Central's 3.x/4.x have another API). Only what the project calls: a
 * RecyclerView adapter over a list that inflates one item layout, makes the holder type K named by the subclass
 * (a nested or inner class with a (View) constructor, else BaseViewHolder) and hands each item to convert; the
 * data calls (getData, setNewData, addData, remove), an item click listener, and load-more: with a listener and
 * a LoadMoreView set, a footer follows the items and asks the listener for the next page when it comes into
 * view, until loadMoreComplete, loadMoreEnd or loadMoreFail tells it how that went.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** View type of the load-more footer. */
    private static final int LOADING_VIEW = 0x00000222;

    protected Context mContext;
    protected List<T> mData;
    private final int layoutResId;
    private OnItemClickListener onItemClickListener;
    private RequestLoadMoreListener requestLoadMoreListener;
    private RecyclerView recyclerView;
    /**
     * Null until setLoadMoreView, and while it is null there is no footer in this stub; the
     * library starts with its own SimpleLoadMoreView, so a load-more listener alone adds the
     * footer there.
     */
    private LoadMoreView loadMoreView;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        this.layoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    /**
     * Shows this list in place of the old one; load-more starts over.
     */
    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        if (loadMoreView != null) {
            loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        }
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        int footer = getLoadMoreViewCount();
        int start = mData.size();
        mData.addAll(newData);
        notifyChanged(footer, () -> notifyItemRangeInserted(start, newData.size()));
    }

    public void addData(int position, T data) {
        int footer = getLoadMoreViewCount();
        mData.add(position, data);
        notifyChanged(footer, () -> notifyItemInserted(position));
    }

    public void remove(int position) {
        int footer = getLoadMoreViewCount();
        mData.remove(position);
        notifyChanged(footer, () -> notifyItemRemoved(position));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        int footer = getLoadMoreViewCount();
        this.loadMoreView = loadMoreView;
        notifyChanged(footer, null);
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        int footer = getLoadMoreViewCount();
        this.requestLoadMoreListener = listener;
        this.recyclerView = recyclerView;
        notifyChanged(footer, null);
    }

    /** The page asked for has come: the footer may ask for the next one. */
    public void loadMoreComplete() {
        setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
    }

    /** No more pages: the footer shows its end view and asks no more until new data is set. */
    public void loadMoreEnd() {
        setLoadMoreStatus(LoadMoreView.STATUS_END);
    }

    /** The page asked for failed: the footer shows its fail view, and a tap on it asks again. */
    public void loadMoreFail() {
        setLoadMoreStatus(LoadMoreView.STATUS_FAIL);
    }

    private void setLoadMoreStatus(int status) {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        loadMoreView.setLoadMoreStatus(status);
        notifyItemChanged(mData.size());
    }

    private int getLoadMoreViewCount() {
        return requestLoadMoreListener == null || loadMoreView == null || mData.isEmpty() ? 0 : 1;
    }

    /** Where the footer comes or goes, the whole list is redrawn; else the given item change is told. */
    private void notifyChanged(int footerBefore, Runnable change) {
        if (footerBefore != getLoadMoreViewCount()) {
            notifyDataSetChanged();
        } else if (change != null) {
            change.run();
        }
    }

    @Override
    public int getItemCount() {
        return mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= mData.size()) {
            return LOADING_VIEW;
        }
        return getDefItemViewType(position);
    }

    int getDefItemViewType(int position) {
        return 0;
    }

    int getLayoutId(int viewType) {
        return layoutResId;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == LOADING_VIEW) {
            @SuppressWarnings("unchecked")
            K footer = (K) new BaseViewHolder(inflater.inflate(loadMoreView.getLayoutId(), parent, false));
            footer.itemView.setOnClickListener(v -> {
                if (loadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_FAIL) {
                    loadMoreComplete();
                }
            });
            return footer;
        }
        K holder = createBaseViewHolder(inflater.inflate(getLayoutId(viewType), parent, false));
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                int position = holder.getLayoutPosition();
                if (position != RecyclerView.NO_POSITION && onItemClickListener != null) {
                    onItemClickListener.onItemClick(this, v, position);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == LOADING_VIEW) {
            if (loadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_DEFAULT) {
                loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
                // Asked after this layout pass, so the listener may change the list at once.
                RequestLoadMoreListener listener = requestLoadMoreListener;
                recyclerView.post(listener::onLoadMoreRequested);
            }
            loadMoreView.convert(holder);
            return;
        }
        convert(holder, mData.get(position));
    }

    /**
     * Makes the holder class the subclass names for K: an inner class gets this adapter as its outer instance.
     */
    @SuppressWarnings("unchecked")
    private K createBaseViewHolder(View view) {
        Class<?> holderClass = findHolderClass(getClass());
        if (holderClass == null || holderClass == BaseViewHolder.class) {
            return (K) new BaseViewHolder(view);
        }
        try {
            Constructor<?> constructor;
            Object holder;
            if (holderClass.isMemberClass() && !Modifier.isStatic(holderClass.getModifiers())) {
                constructor = holderClass.getDeclaredConstructor(holderClass.getEnclosingClass(), View.class);
                constructor.setAccessible(true);
                holder = constructor.newInstance(this, view);
            } else {
                constructor = holderClass.getDeclaredConstructor(View.class);
                constructor.setAccessible(true);
                holder = constructor.newInstance(view);
            }
            return (K) holder;
        } catch (ReflectiveOperationException e) {
            // The library falls back to a plain BaseViewHolder when the holder class cannot be
            // built this way; this stub throws instead.
            throw new IllegalStateException("cannot create " + holderClass.getName(), e);
        }
    }

    private static Class<?> findHolderClass(Class<?> adapterClass) {
        for (Class<?> c = adapterClass; c != null && c != BaseQuickAdapter.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) {
                continue;
            }
            for (Type argument : ((ParameterizedType) type).getActualTypeArguments()) {
                Type raw = argument instanceof ParameterizedType ? ((ParameterizedType) argument).getRawType() : argument;
                if (raw instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) raw)) {
                    return (Class<?>) raw;
                }
            }
        }
        return null;
    }
}
