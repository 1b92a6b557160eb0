/*
 * Lists BankInfo entries from setList, each row showing a bank icon and the bank name. The icon is
 * found by resource name: the bank code is prefixed with the letter a and passed to
 * Utils.getDrawResourceID, so bank code 01 is looked up as a01.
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
import com.altania.entity.BankInfo;
import com.altania.utils.Utils;

import java.util.List;

public class SelectBankAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<BankInfo> list;
    private Context context;
    public SelectBankAdapter(Context context){
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setList(List<BankInfo> list) {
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
        // Missing or untagged views are inflated and given a holder; tagged ones are reused as
        // they are.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.layout_selectbank_item, null);
            holder = new HomeViewHolder();
            holder.iv_bankType = (ImageView) convertView.findViewById(R.id.iv_bankType);
            holder.tv_bankType= (TextView) convertView.findViewById(R.id.tv_bankType);
            convertView.setTag(holder);
        }else{
            holder = (HomeViewHolder) convertView.getTag();
        }
        BankInfo info = list.get(position);
        // Any exception from the lookup is swallowed, and the icon's background stays as it was.
        // On a reused row that is the previous bank's icon. The name below is still set.
        try{
            String bankCode = info.getBankCode();
            holder.iv_bankType.setBackgroundResource(Utils.getDrawResourceID(context,"a"+bankCode));
        }catch (Exception e){
        }
        holder.tv_bankType.setText(info.getBankName());
        return convertView;
    }

    private class HomeViewHolder {
        private TextView tv_bankType;
        private ImageView iv_bankType;
    }
}
