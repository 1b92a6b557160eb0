/*
 * Lists BankCardInfo cards from setList for choosing one, each row showing a bank icon, the bank
 * name, the card number followed by a card-type label, and a selection mark. The adapter keeps no
 * selection state: the mark shows only on the row at position 0.
 */
package com.altania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.BankCardInfo;
import com.altania.utils.Utils;

import java.util.List;

public class SelectPutForwardBankCardAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<BankCardInfo> list;
    private Context context;
    public SelectPutForwardBankCardAdapter(Context context){
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public void setList(List<BankCardInfo> list) {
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
        HomeViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.layout_selectputforwardbank_item, null);
            holder = new HomeViewHolder();
            holder.iv_bankType = (ImageView) convertView.findViewById(R.id.iv_bankType);
            holder.tv_bankType = (TextView) convertView.findViewById(R.id.tv_bankType);
            holder.iv_seclect = (ImageView) convertView.findViewById(R.id.iv_seclect);
            holder.tv_cardNo = (TextView) convertView.findViewById(R.id.tv_cardNo);
            convertView.setTag(holder);
        }else{
            holder = (HomeViewHolder) convertView.getTag();
        }
        BankCardInfo info = list.get(position);
        try{
            String bankCode = info.getBankCode();
            // The icon resource name is a plus the bank code, as in a01 for code 01. A failing
            // lookup is ignored, and the row keeps whatever background it had.
            holder.iv_bankType.setBackgroundResource(Utils.getDrawResourceID(context,"a"+bankCode));
        }catch (Exception e){
        }

        holder.tv_bankType.setText(info.getBankName());
        // Two spaces separate the card number from the str_savingsDepositCard label.
        holder.tv_cardNo.setText(info.getCardNo()+"  "+context.getResources().getString(R.string.str_savingsDepositCard));
        // Both branches set the visibility, so a recycled row that once held position 0 loses its
        // mark.
        if(position == 0){
            holder.iv_seclect.setVisibility(View.VISIBLE);
        }else{
            holder.iv_seclect.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class HomeViewHolder {
        private TextView tv_bankType;
        private ImageView iv_bankType;
        private ImageView iv_seclect;
        private TextView tv_cardNo;
    }
}
