/*
 * Shows each item's shuffling photo as one page of a ViewPager, loading it through the shared
 * ImageLoader with the display options from Utils.setRoundBitmapInfo(20). The pager asks for pages
 * in instantiateItem and drops them in destroyItem. The inflated page view is itself the key
 * object, which is what isViewFromObject compares. No paging state is saved or restored.
 */
package com.altania.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altania.caruu.R;
import com.altania.entity.ActivityShufflingList;
import com.altania.utils.Utils;

import java.util.List;

/**
 * 活动轮播  适配器
 *
 */
public class ActivityRoundImageAdapter extends PagerAdapter {

    private Context context;
    private List<ActivityShufflingList> mList;
    private ImageLoader imageLoader;

    public ActivityRoundImageAdapter(Context context, List<ActivityShufflingList> list) {
        this.context = context;
        this.mList = list;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the adapter can be built before data arrives.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the page view itself as the key.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_pagerimage, viewGroup,false);
        ImageView iv = (ImageView) view.findViewById(R.id.homeitemimage);
        final String path = mList.get(position).getShufflingPhoto();
        // The photo path is passed to the loader exactly as the item returns it, with no base URL
        // added.
        imageLoader.displayImage(path,   iv , Utils.setRoundBitmapInfo(20));
        // The view was inflated with attachToRoot false, so this call is what attaches it to the
        // pager.
        viewGroup.addView(view, 0);


        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }

    /**
     * PagerAdapter只缓存三张要显示的图片，如果滑动的图片超出了缓存的范围，就会调用这个方法，将图片销毁
     */
    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        // The object is the view that instantiateItem returned, so removing it detaches exactly
        // that page.
        viewGroup.removeView((View) object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null leaves the pager nothing to persist, which matches restoreState ignoring
        // its input.
        return null;
    }
}
