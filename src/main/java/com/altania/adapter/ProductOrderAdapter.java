/*
 * Feeds a list view with rows for the ProductInfo list passed at construction, each row showing a
 * square picture, a name, spec and count lines, and a price. getView reuses a recycled row when it
 * carries a holder tag; otherwise it inflates a row, caches its child views in a holder and sizes
 * the picture once. It then binds the product at that position. getCount reports zero for a null
 * list, but getItem and getView index the list directly, so every position they get must be below
 * that count.
 */
package com.altania.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.ProductInfo;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.Utils;

import java.util.List;

public class ProductOrderAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ProductInfo> list;
    private Context context;

    /**
     * The inflater comes from the context's system service, and the list reference is stored
     * without copying, so the caller's later changes to it appear once the adapter is notified.
     */
    public ProductOrderAdapter(Context context, List<ProductInfo> list){
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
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
        // The position doubles as the row id, so an id follows the slot, not the product, when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeViewHolder holder;
        // A supplied view without a holder tag is inflated anew rather than cast, so the else
        // branch always finds a holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.layout_productorder_info_item, null);
            holder = new HomeViewHolder();
            holder.iv_service = (ImageView) convertView.findViewById(R.id.iv_service);
            holder.tv_productName = (TextView) convertView.findViewById(R.id.tv_serviceName);
            holder.tv_productCount_info = (TextView) convertView.findViewById(R.id.tv_productCount_info);
            holder.tv_spec = (TextView) convertView.findViewById(R.id.tv_spec);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);

            // The picture is made square at a quarter of the first value from Utils.getScreenSize:
            // 1080 gives 270 by 270. This runs only when a row is inflated, not on each bind.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.width = Utils.getScreenSize(context)[0]/4;
            params.height = Utils.getScreenSize(context)[0]/4;
            holder.iv_service.setLayoutParams(params);
            convertView.setTag(holder);
        }else{
            holder = (HomeViewHolder) convertView.getTag();
        }
        ProductInfo info = list.get(position);

        String productPic = info.getProductPic();
        // With no picture path the image is cleared and a stub colour set, so a recycled row does
        // not keep the previous product's picture.
        if(!TextUtils.isEmpty(productPic)){
            Utils.showImageView(context,OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + productPic,holder.iv_service);
        }else{
            holder.iv_service.setImageDrawable(null);
            holder.iv_service.setBackgroundColor(context.getResources().getColor(R.color.color_showstub));
        }

        holder.tv_productName.setText(info.getProductName());
        String productCount = info.getProductCount();
        // The spec and count lines both format the same productCount, each into its own string
        // resource.
        holder.tv_spec.setText(String.format(context.getResources().getString(R.string.str_spec),productCount));
        holder.tv_productCount_info.setText(String.format(context.getResources().getString(R.string.str_productCount),productCount));
        holder.tv_price.setText(info.getYprice());
        return convertView;
    }

    private class HomeViewHolder {
        private ImageView iv_service;
        private TextView tv_productName;
        private TextView tv_spec;
        private TextView tv_productCount_info;
        private TextView tv_price;
    }
}
