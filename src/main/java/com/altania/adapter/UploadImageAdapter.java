/*
 * Shows the locally picked photos from a caller-supplied list of maps keyed by "photoPath",
 * followed by one extra cell for adding a picture. The adapter works on the caller's list object
 * itself. Its remove buttons delete entries from that list and refresh the view. Every row is
 * inflated fresh and ignores the recycled view. Tapping a photo opens it through
 * Utils.showLocationPicture.
 */
package com.altania.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.altania.caruu.R;
import com.altania.utils.ConstantUtils;
import com.altania.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class UploadImageAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private ArrayList<HashMap<String, String>> mImageList ; // 图片列表
    private Context mContext;
    public UploadImageAdapter(Context context, ArrayList<HashMap<String,String>> list){
        mLayoutInflater = LayoutInflater.from(context);
        // The reference is stored, so removals made here are visible to the caller, and the
        // caller's changes appear after refresh.
        mImageList = list;
        mContext = context;
    }

    /**
     * Callers that change the shared list call this so the view is rebuilt.
     */
    public void refresh(){
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One cell more than the photo count; for example, three photos give positions 0 to 2 as
        // photos and position 3 as the add cell.
        return mImageList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return mImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is always replaced with a new inflation. Each cell's visibility, background
        // and listeners are therefore set from scratch and never carried over.
        ViewHolder viewHolder = new ViewHolder();
        convertView = mLayoutInflater.inflate(R.layout.load_image_item_activity, null);
        viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imgResult);
        viewHolder.remove = (ImageView) convertView.findViewById(R.id.remove);
        final File file;
        if(position < mImageList.size()) {
            viewHolder.remove.setVisibility(View.VISIBLE);
            viewHolder.imageView.setVisibility(View.VISIBLE);
            final HashMap<String,String> imageMap = mImageList.get(position);
            viewHolder.remove.setVisibility(View.VISIBLE);
            // The map must hold a "photoPath" entry; a missing key passes null to the File
            // constructor, which throws a NullPointerException.
            file =new File(imageMap.get("photoPath"));
            Glide.with(mContext).load(file).into(viewHolder.imageView);
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //上传的本地照片详情
                    String photoPath = imageMap.get("photoPath");
                    File file = new File(photoPath);
                    Utils.showLocationPicture(mContext, Uri.fromFile(file));
                }
            });
            viewHolder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setFocusable(true);
                    // The position was captured when the row was bound. Calling
                    // notifyDataSetChanged right after rebinds every cell, so later rows pick up
                    // their shifted indices.
                    mImageList.remove(position);
                    UploadImageAdapter.this.notifyDataSetChanged();
                }
            });
        }else {
            // Once the list holds MAXNUM_PHOTO photos, the extra cell's position equals that limit
            // and the cell is hidden entirely. With fewer photos it shows the add-picture
            // background and no remove button.
            if (position != ConstantUtils.MAXNUM_PHOTO) {
                viewHolder.remove.setVisibility(View.GONE);
                viewHolder.imageView.setBackgroundResource(R.mipmap.ic_addpictures);
            } else {
                viewHolder.remove.setVisibility(View.GONE);
                viewHolder.imageView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
    static class ViewHolder{
        public ImageView imageView;
        public ImageView remove;
    }
}
