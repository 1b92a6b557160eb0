/*
 * Shows car models grouped under headings; each row is a heading with a nested list of models
 * built with SpecificBaseAdapter. A tap on a model starts no screen. Instead it posts an
 * EventBusInfo of type 34 that carries the full model title and the model's id, for the subscriber
 * that handles that type. The brand name comes from the constructor and prefixes every title.
 */
package com.altania.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.EventBusInfo;
import com.altania.entity.SpecificChildInfo;
import com.altania.entity.SpecificInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 车款
 */
public class SpecificAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    private List<SpecificInfo> specifics;

    private String brandName;

    public SpecificAdapter(Activity activity, String brandName) {
        this.inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.brandName=brandName;
    }

    /**
     * Only swaps the reference; the list redraws after the adapter is notified. A null list shows
     * no rows.
     */
    public void setSpecifics(List<SpecificInfo> specifics) {
        this.specifics = specifics;
    }

    @Override
    public int getCount() {
        return specifics == null ? 0 : specifics.size();
    }

    @Override
    public Object getItem(int position) {
        return specifics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeViewHolder holder = null;
        if (convertView != null && convertView.getTag() != null) {
            holder = (HomeViewHolder) convertView.getTag();
        } else {
            // Reuses the heading-plus-list row layout that JuniorAdapter also inflates.
            convertView = inflater.inflate(R.layout.layout_junior_item, null);
            holder = new HomeViewHolder();
            holder.initialsView = (TextView) convertView.findViewById(R.id.tv_mainName);
            holder.childListView = (ListView) convertView.findViewById(R.id.listView);

            convertView.setTag(holder);
        }
        final SpecificInfo item = specifics.get(position);
        // final so the click listener can put this row's heading into the title.
        final String initials = item.getInitials();
        holder.initialsView.setText(initials);



        // Rebuilt on each bind so that a recycled row lists only the current heading's models.
        final SpecificBaseAdapter adapter = new SpecificBaseAdapter(activity, item.getChild());
        holder.childListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        holder.childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SpecificChildInfo child= (SpecificChildInfo) parent.getItemAtPosition(position);
                String specificName=child.getSpecificName();
                String uniacid=child.getUniacid();
                // The title is the brand, heading and model joined by single spaces, so "A", "B",
                // "C" give "A B C".
                EventBusInfo eventBus=new EventBusInfo(34,brandName+" "+initials+" "+specificName,uniacid);
                EventBus.getDefault().post(eventBus);
            }
        });


        return convertView;
    }
    private class HomeViewHolder {
        private TextView initialsView;//字首
        private ListView childListView;//车系
    }
}
