/*
 * Feeds a paged bill list. Each page is added with addList, which copies its rows into the
 * adapter's own list and records the bill type that page was requested with. clearList empties the
 * list before a new query starts. When a row is bound, that single stored type decides the sign in
 * front of every amount.
 */
package com.altania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.BillInfo;
import com.altania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 账单列表：名称、时间和金额；分页数据通过addList追加，clearList清空。
 * 金额前的符号由账单类型决定：1消费、4提现为"-"，2返佣、3充值为"+"。
 */
public class BillAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The adapter owns this list; addList copies elements into it and keeps no reference to the
     * caller's list.
     */
    private List<BillInfo> list = new ArrayList<>();
    /**
     * There is one type for the whole list, so the last addList call sets the sign for all rows,
     * older ones included.
     */
    private String status;//当前列表的账单类型 1.消费 2.返佣 3.充值 4.提现

    public BillAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends one page; status is the bill type the page was requested with.
     */
    public void addList(List<BillInfo> list, String status) {
        this.list.addAll(list);
        this.status = status;
    }

    /**
     * This neither resets status nor notifies the view; the caller has to refresh.
     */
    public void clearList() {
        list.clear();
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
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.layout_bill_item, null);
            holder = new HomeViewHolder();
            holder.tv_billTitle = (TextView) convertView.findViewById(R.id.tv_billTitle);
            holder.tv_billDate = (TextView) convertView.findViewById(R.id.tv_billDate);
            holder.tv_billAmount = (TextView) convertView.findViewById(R.id.tv_billAmount);
            convertView.setTag(holder);
        } else {
            holder = (HomeViewHolder) convertView.getTag();
        }
        BillInfo info = list.get(position);
        holder.tv_billTitle.setText(Utils.checkInfosIsEmpty(info.getTitle()));
        holder.tv_billDate.setText(Utils.checkInfosIsEmpty(info.getCreatedDate()));
        // For example, status "4" with amount "20.00" shows "-20.00", and status "2" shows
        // "+20.00"; a null or unknown status also gives "+".
        String sign = ("1".equals(status) || "4".equals(status)) ? "-" : "+";
        holder.tv_billAmount.setText(sign + Utils.checkInfosIsEmpty(info.getAmount()));
        return convertView;
    }

    private class HomeViewHolder {
        private TextView tv_billTitle;
        private TextView tv_billDate;
        private TextView tv_billAmount;
    }
}
