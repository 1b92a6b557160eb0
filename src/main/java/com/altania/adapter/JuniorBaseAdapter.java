/*
 * Binds one child series name per row for the nested lists that JuniorAdapter builds inside each
 * heading row. JuniorAdapter handles the clicks, not this class.
 */
package com.altania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.JuniorChildInfo;

import java.util.List;

/**
 * 二系
 */
public class JuniorBaseAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<JuniorChildInfo> children;

    public JuniorBaseAdapter(Context context,  List<JuniorChildInfo> children){
        this.inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.context=context;
        this.children = children;
    }

    @Override
    public int getCount() {
        // A null children list counts as empty.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getItem(int position) {
        return children.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeViewHolder holder = null;
        // Reuses a recycled view only when it carries a holder tag, which avoids repeated
        // findViewById lookups.
        if (convertView != null && convertView.getTag() != null) {
            holder = (HomeViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.layout_basejunior_item, null);
            holder = new HomeViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_baseJunior);
            convertView.setTag(holder);
        }
        JuniorChildInfo item = children.get(position);
        holder.nameView.setText(item.getJuniorName());
        return convertView;
    }
    private class HomeViewHolder {
        private TextView nameView;
    }
}
