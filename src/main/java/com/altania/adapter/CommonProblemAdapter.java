/*
 * Shows ProblemInfo entries as rows that hold only each entry's title, reusing inflated rows
 * through a holder stored in the view tag. Callers fill the list with addList and empty it with
 * clearList; neither notifies the view, so notifyDataSetChanged must follow.
 */
package com.altania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.ProblemInfo;

import java.util.ArrayList;
import java.util.List;

public class CommonProblemAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<ProblemInfo> list;

    public CommonProblemAdapter(Context context) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.list = new ArrayList<>();
    }

    public void clearList() {
        if (list.size() > 0) {
            list.clear();
        }
    }

    /**
     * Appends after the existing entries and keeps duplicates.
     */
    public void addList(List<ProblemInfo> list) {
        this.list.addAll(list);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeViewHolder holder;
        // A recycled row is reused only when it carries a holder tag; otherwise the layout is
        // inflated without a parent and its title view is cached.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.layout_commonproblem_item, null);
            holder = new HomeViewHolder();

            holder.tv_title = convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);

        } else {
            holder = (HomeViewHolder) convertView.getTag();
        }

        ProblemInfo problemInfo = list.get(position);

        holder.tv_title.setText(problemInfo.getTitle());

        return convertView;
    }

    private class HomeViewHolder {
        private TextView tv_title;
    }
}
