/*
 * Shows GoodsDetail products in grid cells with an image, name, formatted price and a sales figure
 * taken from limitNum. Callers fill it through addList and clearList, which do not notify the view
 * themselves. Each cell's image height is set when the cell is inflated, and later binds only
 * change its content.
 */
package com.altania.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.GoodsDetail;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends BaseAdapter {

    /**
     * Used in getView to inflate new cells.
     */
    private LayoutInflater mInflater;
    private List<GoodsDetail> list;
    private Context context;

    public GoodsAdapter(Context context) {
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts empty and is never replaced, so addList and clearList always work on this list.
        list = new ArrayList<>();
    }

    /**
     * 添加数据
     *
     * @param li
     */
    public void addList(List<GoodsDetail> li) {
        // Appends to the current items without clearing them, so a refresh needs clearList first.
        list.addAll(li);
    }

    /**
     * 清空数据
     */
    public void clearList() {
        if (list.size() > 0) {
            list.clear();
        }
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
        HomeViewHolder mHolder = null;
        // A view with no holder tag is inflated anew instead of being reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.layout_grid_item, null);
            mHolder = new HomeViewHolder();
            mHolder.img = (ImageView) convertView.findViewById(R.id.iv_item);
            mHolder.title = (TextView) convertView.findViewById(R.id.tv_item);
            mHolder.price = (TextView) convertView.findViewById(R.id.tv_price);
            mHolder.tv_monthlySales = (TextView) convertView.findViewById(R.id.tv_monthlySales);
            // The image height is half of the first value from Utils.getScreenSize; for example,
            // 1080 gives a height of 540, and the width matches the parent.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int[] screenInfo = Utils.getScreenSize(context);

            lp.height = screenInfo[0] / 2;
            mHolder.img.setLayoutParams(lp);
            convertView.setTag(mHolder);
        } else {
            mHolder = (HomeViewHolder) convertView.getTag();
        }
        GoodsDetail info = list.get(position);
        String picture = info.getProductPic();
        // The product picture path is appended to the base URL and ConstantUtils.PATH_ADD.
        String url= OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + picture;

        Utils.showImageView(context,url, mHolder.img);
        String productName = info.getProductName();
        // An empty field clears its text, so a recycled row shows nothing of the product it held.
        if (!TextUtils.isEmpty(productName)) {
            mHolder.title.setText(productName);
        } else {
            mHolder.title.setText("");
        }
        String price = info.getPrice();
        if (!TextUtils.isEmpty(price)) {
            // The price is inserted into the str_productPrice format string.
            mHolder.price.setText(String.format(context.getResources().getString(R.string.str_productPrice), price));
        } else {
            mHolder.price.setText("");
        }

        String limitNum = info.getLimitNum();
        if (!TextUtils.isEmpty(limitNum)) {
            // limitNum fills the str_salesVolume format string, which is shown in the sales line.
            mHolder.tv_monthlySales.setText(String.format(context.getResources().getString(R.string.str_salesVolume), limitNum));
        } else {
            mHolder.tv_monthlySales.setText("");
        }
        return convertView;
    }


    private class HomeViewHolder {
        private TextView title;
        private TextView price;
        private TextView tv_monthlySales;
        private ImageView img;

    }
}
