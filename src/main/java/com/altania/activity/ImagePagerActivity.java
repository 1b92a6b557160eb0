/*
 * Shows images full screen, one per page. The list of paths comes from EXTRA_LIST and the start
 * index from PARAM_POSITION. A FragmentStatePagerAdapter builds an ImageDetailFragment for each
 * path, and a page-change listener keeps the "current/total" indicator in step as the user swipes.
 */
package com.altania.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.fragment.ImageDetailFragment;
import com.altania.utils.ConstantUtils;
import com.altania.utils.ViewPagerFixed;

import java.util.ArrayList;

/**
 * 查看大图：全屏左右翻页，底部显示"当前/总数"，点图片关闭
 */
public class ImagePagerActivity extends BaseActivity {
    private ViewPagerFixed pager;
    private TextView tv_indicator;//页码
    private ArrayList<String> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        list = getIntent().getStringArrayListExtra(ConstantUtils.EXTRA_LIST);
        int position = getIntent().getIntExtra(ConstantUtils.PARAM_POSITION, 0);
        pager = (ViewPagerFixed) findViewById(R.id.pager);
        tv_indicator = (TextView) findViewById(R.id.tv_indicator);
        pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), list));
        // The listener is added before setCurrentItem, so each later page change rewrites the
        // indicator.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setIndicator(position);
            }
        });
        // The indicator is also set directly afterwards, because starting at page 0 selects
        // nothing new and the listener would not fire. It reads getCurrentItem() rather than the
        // extra, so it shows the page the pager actually settled on.
        pager.setCurrentItem(position);
        setIndicator(pager.getCurrentItem());
    }

    /**
     * 显示页码，如 2/5
     */
    private void setIndicator(int position) {
        // position is zero-based, so the first of 5 images shows 1/5, and the total is read from
        // the adapter each time.
        tv_indicator.setText(String.format(getResources().getString(R.string.scr_imagePager_indicator),
                position + 1, pager.getAdapter().getCount()));
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> fileList;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // A missing list gives zero pages instead of throwing.
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter creates fragments on demand and may drop offscreen ones,
            // so each page is rebuilt from its path alone.
            return ImageDetailFragment.newInstance(fileList.get(position));
        }
    }
}
