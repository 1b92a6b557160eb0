/*
 * Feeds CityInfo entries to an indexablerv IndexableAdapter, which lays them out under index
 * headers. The library asks for two kinds of holder: title holders show the header text passed to
 * onBindTitleViewHolder, and content holders show one entry. Both are inflated against the parent
 * without attaching, so their layout params come from the RecyclerView.
 */
package com.altania.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.CityInfo;

import me.yokeyword.indexablerv.IndexableAdapter;

public class ContactAdapter extends IndexableAdapter<CityInfo> {
    private LayoutInflater mInflater;

    /**
     * Only an inflater is kept here; this class stores no entry list of its own.
     */
    public ContactAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_index_contact, parent, false);
        return new IndexVH(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_contact, parent, false);
        return new ContentVH(view);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        // The cast holds because onCreateTitleViewHolder only ever returns IndexVH.
        IndexVH indexVH= (IndexVH) holder;
        indexVH.tv.setText(indexTitle);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, CityInfo entity) {
        // The cast holds because onCreateContentViewHolder only ever returns ContentVH. Both text
        // views are filled from the entity's getName().
        ContentVH contentVH= (ContentVH) holder;
        contentVH.tvName.setText(entity.getName());
        contentVH.tvMobile.setText(entity.getName());
    }
    private class IndexVH extends RecyclerView.ViewHolder{
        TextView tv;

        public IndexVH(View itemView) {
            super(itemView);
            tv= (TextView) itemView.findViewById(R.id.tv_index);
        }
    }

    private class ContentVH extends RecyclerView.ViewHolder{
        TextView tvName,tvMobile;

        public ContentVH(View itemView) {
            super(itemView);
            tvName= (TextView) itemView.findViewById(R.id.tv_name);
            tvMobile= (TextView) itemView.findViewById(R.id.tv_mobile);
        }
    }
}
