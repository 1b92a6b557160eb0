/*
 * Lists forum entries, each with an image, a name and a focus count. The image URL is the server
 * base URL, then ConstantUtils.PATH_ADD, then the entry's image path, and it is loaded with
 * Utils.setRoundBitmap options. The image size comes from the screen size and is set once when a
 * row is first inflated. Recycled rows keep that size and only get new data bound.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altania.caruu.R;
import com.altania.entity.UCircleInfo;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.Utils;

import java.util.List;

/**
 * 先行者   数据适配器
 */
public class UCircleInfoAdapter extends BaseAdapter {

    private Context mContext;
    private List<UCircleInfo> mList;
    private ImageLoader imageLoader;


    public UCircleInfoAdapter(Context context  ,  List<UCircleInfo> list) {
        this.mContext = context;
        this.mList = list;
        imageLoader = ImageLoader.getInstance();
    }


    @Override
    public int getCount() {
        // Unlike the grid and pager adapters, this does not guard against a null list, so one must
        // be passed to the constructor.
        return mList.size();
    }

    @Override
    public Object getItem (int position) {
        return  mList.get(position);
    }

    @Override
    public long getItemId (int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {

        HolderView holder;

        // Only a recycled row is trusted to carry a holder tag; a null convertView gets a new row
        // and holder.
        if(convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_ucircle_item ,  parent  ,  false);

            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_picture);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);


            LinearLayout.LayoutParams params  =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT);
            // Both sizes come from index 0 of Utils.getScreenSize. For example, with a value of
            // 1080, the height is 1080/4 = 270 and the width is 270 - 25 = 245.
            params.width = Utils.getScreenSize(mContext)[0]/4 - 25;
            params.height = Utils.getScreenSize(mContext)[0]/4;
            holder.imageView.setLayoutParams(params);


            // Saving the holder here is what lets the else branch skip the lookups and the size
            // setup.
            convertView.setTag(holder);
        }else {
            holder = (HolderView) convertView.getTag();
        }

        UCircleInfo ucircle  =  mList.get(position);


        // PATH_ADD sits between the base URL and the image path, unlike the category grid, which
        // joins the two directly.
        String uri = OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + ucircle.getForumImage();
        imageLoader.displayImage(uri, holder.imageView,  Utils.setRoundBitmap());
        holder.tv_name.setText(ucircle.getForumName());
        holder.tv_num.setText(ucircle.getFocusNum());

        return convertView;
    }

    class HolderView {
        private ImageView imageView;
        private TextView tv_name;
        private TextView tv_num;
    }
}
