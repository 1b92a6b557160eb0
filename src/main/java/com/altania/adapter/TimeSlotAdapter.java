/*
 * Binds booking time slots; each row shows a time range and a button-styled label that reads
 * either full or bookable. ReservationServiceActivity creates one for each chosen day and handles
 * the taps itself.
 */
package com.altania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.TimeSlot;

import java.util.ArrayList;

/**
 * 时间段
 */
public class TimeSlotAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;

    private ArrayList<TimeSlot> slots;

    public TimeSlotAdapter(Context context, ArrayList<TimeSlot> slots){
        this.inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.context=context;

        this.slots = slots;
    }


    @Override
    public int getCount() {
        // A null slot list counts as empty.
        return slots == null ? 0 : slots.size();
    }

    @Override
    public Object getItem(int position) {
        return slots.get(position);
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
            convertView = inflater.inflate(R.layout.layout_timesolt_item, null);
            holder = new HomeViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_timeSolt);
            holder.orderView = (TextView) convertView.findViewById(R.id.tv_order);
            convertView.setTag(holder);
        }
        TimeSlot item = slots.get(position);
        // Start and end times are joined with a hyphen, so "09:00" and "10:00" give "09:00-10:00".
        holder.timeView.setText(item.getsTime()+"-"+item.geteTime());

        // A switch on a null String throws. Catching it here keeps the row drawn with its time
        // even when the status is missing, and clears the button a recycled row drew.
        try {
            String isNormal=item.getIsNormal();
            // Status "0" draws the full style and "1" the bookable one. Any other non-null value
            // leaves the label as the recycled row last set it.
            switch (isNormal){
                case "0"://满了
                    holder.orderView.setBackgroundResource(R.drawable.shape_subscribe_full);
                    holder.orderView.setText(context.getResources().getString(R.string.str_alreadyFull));
                    break;
                case "1"://去预约
                    holder.orderView.setBackgroundResource(R.drawable.shape_subscribe);
                    holder.orderView.setText(context.getResources().getString(R.string.str_reservation));
                    break;
            }
        }catch (Exception e){
            // A resource id of 0 removes the background.
            holder.orderView.setBackgroundResource(0);
            holder.orderView.setText("");
        }

        return convertView;
    }
    private class HomeViewHolder {
        private TextView timeView;
        private TextView orderView;
    }
}
