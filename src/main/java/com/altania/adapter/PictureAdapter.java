/*
 * Shows a list of image file ids as pictures, one ImageView per row. getView reuses rows through a
 * holder stored as the row's tag. It prefixes each id with the server base URL and
 * ConstantUtils.PATH_ADD and hands the URL, the context and the ImageView to Utils.showImageView.
 */
package com.altania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.altania.caruu.R;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.Utils;

import java.util.ArrayList;

/**
 * 图片
 */
public class PictureAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private Context context;
    /**
     * Holds file ids rather than full URLs, since the URL is built in getView; a null list shows
     * no rows.
     */
    private ArrayList<String> list;

    public PictureAdapter(Context context, ArrayList<String> list) {
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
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
        HomeViewHolder holder = null;
        if ((convertView == null) || (convertView.getTag() == null)) {
            convertView = mInflater.inflate(R.layout.layout_picture_item, null);

            holder = new HomeViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.iv_picture);

            convertView.setTag(holder);
        } else {
            holder = (HomeViewHolder) convertView.getTag();
        }

        String fileId = list.get(position);

        // The URL is rebuilt on every bind, including for recycled rows, so each row is handed the
        // URL of its own id.
        Utils.showImageView(context, OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + fileId, holder.img);

        return convertView;
    }

    private class HomeViewHolder {
        private ImageView img;
    }

}
