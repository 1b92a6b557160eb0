/*
 * Holds its own list of UInfoDetail news entries and binds each one to a row showing a title, a
 * creation date, a volume count and a rounded picture. As in the activity adapter, clearList and
 * addList change the data without notifying the view, so the caller refreshes afterwards. Rows are
 * recycled through a tagged holder. Image sizing is applied only when a row is first inflated.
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
import com.altania.entity.UInfoDetail;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class UInformationAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private List<UInfoDetail> list;

    public UInformationAdapter(Context context) {
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        // The list is never reassigned after construction, so getCount's null branch does not
        // occur.
        list = new ArrayList<UInfoDetail>();
    }

    public void addList(List<UInfoDetail> list) {
        // Copies the records into the owned list; a null argument throws from addAll.
        this.list.addAll(list);
    }

    public void clearList() {
        if (list.size() > 0) {
            list.clear();
        }
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        HomeViewHolder holder = null;
        // Reuse depends on the tag set at the end of the inflation branch.
        if (convertView != null && convertView.getTag() != null) {
            holder = (HomeViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.layout_uinformation_item, null);
            holder = new HomeViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_imageView);
            android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            // The picture is wider than it is tall: a quarter of the first screen value plus 70
            // pixels by a quarter. For example, 1080 gives 340 by 270 pixels.
            layoutParams.width = Utils.getScreenSize(context)[0] / 4 + 70;
            layoutParams.height = Utils.getScreenSize(context)[0] / 4;
            holder.imageView.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        }

        UInfoDetail uInfoDetail = list.get(position);
        holder.tv_title.setText(uInfoDetail.getNewsTitle());
        holder.tv_time.setText(uInfoDetail.getCreatedDate());
        holder.tv_num.setText(uInfoDetail.getNewsVolume());
        // The address is the base URL, the path constant and the stored photo name joined
        // directly.
        String imageUrl = OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + uInfoDetail.getNewsPhoto();
        imageLoader.displayImage(imageUrl, holder.imageView, Utils.setRoundBitmapInfo(20));
        return convertView;
    }

    private class HomeViewHolder {
        private TextView tv_title, tv_time, tv_num;
        private ImageView imageView;
    }
}
