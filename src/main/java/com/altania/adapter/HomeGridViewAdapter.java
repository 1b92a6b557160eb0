/*
 * Shows SkinInfo entries as grid cells, each with an image and a name. The value from getVal is
 * passed straight to Utils.showImageView as the URL, with no base URL added. The list is the one
 * given to the constructor, so a caller that changes it must notify the adapter.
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
import com.altania.entity.SkinInfo;
import com.altania.utils.Utils;

import java.util.List;

/**
 *  皮肤选择适配器
 */
public class HomeGridViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<SkinInfo> list;
    private Context context;

    public HomeGridViewAdapter(Context context, List<SkinInfo> list) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // The caller's list is kept by reference, not copied, so later changes to it show on the
        // next refresh.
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
        // A view without a holder tag is inflated anew; otherwise the cached views are rebound.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.homegridviewlayout, null);
            mHolder = new HomeViewHolder();
            mHolder.img = (ImageView) convertView.findViewById(R.id.home_im);
            mHolder.title = (TextView) convertView.findViewById(R.id.home_title);
            convertView.setTag(mHolder);
        } else {
            mHolder = (HomeViewHolder) convertView.getTag();
        }
        SkinInfo info = list.get(position);
        String url = info.getVal();
        // Every bind loads the entry's image, so a recycled cell shows the new skin.
        Utils.showImageView(context, url, mHolder.img);
        mHolder.title.setText(info.getName());
        return convertView;
    }

    private class HomeViewHolder {
        private TextView title;
        private ImageView img;
    }
}
