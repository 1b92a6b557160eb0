/*
 * Lists UCircleInfo circles for the list given at construction, each row showing a picture, a
 * name, a follower count, a description and a follow toggle. getView recycles tagged rows and
 * gives each field an explicit fallback for empty values, so reused rows don't keep stale content.
 * The toggle's style comes from the item's link state. Taps on the toggle are not handled here:
 * each is reported by position to the FocusChangeListener, which the owner must set through
 * setFocusChangeListener before any tap.
 */
package com.altania.adapter;

import android.app.Activity;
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
import com.altania.entity.UCircleInfo;
import com.altania.inteface.FocusChangeListener;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.Utils;

import java.util.List;

public class SecondLevelCirclesAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<UCircleInfo> list;
    private Activity context;
    private ImageLoader imageLoader;
    /**
     * Receives the row position of each tap on the follow toggle; the click handler calls it
     * without a null check.
     */
    private FocusChangeListener focusChangeListener;

    public void setFocusChangeListener(FocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    /**
     * Needs an Activity rather than a plain Context, and fetches the shared ImageLoader instance
     * once for all rows.
     */
    public SecondLevelCirclesAdapter(Activity context, List<UCircleInfo> list){
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.list = list;
        imageLoader = ImageLoader.getInstance();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        HomeViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.layout_secondlevelcircle_item, null);
            holder = new HomeViewHolder();
            holder.iv_circlePicture = (ImageView) convertView.findViewById(R.id.iv_circlePicture);
            holder.tv_circleName = (TextView) convertView.findViewById(R.id.tv_circleName);
            holder.tv_focusNum = (TextView) convertView.findViewById(R.id.tv_focusNum);
            holder.tv_forumContext = (TextView) convertView.findViewById(R.id.tv_forumContext);
            holder.tv_focus = (TextView) convertView.findViewById(R.id.tv_focus);
            convertView.setTag(holder);
        }else{
            holder = (HomeViewHolder) convertView.getTag();
        }
        UCircleInfo info = list.get(position);

        String forumImage = info.getForumImage();
        // A non-empty path is loaded through Utils.showHeadPortrait from the base URL plus
        // ConstantUtils.PATH_ADD. An empty path clears the image and shows the default picture as
        // the background.
        if(!TextUtils.isEmpty(forumImage)){
            Utils.showHeadPortrait(imageLoader,holder.iv_circlePicture,OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + forumImage);
        }else{
            holder.iv_circlePicture.setImageDrawable(null);
            holder.iv_circlePicture.setBackgroundResource(R.mipmap.img_default);
        }
        holder.tv_circleName.setText(Utils.checkInfosIsEmpty(info.getForumName()));
        String focusNum = info.getFocusNum();

        // The people suffix is appended only when a count is present; an empty count clears the text.
        if(!TextUtils.isEmpty(focusNum)){
            holder.tv_focusNum.setText(focusNum+ context.getResources().getString(R.string.str_number_people));
        }else{
            holder.tv_focusNum.setText("");
        }
        holder.tv_forumContext.setText(Utils.checkInfosIsEmpty(info.getForumContext()));

        // Only the exact string NOFOCUS shows the unfollowed style, with the follow label padded
        // by three spaces on each side. Any other value, null included, shows the followed style.
        if(TextUtils.equals("NOFOCUS",info.getIsLink())){
            holder.tv_focus.setText("   "+context.getResources().getString(R.string.str_follow)+"   ");
            holder.tv_focus.setBackgroundResource(R.drawable.shape_circle_unconcerned);
            holder.tv_focus.setTextColor(context.getResources().getColor(R.color.color_main));
        }else{
            holder.tv_focus.setText(context.getResources().getString(R.string.str_followed));
            holder.tv_focus.setBackgroundResource(R.drawable.shape_circle_followed);
            holder.tv_focus.setTextColor(context.getResources().getColor(R.color.white));
        }

        // A new listener is set on every bind, so the captured position matches the item the
        // recycled row now shows.
        holder.tv_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusChangeListener.focusChange(position);
            }
        });
        return convertView;
    }

    private class HomeViewHolder {
        private ImageView iv_circlePicture;
        private TextView tv_circleName;
        private TextView tv_focusNum;
        private TextView tv_forumContext;
        private TextView tv_focus;

    }
}
