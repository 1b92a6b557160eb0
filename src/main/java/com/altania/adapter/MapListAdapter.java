/*
 * Lists map app choices, with each Integer code shown in a row as a fixed Chinese map name. The
 * codes come from the list given to the constructor, and the switch compares them with the
 * ConstantUtils map type constants. A code that matches none of them shows an empty row.
 */
package com.altania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.utils.ConstantUtils;

import java.util.List;

/**
 * 地图类型适配器
 */
public class MapListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Held by reference from the constructor and read only in getView and getCount.
     */
    private List<Integer> list;

    public MapListAdapter(Context context, List<Integer> list) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // A view with no holder tag is inflated anew; otherwise its cached text view is reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.layout_maplist_item, null);
            mHolder = new HomeViewHolder();
            mHolder.tv_mapName = (TextView) convertView.findViewById(R.id.tv_mapName);
            convertView.setTag(mHolder);
        } else {
            mHolder = (HomeViewHolder) convertView.getTag();
        }
        // The empty default also clears any text a recycled row held when the code is unknown.
        String mapName = "";
        // 地图类型编号
        switch (list.get(position)) {
            case ConstantUtils.PACKNAME_BAIDU_TYPE:
                mapName = "百度地图";
                break;
            case ConstantUtils.PACKNAME_GAODE_TYPE:
                mapName = "高德地图";
                break;
            case ConstantUtils.PACKNAME_TENGXUN_TYPE:
                mapName = "腾讯地图";
                break;
            default:
                break;
        }
        mHolder.tv_mapName.setText(mapName);
        return convertView;
    }


    private class HomeViewHolder {
        private TextView tv_mapName;
    }
}
