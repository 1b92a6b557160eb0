/*
 * Lists LevelInfo membership levels, each row showing a name, a formatted price, an optional
 * struck-through original price and a check box. The list stays null until setList is called, and
 * getCount returns 0 until then. Each row's check box simply reflects the entry's isSelect flag at
 * bind time.
 */
package com.altania.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.LevelInfo;

import java.util.List;

/**
 * 会员级别适配器
 */
public class MemberLevelAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<LevelInfo> list;
    private Context context;

    /**
     * No list is set here, so the adapter is empty until setList is called.
     */
    public MemberLevelAdapter(Context context){
       mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context=context;
    }

    /**
     * Stores the caller's list without copying it and does not notify the view, so the caller must
     * call notifyDataSetChanged.
     */
    public void setList(List<LevelInfo> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeViewHolder mHolder = null;
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.layout_memberlevel_item, null);
            mHolder = new HomeViewHolder();
            mHolder.layout_memberInfo = (LinearLayout)convertView.findViewById(R.id.layout_memberInfo);
            mHolder.tv_memberName = (TextView)convertView.findViewById(R.id.tv_memberName);
            mHolder.tv_originalPrice = (TextView)convertView.findViewById(R.id.tv_originalPrice);
            mHolder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
            mHolder.layout_originalPrice = (LinearLayout)convertView.findViewById(R.id.layout_originalPrice);
            mHolder.ck_select = (CheckBox)convertView.findViewById(R.id.ck_select);

            convertView.setTag(mHolder);
        } else {
            mHolder = (HomeViewHolder) convertView.getTag();
        }

        LevelInfo info = list.get(position);
        mHolder.tv_memberName.setText(info.getMark());
        // The price is inserted into the same str_productPrice format string that the goods grid
        // uses.
        mHolder.tv_price.setText(String.format(context.getResources().getString(R.string.str_productPrice),info.getPrice()));

        String zk = info.getZk();
        // A non-empty zk is shown in the original-price block; an empty one hides the block, so
        // recycled rows do not show the previous level's value.
        if(!TextUtils.isEmpty(zk)){
            mHolder.layout_originalPrice.setVisibility(View.VISIBLE);
            mHolder.tv_originalPrice.setText(zk);
            // Strike-through is added to the paint's flags, keeping the others such as anti-aliasing.
            mHolder.tv_originalPrice.getPaint().setFlags(mHolder.tv_originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            mHolder.layout_originalPrice.setVisibility(View.GONE);
        }

        // The box is set from the entry on every bind, so a recycled row shows the state of its
        // current level.
        mHolder.ck_select.setChecked(info.isSelect());
        return convertView;
    }

    private class HomeViewHolder {
        private TextView tv_price;
        private TextView tv_originalPrice;
        private TextView tv_memberName;
        private LinearLayout layout_originalPrice;
        private LinearLayout layout_memberInfo;
        private CheckBox ck_select;
    }
}
