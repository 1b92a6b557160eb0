/*
 * Lists car brands grouped by first letter and draws a letter header only on the first brand of
 * each group. getPositionForLetter finds where a letter's group starts, and getView uses it to
 * decide whether a row gets a header. The list must already be sorted by first letter for each
 * letter to appear only once.
 */
package com.altania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.UserEntity;

import java.util.List;

/**
 * 车型品牌
 */
public class CarBrandAdapter extends BaseAdapter {
    private Context context;
    private List<UserEntity> users;

    public CarBrandAdapter(Context context, List<UserEntity> users) {
        this.context = context;
        this.users = users;
    }
    /**
     * Does a linear, case-insensitive scan and returns the index of the first brand whose first
     * letter matches, or -1 if none does. For letters A, A, B, the input "b" gives 2.
     */
    public int getPositionForLetter(String section) {
        for (int i = 0; i < getCount(); i++) {
            if (section.equalsIgnoreCase(users.get(i).getFirstLetter())) {
                return i;
            }
        }
        return -1;
    }
    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final UserEntity mContent = users.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.recycle_item_layout, null);
            holder.letterView = (TextView) convertView.findViewById(R.id.tv_catalog);//首字母
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);//品牌名称
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With letters A, A, B, rows 0 and 2 are the first matches of their groups and show "A"
        // and "B". Row 1 finds index 0 and hides its header. Each row repeats the scan, so binding
        // one row takes time linear in the list size.
        if (position == getPositionForLetter(users.get(position).getFirstLetter())) {
            holder.letterView.setVisibility(View.VISIBLE);
            holder.letterView.setText(mContent.getFirstLetter().toUpperCase());
        } else {
            holder.letterView.setVisibility(View.GONE);
        }
        holder.nameView.setText(users.get(position).getBrandName());
        return convertView;
    }
    static final class ViewHolder {
        TextView letterView;//字首
        TextView nameView;//品牌名称
    }
}
