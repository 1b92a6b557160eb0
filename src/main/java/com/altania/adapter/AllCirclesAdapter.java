/*
 * Feeds a list view of circle categories. Each row shows the category's type name and, below it,
 * the names of its circles joined into one line. Rows are recycled through a view holder kept in
 * the view's tag. The list is kept by reference, so changes to it only show after the owner calls
 * notifyDataSetChanged.
 */
package com.altania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.AllCircleInfo;
import com.altania.entity.UCircleInfo;
import com.altania.utils.Utils;

import java.util.List;

/**
 * 全部圈子页的分类列表：每行显示分类名称和该分类下的圈子名称；点击进入该分类的圈子列表。
 */
public class AllCirclesAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Must not be null: getCount calls size on it directly.
     */
    private List<AllCircleInfo> list;

    public AllCirclesAdapter(Context context, List<AllCircleInfo> list) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
    }

    @Override
    public int getCount() {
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
        // A recycled view without a holder tag is inflated again, so only views built here are
        // reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.layout_allcircles_item, null);
            holder = new HomeViewHolder();
            holder.tv_typeName = (TextView) convertView.findViewById(R.id.tv_typeName);
            holder.tv_circleNames = (TextView) convertView.findViewById(R.id.tv_circleNames);
            convertView.setTag(holder);
        } else {
            holder = (HomeViewHolder) convertView.getTag();
        }
        AllCircleInfo info = list.get(position);
        holder.tv_typeName.setText(Utils.checkInfosIsEmpty(info.getTypeName()));
        // The circle names of this type joined by "、"; a type without circles shows nothing.
        StringBuilder names = new StringBuilder();
        // forumL may be null; that case is treated the same as an empty list.
        List<UCircleInfo> circles = info.getForumL();
        if (circles != null) {
            for (UCircleInfo circle : circles) {
                // The separator goes before every name except the first, e.g. circles A, B and C
                // give "A、B、C".
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(Utils.checkInfosIsEmpty(circle.getForumName()));
            }
        }
        holder.tv_circleNames.setText(names.toString());
        return convertView;
    }

    private class HomeViewHolder {
        private TextView tv_typeName;
        private TextView tv_circleNames;
    }
}
