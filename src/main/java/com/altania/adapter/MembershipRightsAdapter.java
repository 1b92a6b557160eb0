/*
 * Feeds a list view with ImageAndInfo entries, one row per entry showing a drawable resource as
 * the image background and a line of text. getView inflates layout_membershiprights_item only when
 * no reusable row is passed in. It caches the row's two views in a holder stored as the row's tag,
 * then fills them from the entry at that position.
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
import com.altania.entity.ImageAndInfo;

import java.util.List;

/**
 * 会员权益
 */
public class MembershipRightsAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<ImageAndInfo> list;

	public MembershipRightsAdapter(Context context, List<ImageAndInfo> list) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the adapter can be built before data exists; getItem
		// and getView still index the list directly.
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
			convertView = mInflater.inflate(
					R.layout.layout_membershiprights_item, null);

			holder = new HomeViewHolder();
			holder.iv_picture = (ImageView) convertView
					.findViewById(R.id.iv_picture);
			holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			convertView.setTag(holder);
		} else {
			holder = (HomeViewHolder) convertView.getTag();
		}

		ImageAndInfo info = list.get(position);

		holder.iv_picture.setBackgroundResource(info.getImgage());

		holder.tv_info.setText(info.getInfo());

		return convertView;
	}

	private class HomeViewHolder {
		private ImageView iv_picture;
		private TextView tv_info;
	}
}
