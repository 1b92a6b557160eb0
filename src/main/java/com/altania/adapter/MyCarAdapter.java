/*
 * Lists the user's vehicles with plate, model line, mileage, image and a default marker. Each row
 * also has buttons to make the car the default, delete it or edit it. The host supplies the list
 * through setCars, and the three buttons report to a SetCarOperationListener. Each bind reattaches
 * the click handlers so they act on the row's current vehicle.
 */
package com.altania.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.VehicleModelInfo;
import com.altania.inteface.SetCarOperationListener;
import com.altania.utils.Utils;

import java.util.List;

/**
 * 我的车辆
 */
public class MyCarAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<VehicleModelInfo> cars;

    /**
     * Receives the button actions. It must be set before any button is tapped, because the click
     * handlers call it without a null check.
     */
    private SetCarOperationListener listener;//车辆操作监听

    public MyCarAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.context=context;
    }
    public void setOperationListener(SetCarOperationListener listener){
        this.listener=listener;
    }

    /**
     * Only replaces the reference; the ListView does not redraw until the adapter is notified.
     */
    public void setCars(List<VehicleModelInfo> cars) {
        this.cars = cars;
    }

    @Override
    public int getCount() {
        // Until setCars is called, or if it is given null, the list shows no rows.
        return cars == null ? 0 : cars.size();
    }

    @Override
    public Object getItem(int position) {
        return cars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeViewHolder holder = null;
        if (convertView != null && convertView.getTag() != null) {
            holder = (HomeViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.layout_mycar_item, null);
            holder = new HomeViewHolder();
            holder.licensePlateView = (TextView) convertView.findViewById(R.id.tv_licensePlate);
            holder.defaultView = (TextView) convertView.findViewById(R.id.tv_default);
            holder.brandView = (TextView) convertView.findViewById(R.id.tv_brandName);
            holder.mileageView= (TextView) convertView.findViewById(R.id.tv_mileage);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);

            holder.setDefaultView = (TextView) convertView.findViewById(R.id.iv_setDefault);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_delete);
            holder.modifyView = (ImageView) convertView.findViewById(R.id.iv_modify);
            convertView.setTag(holder);
        }
        // final so the click handlers below capture this row's vehicle.
        final VehicleModelInfo item = cars.get(position);
        holder.licensePlateView.setText(Utils.checkInfosIsEmpty(item.getLicensePlate()));//车牌号
        // Each part but the last gets a trailing space, so "X", "Y", "2018", "Z" give "X Y 2018
        // Z".
        String brand=Utils.checkInfosIsEmpty(item.getBrandName())+" ";
        String juniorName=Utils.checkInfosIsEmpty(item.getJuniorName())+" ";
        String yearName=Utils.checkInfosIsEmpty(item.getYearName())+" ";
        String specificName=Utils.checkInfosIsEmpty(item.getSpecificName());
        holder.brandView.setText(brand+juniorName+yearName+specificName);//车辆信息

        String mileage=Utils.checkInfosIsEmpty(item.getMileage());//行驶里程
        // Shows label + mileage + unit, so "1200" is framed by the label string and the km string.
        // An empty mileage clears the text.
        if(!TextUtils.isEmpty(mileage)){
            holder.mileageView.setText(context.getResources().getString(R.string.str_mileage_info)+mileage+context.getResources().getString(R.string.str_km));
        }else{
            holder.mileageView.setText("");
        }
        //0：不是默认；1：是默认
        int isDefault=item.getIsDefault();
        // For 0 or 1, exactly one of the marker and the set-default button is visible. Any other
        // value leaves both as a recycled row last set them.
        switch (isDefault){
            case 0:
                holder.defaultView.setVisibility(View.GONE);
                holder.setDefaultView.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.defaultView.setVisibility(View.VISIBLE);
                holder.setDefaultView.setVisibility(View.GONE);
                break;
        }
        Utils.loadImage(context, item.getImage(), holder.imageView);


        // useVehicle and showDeleteDialog receive only the vehicle's uuid, while editVehicle
        // receives the whole item.
        holder.setDefaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.useVehicle(item.getUuid());
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showDeleteDialog(item.getUuid());
            }
        });
        holder.modifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.editVehicle(item);
            }
        });
        return convertView;
    }
    private class HomeViewHolder {
        private TextView licensePlateView;//车牌
        private TextView defaultView;//默认标志
        private TextView brandView;//车辆品牌
        private TextView mileageView;//行驶里程
        private ImageView imageView;//图片

        private TextView setDefaultView;//设置默认车辆
        private ImageView deleteView;//删除车辆
        private ImageView modifyView;//修改车辆
    }
}
