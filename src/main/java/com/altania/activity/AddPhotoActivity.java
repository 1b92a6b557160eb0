/*
 * Lets the user pick photos from the device's images and hand them back to the caller. onCreate
 * works out the remaining quota from the "num" extra and loads every image row from MediaStore,
 * newest first, into imageList. It then shows them in a grid whose cells mirror selectedList. Taps
 * add or remove items, capped at maxNum, and the finish button's label tracks the count. On finish
 * the picks are appended to the shared Bimp.addPhotoList and RESULT_OK is set, so the caller reads
 * that list rather than a result intent. Back sets no result and leaves Bimp.addPhotoList
 * untouched.
 */
package com.altania.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.ImageItem;
import com.altania.utils.Bimp;
import com.altania.utils.ConstantUtils;
import com.altania.utils.ToastUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图：列出手机里的图片，最多选 ConstantUtils.MAXNUM_PHOTO 减去已选数量（附加项"num"）张，
 * 完成时放进 Bimp.addPhotoList 并返回 RESULT_OK
 */
public class AddPhotoActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private GridView gridView;
    private Button btn_finish;//完成
    /** 手机里的全部图片 */
    private List<ImageItem> imageList = new ArrayList<>();
    /** 已勾选的图片 */
    private List<ImageItem> selectedList = new ArrayList<>();
    /** 本次最多可选数量 */
    private int maxNum;
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photo);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.album));
        findViewById(R.id.tv_back).setOnClickListener(this);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(this);
        // "num" is how many photos the caller already holds.
        maxNum = ConstantUtils.MAXNUM_PHOTO - getIntent().getIntExtra("num", 0);
        // Loading runs before the adapter is attached, and nothing calls notifyDataSetChanged
        // after loading. The grid's first layout therefore depends on imageList already being full
        // here.
        loadImages();
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new PhotoAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = imageList.get(position);
                // Tapping an image that is already picked always unpicks it, so the limit below
                // only blocks new picks, never removals.
                if (selectedList.contains(item)) {
                    selectedList.remove(item);
                } else if (selectedList.size() >= maxNum) {
                    ToastUtils.showToast(AddPhotoActivity.this,
                            String.format(getResources().getString(R.string.scr_addPhoto_maxHint), maxNum));
                    return;
                } else {
                    selectedList.add(item);
                }
                // Redraws every visible cell so each checkbox re-reads selectedList, then
                // refreshes the count in the finish label.
                adapter.notifyDataSetChanged();
                setFinishText();
            }
        });
        // Sets the first label before any tap, so it reads the finish text followed by (0/maxNum).
        setFinishText();
    }

    /**
     * 读取手机里的图片，最新的在前
     */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor leaves imageList empty, so the grid shows no cells and only finish with
        // nothing picked remains useful.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            ImageItem item = new ImageItem();
            // Columns come back in projection order: index 0 is _ID and index 1 is DATA. DATA is
            // the file path that getView later hands to Glide.
            item.setImageId(cursor.getString(0));
            item.setImagePath(cursor.getString(1));
            imageList.add(item);
        }
        // The cursor is closed only after every row has been copied into ImageItem objects, so no
        // later code reads from it.
        cursor.close();
    }

    /**
     * 完成(已选/可选)
     */
    private void setFinishText() {
        // For example, with 2 picked and maxNum 7, the button shows the finish string followed by
        // (2/7).
        btn_finish.setText(getResources().getString(R.string.finish) + "(" + selectedList.size() + "/" + maxNum + ")");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_finish:
                // Appends rather than replaces, so photos already in Bimp.addPhotoList stay there.
                // RESULT_OK is set with no data intent.
                Bimp.addPhotoList.addAll(selectedList);
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * 图片格子：方形缩略图，右上角勾选框
     */
    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object getItem(int position) {
            return imageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                FrameLayout layout = new FrameLayout(AddPhotoActivity.this);
                // The cell height is set to the grid's column width, and the cell fills that
                // width, so each thumbnail is a square.
                int size = gridView.getColumnWidth();
                layout.setLayoutParams(new AdapterView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                holder.imageView = new ImageView(AddPhotoActivity.this);
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                layout.addView(holder.imageView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                holder.checkBox = new CheckBox(AddPhotoActivity.this);
                // The box cannot be clicked or focused, so taps fall through to the grid's item
                // listener, which owns the selection. The box only mirrors selectedList.
                holder.checkBox.setClickable(false);
                holder.checkBox.setFocusable(false);
                layout.addView(holder.checkBox, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.RIGHT));
                convertView = layout;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageItem item = imageList.get(position);
            // Cells are recycled, so the image and the check state are set on every call, not only
            // when the cell is first built.
            Glide.with(AddPhotoActivity.this).load(new File(item.getImagePath())).into(holder.imageView);
            holder.checkBox.setChecked(selectedList.contains(item));
            return convertView;
        }
    }

    /**
     * Holds a cell's two child views. It is stored as the cell's tag so a recycled cell reuses
     * them instead of rebuilding the FrameLayout.
     */
    static class ViewHolder {
        ImageView imageView;
        CheckBox checkBox;
    }
}
