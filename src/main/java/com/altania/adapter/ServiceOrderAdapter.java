/*
 * Binds a list of ServiceInfo records to list rows, reusing recycled rows through a holder kept in
 * each row's tag. getCount reports zero for a null list, while getItem and getView index the list
 * directly, so they are only called for positions below that count. Each row shows a remote image,
 * a name, a detail text and a price. The image address is built from the base URL, a path constant
 * and the record's picture field.
 */
package com.altania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.ServiceInfo;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.Utils;

import java.util.List;

public class ServiceOrderAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private List<ServiceInfo> list;

    public ServiceOrderAdapter(Context context, List<ServiceInfo> list) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        // A null list yields zero rows instead of an exception.
        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        HomeViewHolder holder = null;
        // A recycled row is reused only when it carries a holder tag; otherwise a new row is
        // inflated and its child views are looked up once and cached in the tag.
        if (convertView != null && convertView.getTag() != null) {
            holder = (HomeViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(
                    R.layout.layout_purchaseserviceinfo_item, null);
            holder = new HomeViewHolder();
            holder.iv_service = (ImageView) convertView.findViewById(R.id.iv_service);
            holder.tv_serviceName = (TextView) convertView.findViewById(R.id.tv_serviceName);
            // The holder's type-name slot is bound to the tv_salesVolume view, so the service
            // detail text appears in that view.
            holder.tv_typeName = (TextView) convertView.findViewById(R.id.tv_salesVolume);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);

            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The icon is made square at a quarter of the first value from Utils.getScreenSize;
            // for example 1080 gives 270 by 270 pixels. This runs only on inflation, so recycled
            // rows keep the size already set.
            para.width = Utils.getScreenSize(context)[0] / 4;
            para.height = Utils.getScreenSize(context)[0] / 4;
            holder.iv_service.setLayoutParams(para);

            convertView.setTag(holder);
        }
        /**
         * 获取item里面显示的内容
         */
        ServiceInfo info = list.get(position);
        // The three parts are joined as plain strings, with no separator added here.
        String imageUrl = OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + info.getServicePicture();
        Utils.showImageView(context, imageUrl, holder.iv_service);
        holder.tv_serviceName.setText(info.getTypeML());
        holder.tv_typeName.setText(info.getServiceDetail());
        holder.tv_price.setText(info.getPrice());
        return convertView;
    }

    private class HomeViewHolder {
        private ImageView iv_service;// 服务图标
        private TextView tv_serviceName;// 服务名
        private TextView tv_typeName;// 服务类型
        private TextView tv_price;// 价格
    }
}
