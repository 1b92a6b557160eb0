/*
 * Stand-in for the lany BannerView library (not served by any registry): a small replacement. A
 * FrameLayout holding a ViewPager with one page per item of setDataList; each page's view is made
 * by the ViewFactory given to setViewFactory (which also sets its click handling). After start() it
 * moves to the next page every 4 seconds (back to the first after the last) while the view is
 * attached to a window and shown; it pauses while detached. Use: setViewFactory(...),
 * setDataList(list), start().
 */
package com.lany.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图
 */
public class BannerView<T> extends FrameLayout {

    private static final long INTERVAL_MS = 4000;

    private final ViewPager viewPager;
    private final List<T> dataList = new ArrayList<>();
    private ViewFactory<T> viewFactory;
    private boolean playing;

    /**
     * 为一个轮播项生成页面
     */
    public interface ViewFactory<T> {
        View create(T item, int position, ViewGroup container);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(new BannerAdapter());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewFactory(ViewFactory<T> viewFactory) {
        this.viewFactory = viewFactory;
    }

    /**
     * 设置轮播数据（替换原有的），回到第一页
     */
    public void setDataList(List<T> list) {
        dataList.clear();
        dataList.addAll(list);
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
    }

    /**
     * 开始自动轮播
     */
    public void start() {
        playing = true;
        removeCallbacks(nextPage);
        postDelayed(nextPage, INTERVAL_MS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (isShown() && dataList.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % dataList.size(), true);
            }
            postDelayed(this, INTERVAL_MS);
        }
    };

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = viewFactory.create(dataList.get(position), position, container);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // New data replaces every page.
            return POSITION_NONE;
        }
    }
}
