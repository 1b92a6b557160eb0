/*
 * Stand-in for the IndexableRecyclerView library's header adapter (not served by any registry):
 * rows shown above the indexed entries of an IndexableLayout.
 */
package me.yokeyword.indexablerv;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * 索引列表顶部的头部：每个数据一行，title 不为 null 时先显示一行标题
 */
public abstract class IndexableHeaderAdapter<T> {

    /** The side index label; this stand-in has no side index bar, so it is only kept. */
    private final String index;
    final String title;
    final List<T> datas;

    public IndexableHeaderAdapter(String index, String title, List<T> datas) {
        this.index = index;
        this.title = title;
        this.datas = datas;
    }

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    /**
     * 头部行的 view type，与其他头部不同
     */
    public abstract int getItemViewType();
}
