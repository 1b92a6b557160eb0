/*
 * Supplies a RecyclerView with circle tiles from a list of UCircleInfo, each showing a forum
 * image, name and follower count. When type is 1 the adapter adds one extra tile after the data
 * that shows an add icon and fixed add and join text; other types show the data only. An optional
 * OnItemClickListener receives the adapter position of a tapped tile, the extra tile included.
 */
package com.altania.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altania.caruu.R;
import com.altania.entity.UCircleInfo;
import com.altania.inteface.OnItemClickListener;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.Utils;

import java.util.List;

public class MyGallerAdapter extends RecyclerView.Adapter<MyGallerAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    private List<UCircleInfo> mList;
    private OnItemClickListener onItemClickListener;
    /**
     * A value of 1 appends the trailing add tile; any other value shows only the list.
     */
    private int type;
    // 图片缓存类
    private ImageLoader imageLoader;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public MyGallerAdapter(Context context, List<UCircleInfo> datas, int type) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mList = datas;
        this.type = type;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The add tile is the position one past the last entry; with three circles it sits at
        // position 3. Its drawable is cleared so an image loaded earlier into this recycled holder
        // does not cover the background icon.
        if (type == 1 && position == mList.size()) {
            holder.imageView.setImageDrawable(null);
            holder.imageView.setBackgroundResource(R.mipmap.ic_add_circle);
            holder.tv_name.setText(context.getResources().getString(R.string.str_add));
            holder.tv_num.setText(context.getResources().getString(R.string.str_joinTheCircle));
        } else {
            UCircleInfo info = mList.get(position);
            // Resets the background the add tile may have set on this recycled holder before the
            // forum image is loaded.
            holder.imageView.setBackgroundResource(0);
            Utils.showHeadPortrait(imageLoader, holder.imageView,OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + info.getForumImage());
            holder.tv_name.setText(info.getForumName());
            String focusCount = info.getFocusNum();
            // An empty count clears tv_num, so a recycled holder keeps no text of the item it
            // showed before.
            if (!TextUtils.isEmpty(focusCount)) {
                holder.tv_num.setText(focusCount + context.getResources().getString(R.string.str_number_people));
            } else {
                holder.tv_num.setText("");
            }
        }

        //如果设置了回调，则设置点击事件
        if (onItemClickListener != null) {
            // The listener is read at bind time, so setting it later only affects holders bound
            // afterwards, and the captured position is the one at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // With type 1 and three entries this returns 4, the extra count being the add tile.
        if (type == 1) {
            return mList.size() + 1;
        } else {
            return mList.size();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_ucircle_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.imageView = (ImageView) view.findViewById(R.id.iv_picture);
        viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.tv_num = (TextView) view.findViewById(R.id.tv_num);
        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView tv_name;
        private TextView tv_num;

        public ViewHolder(View view) {
            super(view);
        }
    }

}
