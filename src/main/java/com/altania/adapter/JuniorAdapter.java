/*
 * Shows car series grouped under headings; each row holds a heading and a nested list of the
 * sub-series beneath it. getView binds a JuniorBaseAdapter over the row's children. A tap on a
 * child opens CarBrandSpecificActivity with the brand and child names plus the child's id. The
 * brand name is fixed at construction and shared by every row.
 */
package com.altania.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altania.activity.CarBrandSpecificActivity;
import com.altania.caruu.R;
import com.altania.entity.JuniorChildInfo;
import com.altania.entity.JuniorInfo;
import com.altania.utils.Utils;

import java.util.List;

/**
 * 主系
 */
public class JuniorAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    private List<JuniorInfo> juniors;
    private String brandName;

    public JuniorAdapter(Activity activity, List<JuniorInfo> juniors,String brandName) {
        this.inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.juniors = juniors;
        this.brandName=brandName;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return juniors == null ? 0 : juniors.size();
    }

    @Override
    public Object getItem(int position) {
        return juniors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeViewHolder holder = null;
        // A recycled view is reused only if it carries a holder tag; otherwise a fresh row is
        // inflated and tagged.
        if (convertView != null && convertView.getTag() != null) {
            holder = (HomeViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.layout_junior_item, null);
            holder = new HomeViewHolder();
            holder.initialsView = (TextView) convertView.findViewById(R.id.tv_mainName);
            holder.listView = (ListView) convertView.findViewById(R.id.listView);
            convertView.setTag(holder);

        }
        JuniorInfo item = juniors.get(position);
        holder.initialsView.setText(item.getInitials());

        // The inner adapter and click listener are rebuilt on every bind, so a recycled row shows
        // and opens only the current item's children.
        JuniorBaseAdapter adapter = new JuniorBaseAdapter(activity, item.getChild());
        holder.listView.setAdapter(adapter);
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JuniorChildInfo info= (JuniorChildInfo) parent.getItemAtPosition(position);
                String uniacid=info.getUniacid();
                String juniorName=info.getJuniorName();
                Bundle bundle=new Bundle();
                // The title joins the brand and child names with one space, so brand "A" and child
                // "B" give "A B".
                bundle.putString("name",brandName+" "+juniorName);
                bundle.putString("uniacid",uniacid);
                Utils.startActivity(activity, CarBrandSpecificActivity.class,bundle);
            }
        });
        adapter.notifyDataSetChanged();
        return convertView;
    }
    private class HomeViewHolder {
        private TextView initialsView;//字首
        private ListView listView;//二系
    }
}
