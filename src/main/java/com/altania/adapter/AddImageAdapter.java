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
import com.altania.inteface.PhotoUpdateListener;
import com.altania.utils.ConstantUtils;
import com.altania.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 已选图片的网格：每张图片可查看、可删除，未满ConstantUtils.MAXNUM_PHOTO张时末尾多一个"添加"格。
 * 列表按引用保存，删除会改动调用方的列表，删除后通过PhotoUpdateListener报告剩余张数。
 */
public class AddImageAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<HashMap<String, String>> mImageList;//图片列表，每项的"photoPath"为本地路径
    private Context mContext;
    private PhotoUpdateListener photoUpdateListener;

    public AddImageAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        mLayoutInflater = LayoutInflater.from(context);
        mImageList = list;
        mContext = context;
    }

    /**
     * Must be set before a photo is removed, because the remove handler calls it directly.
     */
    public void setPhotoUpdateListener(PhotoUpdateListener photoUpdateListener) {
        this.photoUpdateListener = photoUpdateListener;
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra cell for the add button while under the limit, e.g. 3 photos of 4 give 4 cells.
        return mImageList.size() < ConstantUtils.MAXNUM_PHOTO ? mImageList.size() + 1 : mImageList.size();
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
        // A new view is inflated on every call, so no click listener or background carries over
        // from another position.
        convertView = mLayoutInflater.inflate(R.layout.load_image_item_activity, null);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imgResult);
        ImageView remove = (ImageView) convertView.findViewById(R.id.remove);
        if (position < mImageList.size()) {
            final String photoPath = mImageList.get(position).get("photoPath");
            remove.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(new File(photoPath)).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看本地照片
                    Utils.showLocationPicture(mContext, Uri.fromFile(new File(photoPath)));
                }
            });
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mImageList.remove(position);
                    AddImageAdapter.this.notifyDataSetChanged();
                    photoUpdateListener.UpdateListener(mImageList.size());
                }
            });
        } else {
            // The add cell: no click listener here, so the tap reaches the grid's item click.
            remove.setVisibility(View.GONE);
            imageView.setBackgroundResource(R.mipmap.ic_addpictures);
        }
        return convertView;
    }
}
