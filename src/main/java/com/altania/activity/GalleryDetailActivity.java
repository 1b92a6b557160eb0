/*
 * Shows the shared photo selection in Bimp.addPhotoList as full-screen zoomable pages and lets the
 * user delete photos from it. onCreate builds one PhotoView per list entry, in list order, and
 * hands that list to a PagerAdapter. The page listener records the current index so the delete
 * button can remove that index from both the shared list and the page list. The back button, the
 * hardware back key and the finish button all close the screen with RESULT_OK and an intent that
 * carries no extras.
 */
package com.altania.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.utils.Bimp;
import com.altania.utils.ConstantUtils;
import com.altania.utils.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class GalleryDetailActivity extends BaseActivity {

    private TextView positionTextView;
    /**
     * Read from the "num" extra, default 0; it is subtracted from ConstantUtils.MAXNUM_PHOTO to
     * give the second number in the finish button's label.
     */
    private int num = 0;
    /**
     * Index of the page last reported by onPageSelected; it starts at 0 to match the first page
     * shown, and it is the index DelListener removes.
     */
    private int location = 0;
    private TextView back_bt;
    private TextView send_bt;
    private TextView del_bt;
    private Intent intent;

    public List<Bitmap> bmp = new ArrayList<>();
    public List<String> drr = new ArrayList<>();
    public List<String> del = new ArrayList<>();

    /**
     * Stays null when Bimp.addPhotoList is empty, because initListViews is the only place that
     * creates it; the adapter then reports zero pages.
     */
    private ArrayList<View> listViews = null;
    private ViewPagerFixed pager;
    private MyPageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_gallery);
        back_bt = (TextView) findViewById(R.id.gallery_back);
        send_bt = (TextView) findViewById(R.id.send_button);
        del_bt = (TextView) findViewById(R.id.gallery_del);
        back_bt.setOnClickListener(new BackListener());
        send_bt.setOnClickListener(new GallerySendListener());
        del_bt.setOnClickListener(new DelListener());
        intent = getIntent();
        num = intent.getIntExtra("num", 0);
        // Can run before the pager is built because it reads only the shared list size and num,
        // not the pages.
        isShowOkBt();
        pager = (ViewPagerFixed) findViewById(R.id.gallery01);
        pager.setOnPageChangeListener(pageChangeListener);
        // Page i is built from addPhotoList entry i, so the two lists share indexes; DelListener
        // relies on this to remove the same position from both.
        for (int i = 0; i < Bimp.addPhotoList.size(); i++) {
            initListViews(Bimp.addPhotoList.get(i).getBitmap());
        }
        adapter = new MyPageAdapter(listViews);
        pager.setAdapter(adapter);
        pager.setPageMargin(10);
        pager.setCurrentItem(0);        //显示第一页
    }

    private void initListViews(Bitmap bm) {
        if (listViews == null)
            listViews = new ArrayList<View>();
        PhotoView img = new PhotoView(this);
        img.setBackgroundColor(0xff000000);
        img.setImageBitmap(bm);
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listViews.add(img);
    }

    /**
     * Sets the finish label to the selected count over the remaining room and makes the button
     * clickable. For example, 2 photos with num 3 and a limit of 9 give "(2/6)". With no photos
     * the button is made unclickable and greyed, and it keeps whatever text it had.
     */
    public void isShowOkBt() {
        if (Bimp.addPhotoList.size() > 0) {
            send_bt.setText(getResources().getString(R.string.finish) + "(" + Bimp.addPhotoList.size() + "/" + (ConstantUtils.MAXNUM_PHOTO - num) + ")");
            send_bt.setPressed(true);
            send_bt.setClickable(true);
            send_bt.setTextColor(Color.WHITE);
        } else {
            send_bt.setPressed(false);
            send_bt.setClickable(false);
            send_bt.setTextColor(Color.parseColor("#E1E0DE"));
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            location = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * 监听返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so this screen consumes all key events; only the back key
        // closes it with RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
        return true;
    }

    /**
     * 返回按钮监听
     */
    private class BackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 完成按钮监听
     */
    private class GallerySendListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Finishes exactly like the back button; the result intent carries no extras.
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * 删除按钮监听
     */
    private class DelListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Deleting the last photo, or tapping delete with no photos, clears the list and closes
            // the screen instead of leaving a pager with no pages.
            if (listViews == null || listViews.size() == 1) {
                // Bimp.max is zeroed together with the list, matching the one-per-photo decrement
                // in the other branch; the label is refreshed before the screen closes.
                Bimp.addPhotoList.clear();
                Bimp.max = 0;
                send_bt.setText(getResources().getString(R.string.finish) + "(" + Bimp.addPhotoList.size() + "/" + (ConstantUtils.MAXNUM_PHOTO - num) + ")");
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Removes index location from the shared list and from the page list, and Bimp.max
                // drops by one per deleted photo. All views are detached from the pager first, so
                // that after setListViews updates the cached size, notifyDataSetChanged rebuilds
                // the pages from the shortened list.
                Bimp.addPhotoList.remove(location);
                Bimp.max -= 1;
                pager.removeAllViews();
                listViews.remove(location);
                adapter.setListViews(listViews);
                send_bt.setText(getResources().getString(R.string.finish) + "(" + Bimp.addPhotoList.size() + "/" + (ConstantUtils.MAXNUM_PHOTO - num) + ")");
                // getItemPosition returns POSITION_NONE, so this call makes the pager drop and
                // re-instantiate every page instead of reusing the old positions.
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Each page is one of the prebuilt views, and the view itself is the page's key object. The
     * count is cached in size, so any change to the list must go through setListViews before
     * notifyDataSetChanged, or getCount returns a stale count.
     */
    class MyPageAdapter extends PagerAdapter {

        private ArrayList<View> listViews;

        private int size;

        public MyPageAdapter(ArrayList<View> listViews) {
            this.listViews = listViews;
            // A null list gives a count of 0, which keeps the pager empty, so instantiateItem is
            // not called.
            size = listViews == null ? 0 : listViews.size();
        }

        public void setListViews(ArrayList<View> listViews) {
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        @Override
        public int getCount() {
            return size;
        }

        /**
         * Detaches the page's view from the container; position is always below size here, so
         * position % size is the position itself.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPagerFixed) container).removeView(listViews.get(position % size));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Any exception from addView, such as the one thrown when the view still has a parent,
            // is ignored, and the view is returned as the page's key anyway.
            try {
                ((ViewPagerFixed) container).addView(listViews.get(position % size), 0);
            } catch (Exception e) {
            }
            return listViews.get(position % size);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed, which forces a full rebuild on each
            // notifyDataSetChanged; the delete path depends on this.
            return POSITION_NONE;
        }

    }
}
