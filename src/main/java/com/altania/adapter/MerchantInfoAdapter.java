/*
 * Backs a list of merchants that starts empty and grows through addList, each row showing a logo
 * loaded from the server, a name, an address and an optional distance. The constructor creates the
 * list and takes the shared ImageLoader instance. Callers append data with addList or empty it
 * with clearList, and getView reuses rows through a holder stored as the row's tag.
 */
package com.altania.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altania.caruu.R;
import com.altania.entity.MerchantList;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家信息
 */
public class MerchantInfoAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context context;
	private List<MerchantList> list;
	// 图片缓存类
    private ImageLoader imageLoader;

	public MerchantInfoAdapter(Context context) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.list = new ArrayList<MerchantList>();
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Appends to the existing list, so repeated calls accumulate entries; nothing here notifies
	 * the attached view of the change.
	 */
	public void addList(List<MerchantList> list) {
		this.list.addAll(list);
	}

	/**
	 * 清除元素
	 */
	public void clearList() {
		if (list.size() > 0) {
			this.list.clear();
		}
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
		// Rows without a holder tag are inflated afresh as well, so the cast in the else branch
		// only meets rows this adapter built.
		if ((convertView == null) || (convertView.getTag() == null)) {
			convertView = mInflater.inflate(
					R.layout.layout_merchantinfo_item, null);

			holder = new HomeViewHolder();
			holder.iv_merchantLogo = (ImageView) convertView
					.findViewById(R.id.iv_merchantLogo);
			holder.tv_merchantName = (TextView) convertView
					.findViewById(R.id.tv_merchantName);
			holder.tv_merchantAddress = (TextView) convertView
					.findViewById(R.id.tv_merchantAddress);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);

			convertView.setTag(holder);
		} else {
			holder = (HomeViewHolder) convertView.getTag();
		}

		MerchantList info = list.get(position);

		// The logo URL is the base URL, then ConstantUtils.PATH_ADD, then the stored logo path,
		// joined as plain strings.
		Utils.showImageLoader(imageLoader, holder.iv_merchantLogo,OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + info.getMerchantLogo());

		holder.tv_merchantName.setText(info.getMerchantName());

		holder.tv_merchantAddress.setText(info.getMerchantAddress());

		String distance = info.getDistance();
		// A null or empty distance hides the label; otherwise it is made visible again, since a
		// recycled row may have been hidden by an earlier item, and the value is formatted through
		// str_distance_store.
		if(TextUtils.isEmpty(distance)){
			holder.tv_distance.setVisibility(View.GONE);
		}else{
			holder.tv_distance.setVisibility(View.VISIBLE);
			holder.tv_distance.setText(String.format(context.getResources().getString(R.string.str_distance_store),
					distance));
		}

		return convertView;
	}

	private class HomeViewHolder {
		private ImageView iv_merchantLogo;
		private TextView tv_merchantName;
		private TextView tv_merchantAddress;
		private TextView tv_distance;
	}
}
