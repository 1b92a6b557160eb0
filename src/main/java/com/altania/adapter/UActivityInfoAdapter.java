/*
 * Holds its own growing list of ActivityMessage records and binds each one to a row with a rounded
 * image, title, text, time range and status. Callers replace the data with clearList followed by
 * addList. Neither method notifies the view, so the caller must trigger a refresh after changing
 * the data. getView reuses tagged rows and passes each text field through Utils.checkInfosIsEmpty.
 * It then chooses the status color and icon by matching the status text against three fixed
 * labels.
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
import com.altania.entity.ActivityMessage;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * U活动详情适配器
 *
 */
public class UActivityInfoAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Created in the constructor and never reassigned, so the null check in getCount never applies
     * here.
     */
    private List<ActivityMessage> list;
    /**
     * One shared loader instance serves every row of this adapter.
     */
    private ImageLoader imageLoader;

    public UActivityInfoAdapter(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        list = new ArrayList<ActivityMessage>();
    }

    public void clearList() {
        // Clearing only when non-empty gives the same result as calling clear unconditionally.
        if (list.size() > 0) {
            list.clear();
        }
    }

    public void addList(List<ActivityMessage> list) {
        // Copies the given records into the owned list instead of keeping the caller's list. A
        // null argument makes addAll throw a NullPointerException.
        this.list.addAll(list);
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
        // A row is reused only when it already holds a holder tag. Otherwise a new row is inflated
        // and all six child views are cached.
        if (convertView != null && convertView.getTag() != null) {
            holder = (HomeViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(
                    R.layout.layout_uactivity_item, null);
            holder = new HomeViewHolder();
            holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
            holder.iv_activeDes = (ImageView) convertView.findViewById(R.id.iv_activeDes);
            holder.tv_activityName = (TextView) convertView.findViewById(R.id.tv_activityName);
            holder.tv_showText = (TextView) convertView.findViewById(R.id.tv_showText);
            holder.tv_activeDes = (TextView) convertView.findViewById(R.id.tv_activeDes);
            holder.tv_showTime = (TextView) convertView.findViewById(R.id.tv_showTime);

            convertView.setTag(holder);
        }
        /**
         * 获取item里面显示的内容
         */
        ActivityMessage activityMessage = list.get(position);
        //获取图片地址
        String pictureUrl = activityMessage.getLogo();
        String newUrl = OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + pictureUrl;
        // The image is shown through the shared loader, using the display options returned by
        // Utils.setRoundBitmapInfo(20).
        imageLoader.displayImage(newUrl, holder.iv_picture, Utils.setRoundBitmapInfo(20));
        //获取标题
        String actionName = activityMessage.getName();
        actionName = Utils.checkInfosIsEmpty(actionName);
        holder.tv_activityName.setText(actionName);
        //内容文字
        String showText = activityMessage.getShowText();
        showText = Utils.checkInfosIsEmpty(showText);
        holder.tv_showText.setText(showText);
        //活动时间间隔
        String timeInterval = activityMessage.getShowTime();
        timeInterval = Utils.checkInfosIsEmpty(timeInterval);
        // The time text fills the str_activity_timeInterval format string, so that resource must
        // take exactly one string argument.
        holder.tv_showTime.setText(String.format(context.getResources().getString(R.string.str_activity_timeInterval), timeInterval));
        //当前状态
        String state = activityMessage.getActiveDes();
        state = Utils.checkInfosIsEmpty(state);
        holder.tv_activeDes.setText(state);
        // equals is called on the result of checkInfosIsEmpty, so that helper must not return
        // null. For any other status text no color or icon is set, so a recycled row keeps those
        // from the item it showed before.
        if (state.equals("未开始")) {
            holder.tv_activeDes.setTextColor(context.getResources().getColor(R.color.color_search_hint));
            holder.iv_activeDes.setBackgroundResource(R.mipmap.ic_notstarted);
        } else if (state.equals("报名中")) {
            holder.tv_activeDes.setTextColor(context.getResources().getColor(R.color.color_main));
            holder.iv_activeDes.setBackgroundResource(R.mipmap.ic_hueizhan);
        } else if (state.equals("报名结束")) {
            holder.tv_activeDes.setTextColor(context.getResources().getColor(R.color.color_search_hint));
            holder.iv_activeDes.setBackgroundResource(R.mipmap.ic_end);
        }
        return convertView;
    }

    private class HomeViewHolder {
        /**
         * card活动list中的相关控件
         */
        private ImageView iv_picture;//活动图片
        private ImageView iv_activeDes;//当前活动状态--图片
        private TextView tv_activityName;//活动名称
        private TextView tv_showText;//文本内容
        private TextView tv_showTime;//活动时间
        private TextView tv_activeDes;//当前活动状态
    }
}
