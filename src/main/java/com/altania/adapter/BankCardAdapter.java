/*
 * Feeds the bank card list. The adapter starts with no list and shows zero rows until setList
 * supplies one. Each row shows a bank icon found by a drawable name built from the bank code, the
 * bank name, a fixed card-type label and the card number. Rows reuse their views through a view
 * holder stored in the tag, so every field is rewritten on each bind.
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

/**
 * 我的银行卡列表：银行图标、银行名称、卡类型和卡号；列表之后通过setList传入。
 */
public class BankCardAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<BankCardInfo> list;
    private Context context;

    /**
     * The context is kept because each bind needs it to resolve the icon resource and the
     * card-type string.
     */
    public BankCardAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * Only swaps the reference; callers follow with notifyDataSetChanged.
     */
    public void setList(List<BankCardInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // Before setList the list is null and no rows are shown.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // This is only valid after setList; before that the list is null and the call throws.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeViewHolder holder;
        // A view without a holder tag is inflated again rather than cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.layout_bankcard_item, null);
            holder = new HomeViewHolder();
            holder.iv_bankType = (ImageView) convertView.findViewById(R.id.iv_bankType);
            holder.tv_bankType = (TextView) convertView.findViewById(R.id.tv_bankType);
            holder.tv_cardType = (TextView) convertView.findViewById(R.id.tv_cardType);
            holder.tv_cardNo = (TextView) convertView.findViewById(R.id.tv_cardNo);
            convertView.setTag(holder);
        } else {
            holder = (HomeViewHolder) convertView.getTag();
        }
        BankCardInfo info = list.get(position);
        // Icon looked up by drawable name "a" plus the bank code; failures are ignored so the name
        // and card number still show.
        try {
            String bankCode = info.getBankCode();
            // For example, bank code "ABC" looks up the drawable "aABC"; a null code gives
            // "anull".
            holder.iv_bankType.setBackgroundResource(Utils.getDrawResourceID(context, "a" + bankCode));
        } catch (Exception e) {
        }
        holder.tv_bankType.setText(info.getBankName());
        // The card type always shows the savings-deposit label; nothing in BankCardInfo is read
        // for it.
        holder.tv_cardType.setText(context.getResources().getString(R.string.str_savingsDepositCard));
        // The card number is shown exactly as it arrives, with no masking done here.
        holder.tv_cardNo.setText(info.getCardNo());
        return convertView;
    }

    private class HomeViewHolder {
        private ImageView iv_bankType;
        private TextView tv_bankType;
        private TextView tv_cardType;
        private TextView tv_cardNo;
    }
}
