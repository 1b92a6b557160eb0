/*
 * Fills a ViewPager with one image page per ProductDisplay, showing each item's shuffling photo
 * through the shared ImageLoader with the Utils.setRoundBitmapInfo(20) options. Pages are inflated
 * on demand and removed when the pager releases them. The page view doubles as the key object. No
 * state is kept across saveState and restoreState.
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

public class HomeImageAdapter extends PagerAdapter {

    private Context context;
    private List<ProductDisplay> mList;
    private ImageLoader imageLoader;

    public HomeImageAdapter(Context context, List<ProductDisplay> list) {
        this.context = context;
        mList = list;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so no page is ever requested before a list is set.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the inflated page view as its key.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_pagerimage, viewGroup,false);
        ImageView iv = (ImageView) view.findViewById(R.id.homeitemimage);
        final String path = mList.get(position).getShufflingPhoto();
        // The photo path is used unchanged; no server base URL is prefixed.
        imageLoader.displayImage(path,   iv , Utils.setRoundBitmapInfo(20));
        // The layout was inflated without attaching, so this adds the page to the pager.
        viewGroup.addView(view, 0);

        return view;
    }

    /**
     * PagerAdapter只缓存三张要显示的图片，如果滑动的图片超出了缓存的范围，就会调用这个方法，将图片销毁
     */
    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        // The object is the page view itself, so this removes the page that instantiateItem added.
        viewGroup.removeView((View) object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
