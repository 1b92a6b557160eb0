/*
 * Lists ServiceInfo services from setList, each row showing a picture, a name, a detail line, a
 * price and a check box. Each ServiceInfo holds its own check state: toggling the box writes the
 * state to the item, and every bind restores the box from the item, so recycled rows show the
 * right state. Tapping the row body reports the position and the box's current state to the
 * SelectPosition callback. That callback must be set before any tap, because it is called without
 * a null check.
 */
package com.altania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.ServiceInfo;
import com.altania.inteface.SelectPosition;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.Utils;

import java.util.List;

public class ServiceInfoAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ServiceInfo> list;
    private Context context;
    /**
     * Callback for row taps, given the position and whether that row's box is checked.
     */
    private SelectPosition selectPosition;

    public void setSelectPosition(SelectPosition selectPosition) {
        this.selectPosition = selectPosition;
    }

    public ServiceInfoAdapter(Context context){
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public void setList(List<ServiceInfo> list) {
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
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.layout_serviceinfo_item, null);
            holder = new HomeViewHolder();
            holder.layout_serviceInfo = (LinearLayout) convertView.findViewById(R.id.layout_serviceInfo);
            holder.iv_service = (ImageView) convertView.findViewById(R.id.iv_service);
            holder.tv_serviceName = (TextView) convertView.findViewById(R.id.tv_serviceName);
            holder.tv_salesVolume = (TextView) convertView.findViewById(R.id.tv_salesVolume);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.width = Utils.getScreenSize(context)[0]/4;
            params.height = Utils.getScreenSize(context)[0]/4;
            holder.iv_service.setLayoutParams(params);
            holder.cb_selelct = (CheckBox) convertView.findViewById(R.id.cb_selelct);
            convertView.setTag(holder);
        }else{
            holder = (HomeViewHolder) convertView.getTag();
        }
        final ServiceInfo info = list.get(position);

        // The URL joins the base URL, ConstantUtils.PATH_ADD and the picture path, with no check
        // for an empty path.
        Utils.showImageView(context,OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + info.getServicePicture(),holder.iv_service);
        holder.tv_serviceName.setText(info.getServiceName());
        holder.tv_salesVolume.setText(info.getServiceDetail());
        holder.tv_price.setText(info.getPrice());

        // The holder goes into a final local so the listeners below can reach the views of the row
        // bound by this call.
        final HomeViewHolder finalHolder = holder;
        // The listener is replaced before the box is set from the item. Restoring the state then
        // writes into this item, not into the item an earlier listener on this recycled row
        // captured.
        holder.cb_selelct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                finalHolder.cb_selelct.setChecked(isChecked);
                info.setChecked(isChecked);
            }
        });
        holder.cb_selelct.setChecked(info.isChecked());

        // The row click does not toggle the box; it only reports the box's current state for this
        // position.
        holder.layout_serviceInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPosition.position(position,finalHolder.cb_selelct.isChecked());
            }
        });
        return convertView;
    }

    private class HomeViewHolder {
        private ImageView iv_service;
        private TextView tv_serviceName;
        private TextView tv_salesVolume;
        private TextView tv_price;
        private CheckBox cb_selelct;
        private LinearLayout layout_serviceInfo;

    }

}
