/*
 * Supplies a ViewPager with one page per ProductDisplay, each showing its shuffling photo through
 * the shared ImageLoader with the options from Utils.setRoundBitmapInfo(20). Pages are created on
 * demand in instantiateItem and detached in destroyItem. The inflated page view is also the key
 * object the pager tracks. Paging state is neither saved nor restored.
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
import com.altania.entity.ProductDisplay;
import com.altania.utils.Utils;

import java.util.List;

public class RoundImageAdapter extends PagerAdapter {

    private Context context;
    private List<ProductDisplay> mList;
    private ImageLoader imageLoader;

    public RoundImageAdapter(Context context, List<ProductDisplay> list) {
        this.context = context;
        mList = list;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // A null list reports zero pages, so the pager never asks for a page before data is set.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Valid because instantiateItem returns the page view itself as the key.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_pagerimage, viewGroup,false);
        ImageView iv = (ImageView) view.findViewById(R.id.homeitemimage);
        final String path = mList.get(position).getShufflingPhoto();
        // The shuffling photo path goes to the loader unchanged, with no base URL added.
        imageLoader.displayImage(path,   iv , Utils.setRoundBitmapInfo(20));
        // The page was inflated with attachToRoot false, so this line is what puts it into the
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
        // The object is the page view returned earlier, so exactly that page is removed.
        viewGroup.removeView((View) object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // A null state means nothing is persisted; restoreState correspondingly does nothing.
        return null;
    }
}
