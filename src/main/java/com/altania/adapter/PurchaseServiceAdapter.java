/*
 * Builds rows for the PurchaseServiceInfo list given at construction, each with a square service
 * picture, a name, a detail line and a price. getView recycles tagged rows. Only when it has to
 * inflate does it create and cache a holder and set the square picture size. It then binds the
 * item at that position. Positions passed to getItem and getView must be below getCount, which is
 * zero for a null list.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altania.caruu.R;
import com.altania.entity.PurchaseServiceInfo;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.Utils;

import java.util.List;

public class PurchaseServiceAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<PurchaseServiceInfo> list;
    private Context context;
    private ImageLoader imageLoader;
    public PurchaseServiceAdapter(Context context, List<PurchaseServiceInfo> list){
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.list = list;
        imageLoader = ImageLoader.getInstance();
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
            convertView = mInflater.inflate(R.layout.layout_purchaseserviceinfo_item, null);
            holder = new HomeViewHolder();
            holder.iv_service = (ImageView) convertView.findViewById(R.id.iv_service);
            holder.tv_serviceName = (TextView) convertView.findViewById(R.id.tv_serviceName);
            holder.tv_salesVolume = (TextView) convertView.findViewById(R.id.tv_salesVolume);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);

            // New params replace the layout's own, and width and height are both set to a quarter
            // of the first value from Utils.getScreenSize. For example, 720 gives a 180 by 180
            // picture. This happens once per inflated row, not once per bind.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.width = Utils.getScreenSize(context)[0]/4;
            params.height = Utils.getScreenSize(context)[0]/4;
            holder.iv_service.setLayoutParams(params);
            convertView.setTag(holder);
        }else{
            holder = (HomeViewHolder) convertView.getTag();
        }
        PurchaseServiceInfo info = list.get(position);

        String servicePicture = info.getServicePicture();
        // The picture URL is the base URL, then ConstantUtils.PATH_ADD, then the stored path. An
        // empty path instead clears the image and paints the stub colour, so a reused row drops
        // its old picture.
        if(!TextUtils.isEmpty(servicePicture)){
            Utils.showImageView(context,OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + servicePicture,holder.iv_service);
        }else{
            holder.iv_service.setImageDrawable(null);
            holder.iv_service.setBackgroundColor(context.getResources().getColor(R.color.color_showstub));
        }
        // The name view shows getTwiTypeIdName, and the sales-volume view shows the service
        // detail, not a count.
        holder.tv_serviceName.setText(info.getTwiTypeIdName());
        holder.tv_salesVolume.setText(info.getServiceDetail());
        holder.tv_price.setText(info.getYprice());
        return convertView;
    }

    private class HomeViewHolder {
        private ImageView iv_service;
        private TextView tv_serviceName;
        private TextView tv_salesVolume;
        private TextView tv_price;

    }
}
