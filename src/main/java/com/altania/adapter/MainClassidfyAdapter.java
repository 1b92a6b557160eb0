/*
 * Backs the sub-category grid. Each ServeTypeInfo becomes a cell showing its name and a picture,
 * and the picture URL is formed by joining the server base URL to the item's picture path. The
 * caller sets the list with setList and must then call notifyDataSetChanged, since setList does
 * not refresh the view. Rows are recycled through a tagged view holder.
 */
package com.altania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altania.caruu.R;
import com.altania.entity.ServeTypeInfo;
import com.altania.net.OKHttpUitls;

import java.util.List;

/**
 * 主分类    数据适配器
 */
public class MainClassidfyAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private Context context;


    private List<ServeTypeInfo> list;

    public MainClassidfyAdapter(Context context) {
        mInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * The list is only stored here, so a caller must call notifyDataSetChanged for the grid to
     * redraw.
     */
    public void setList(List<ServeTypeInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // ClassifyFragment's item click reads the ServeTypeInfo back through getItemAtPosition,
        // which returns this value.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeViewHolder viewHolder;
        // A recycled view is reused only when it carries a holder tag; an untagged view is
        // replaced by a fresh inflation.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new HomeViewHolder();
            // The row is inflated with no parent, so layout params from the parent are not applied
            // at inflation.
            convertView =  mInflater.inflate(R.layout.layout_mainclassify_item, null);

            viewHolder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
            viewHolder.tv_mainClassifyName = (TextView) convertView.findViewById(R.id.tv_mainClassifyName);

            // The tag stores the holder so later calls skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HomeViewHolder) convertView.getTag();
        }

        ServeTypeInfo typeInfo =  list.get(position);
        viewHolder.tv_mainClassifyName.setText(typeInfo.getTypeName());

        // typePicture is only the path part. It is joined to the server's address with no separator added.
        String uri = OKHttpUitls.getBaseUrl() + typeInfo.getTypePicture();
        imageLoader.displayImage(uri, viewHolder.iv_type);

        return convertView;
    }


    /**
     * Caches the two views of one grid cell.
     */
    private class HomeViewHolder{
        private ImageView iv_type;
        private TextView tv_mainClassifyName;
    }
}
