/*
 * Lists MinePromoteInfo records, each row showing a phone, an amount, a text and a date. The list
 * arrives through setList, not the constructor, so the adapter reports zero rows until then. After
 * setList the caller must call notifyDataSetChanged for the view to refresh. getView reuses tagged
 * rows and rebinds every field on each call.
 */
package com.altania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.MinePromoteInfo;

import java.util.List;

public class PromoteAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<MinePromoteInfo> list;
    private Context context;
    public PromoteAdapter(Context context){
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * Only replaces the reference; it neither copies the list nor refreshes any view.
     */
    public void setList(List<MinePromoteInfo> list) {
        this.list = list;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HomeViewHolder holder;
        // Rows without a holder tag are inflated fresh, so the cast in the else branch always has
        // a holder to read.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.layout_promote_item, null);
            holder = new HomeViewHolder();
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        }else{
            holder = (HomeViewHolder) convertView.getTag();
        }
        MinePromoteInfo info = list.get(position);

        holder.tv_phone .setText(info.getPhone());
        // The amount text is the str_add_info string with getfAmount appended directly, with no
        // separator between them.
        holder.tv_amount.setText(context.getResources().getString(R.string.str_add_info)+info.getfAmount());
        holder.tv_context.setText(info.getContext());
        holder.tv_date.setText(info.getDate());
        return convertView;
    }

    private class HomeViewHolder {
        private TextView tv_phone;
        private TextView tv_amount;
        private TextView tv_context;
        private TextView tv_date;

    }
}
