/*
 * Feeds the hot-city grid with plain city-name strings, one per cell. It holds the caller's list
 * by reference and reuses cells through a view holder in the tag.
 */
package com.altania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altania.caruu.R;

import java.util.List;

/**
 * 选择城市页头部的热门城市网格，每格显示一个城市名。
 */
public class CYBChangeCityGridViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<String> list;

    public CYBChangeCityGridViewAdapter(Context context, List<String> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must not be null; an empty list gives an empty grid.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            // Inflating against the parent without attaching lets the grid's layout params apply
            // to the cell.
            convertView = mInflater.inflate(R.layout.layout_hotcity_item, parent, false);
            holder = new HomeViewHolder();
            holder.tv_cityName = (TextView) convertView.findViewById(R.id.tv_cityName);
            convertView.setTag(holder);
        } else {
            holder = (HomeViewHolder) convertView.getTag();
        }
        // Every bind rewrites the name, so a recycled cell never keeps another city's text.
        holder.tv_cityName.setText(list.get(position));
        return convertView;
    }

    private class HomeViewHolder {
        private TextView tv_cityName;
    }
}
