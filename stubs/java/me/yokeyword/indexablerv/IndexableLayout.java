/*
 * Stand-in for the IndexableRecyclerView library's indexed list (not served by any registry): a
 * small replacement. A FrameLayout holding a RecyclerView that lists, in this order: every header
 * adapter's rows (a title row first when its title is not null), then the IndexableAdapter's
 * entries grouped under letter title rows A..Z, then "#" for entries whose index text gives no
 * letter. The letter of an entry is the first letter of the pinyin of getFieldIndexBy() (Chinese
 * collation buckets of android.icu AlphabeticIndex, Android 7+; before that the first character
 * when it is a Latin letter). Within a letter the entries keep the order they were given in
 * (compare mode 0, the only one the app uses). A click on an entry row reaches the adapter's
 * OnItemContentClickListener. There is no side index bar, so setOverlayStyle_Center changes
 * nothing.
 */
package me.yokeyword.indexablerv;

import android.content.Context;
import android.icu.text.AlphabeticIndex;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 按字母索引排列的列表
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class IndexableLayout extends FrameLayout {

    private static final int TYPE_TITLE = Integer.MAX_VALUE;
    private static final int TYPE_CONTENT = Integer.MAX_VALUE - 1;
    private static final String OTHER_LETTER = "#";

    private final RecyclerView recyclerView;
    private final List<IndexableHeaderAdapter> headerAdapters = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();
    private IndexableAdapter adapter;

    /** One line of the list: a title, a header item or an entry. */
    private static class Row {
        int viewType;
        String title;
        IndexableHeaderAdapter header;
        Object item;
        int originalPosition;
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setAdapter(new RowAdapter());
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        this.adapter = adapter;
        adapter.onDataChanged = new Runnable() {
            @Override
            public void run() {
                buildRows();
            }
        };
        buildRows();
    }

    public <T> void addHeaderAdapter(IndexableHeaderAdapter<T> headerAdapter) {
        headerAdapters.add(headerAdapter);
        buildRows();
    }

    /** 索引浮层居中显示：没有侧边索引栏，不做任何事 */
    public void setOverlayStyle_Center() {
    }

    /** 排序方式：0 = 按索引字母排，同一字母内保持原顺序 */
    public void setCompareMode(int mode) {
    }

    private void buildRows() {
        rows.clear();
        for (IndexableHeaderAdapter header : headerAdapters) {
            if (header.title != null) {
                rows.add(titleRow(header.title));
            }
            for (Object item : header.datas) {
                Row row = new Row();
                row.viewType = header.getItemViewType();
                row.header = header;
                row.item = item;
                rows.add(row);
            }
        }
        if (adapter != null && adapter.getDatas() != null) {
            final List<IndexableEntity> datas = adapter.getDatas();
            final List<String> letters = indexLetters(datas);
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                order.add(i);
            }
            // Collections.sort is stable, so entries of one letter keep their given order.
            Collections.sort(order, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    return letterRank(letters.get(a)) - letterRank(letters.get(b));
                }
            });
            String lastLetter = null;
            for (int i : order) {
                if (!letters.get(i).equals(lastLetter)) {
                    lastLetter = letters.get(i);
                    rows.add(titleRow(lastLetter));
                }
                Row row = new Row();
                row.viewType = TYPE_CONTENT;
                row.item = datas.get(i);
                row.originalPosition = i;
                rows.add(row);
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private static Row titleRow(String title) {
        Row row = new Row();
        row.viewType = TYPE_TITLE;
        row.title = title;
        return row;
    }

    /** A..Z rank 0..25, "#" last. */
    private static int letterRank(String letter) {
        return OTHER_LETTER.equals(letter) ? 26 : letter.charAt(0) - 'A';
    }

    private static List<String> indexLetters(List<IndexableEntity> datas) {
        AlphabeticIndex.ImmutableIndex<String> index = null;
        if (Build.VERSION.SDK_INT >= 24) {
            index = new AlphabeticIndex<String>(Locale.CHINA).buildImmutableIndex();
        }
        List<String> letters = new ArrayList<>();
        for (IndexableEntity entity : datas) {
            String field = entity.getFieldIndexBy();
            String letter = "";
            if (field != null && field.length() > 0) {
                letter = index != null ? index.getBucket(index.getBucketIndex(field)).getLabel()
                        : field.substring(0, 1).toUpperCase(Locale.US);
            }
            boolean isLetter = letter.length() == 1 && letter.charAt(0) >= 'A' && letter.charAt(0) <= 'Z';
            letters.add(isLetter ? letter : OTHER_LETTER);
        }
        return letters;
    }

    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                return adapter.onCreateTitleViewHolder(parent);
            }
            if (viewType == TYPE_CONTENT) {
                return adapter.onCreateContentViewHolder(parent);
            }
            for (IndexableHeaderAdapter header : headerAdapters) {
                if (header.getItemViewType() == viewType) {
                    return header.onCreateContentViewHolder(parent);
                }
            }
            throw new IllegalStateException("no adapter for view type " + viewType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final Row row = rows.get(position);
            if (row.viewType == TYPE_TITLE) {
                adapter.onBindTitleViewHolder(holder, row.title);
            } else if (row.viewType == TYPE_CONTENT) {
                adapter.onBindContentViewHolder(holder, (IndexableEntity) row.item);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IndexableAdapter.OnItemContentClickListener listener = adapter.getOnItemContentClickListener();
                        if (listener != null) {
                            listener.onItemClick(v, row.originalPosition, holder.getAdapterPosition(), row.item);
                        }
                    }
                });
            } else {
                row.header.onBindContentViewHolder(holder, row.item);
            }
        }
    }
}
