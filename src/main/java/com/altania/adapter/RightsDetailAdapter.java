/*
 * Shows the RightsDetails list given at construction, each row with a picture and two text lines.
 * It keeps only the inflater, because each item carries its picture as a resource id and no
 * context is needed to bind it.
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
import com.altania.entity.RightsDetails;

import java.util.List;

public class RightsDetailAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<RightsDetails> list;
    public RightsDetailAdapter(Context context,List<RightsDetails> list){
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
        HomeViewHolder holder;
        // Only rows carrying a holder tag are reused; any other view is inflated fresh and tagged.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.layout_rightsdetail_item, null);
            holder = new HomeViewHolder();
            holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
            holder.tv_rightsInfo= (TextView) convertView.findViewById(R.id.tv_rightsInfo);
            holder.tv_rightsContent = (TextView) convertView.findViewById(R.id.tv_rightsContent);
            convertView.setTag(holder);
        }else{
            holder = (HomeViewHolder) convertView.getTag();
        }
        RightsDetails info = list.get(position);
        holder.tv_rightsInfo .setText(info.getInfo());
        holder.tv_rightsContent.setText(info.getContent());
        // getImgage must return a drawable resource id, which becomes the picture's background
        // rather than its image content; an id of 0 clears the background.
        holder.iv_picture.setBackgroundResource(info.getImgage());
        return convertView;
    }

    private class HomeViewHolder {
        private TextView tv_rightsInfo;
        private TextView tv_rightsContent;
        private ImageView iv_picture;
    }
}
