/*
 * Shows a two-tab shop screen whose pages are fragments in a ViewPager, with a clickable header
 * row above it. onCreate calls initInfo to look up views and attach click listeners, and initInfo
 * ends by calling loadInfo, which builds the adapter and page listener and therefore needs those
 * views found first. Header clicks only move the pager, and the header text colors and underline
 * views change only in onPageSelected. getToken reads a saved token from the app's private
 * preferences.
 */
package com.altania.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altania.adapter.FragmentAdapter;
import com.altania.caruu.R;
import com.altania.fragment.FamilyLifeFragment;
import com.altania.fragment.PartsAndAccessoriesFragment;

import java.util.ArrayList;
import java.util.List;

public class UShopActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView tv_title;//标题

    private ViewPager viewPager;//ViewPager控件
    private FragmentAdapter adapter;//适配
    /**
     * The order of this list fixes the indices used by onClick and onPageSelected: index 0 is the
     * accessories page and index 1 the furniture page.
     */
    private List<Fragment> fragments;//fragment集合

    private LinearLayout layout_accessories;//用品配件布局
    private LinearLayout layout_furniture;//家居生活布局

    private TextView tv_accessories;//用品配件
    private TextView tv_furniture;//家居生活

    private View view_accessories;//用品配件下方标记
    private View view_furniture;//家居生活下方标记

    /*
    操作步骤介绍：
        1.设置标题
        2.设置Fragment适配器
        3.设置选项栏布局监听
    */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ushop);

        initInfo();
    }

    /**
     * 初始化信息
     */
    private void initInfo() {

        //初始化标题
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_uShop_title));

        //初始化返回键
        findViewById(R.id.tv_back).setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);//ViewPager
        layout_accessories = (LinearLayout) findViewById(R.id.layout_accessories);//用品配件布局
        layout_furniture = (LinearLayout) findViewById(R.id.layout_furniture);//家居生活布局
        layout_accessories.setOnClickListener(this);
        layout_furniture.setOnClickListener(this);

        tv_accessories = (TextView) findViewById(R.id.tv_accessories);//用品配件
        tv_furniture = (TextView) findViewById(R.id.tv_furniture);//家居生活

        view_accessories = findViewById(R.id.view_accessories);//用品配件下方标记
        view_furniture = findViewById(R.id.view_furniture);//家居生活下方标记

        loadInfo();//加载控件适配信息
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_accessories://用品配件布局
                // Moving the pager fires onPageSelected, which restyles the headers, so this
                // handler does no styling itself.
                viewPager.setCurrentItem(0);
                break;
            case R.id.layout_furniture://家居生活布局
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_back://返回键
                finish();
                break;
        }
    }

    /**
     * 控件适配信息
     */
    private void loadInfo() {

        //1.设置Fragment适配器
        fragments = new ArrayList<>();
        PartsAndAccessoriesFragment partsAndAccessoriesFragment = new PartsAndAccessoriesFragment();//配件与用品
        FamilyLifeFragment familyLifeFragment = new FamilyLifeFragment();//家居生活
        fragments.add(partsAndAccessoriesFragment);//添加至集合
        fragments.add(familyLifeFragment);
        adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);//初始化适配器
        viewPager.setAdapter(adapter);//加入Fragment集合
        viewPager.setCurrentItem(0);//默认选中第一页
        // The page listener is attached only after this line, so the first page's header color is
        // set here by hand rather than by onPageSelected.
        tv_accessories.setTextColor(getResources().getColor(R.color.color_main));//设置选中选项文字颜色

        //2.设置选项栏布局监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A position other than 0 or 1 leaves both headers unchanged.
                switch (position) {
                    case 0:
                        tv_accessories.setTextColor(getResources().getColor(R.color.color_main));
                        tv_furniture.setTextColor(getResources().getColor(R.color.color_lightgray_tv));
                        view_accessories.setVisibility(View.VISIBLE);
                        view_furniture.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        tv_accessories.setTextColor(getResources().getColor(R.color.color_lightgray_tv));
                        tv_furniture.setTextColor(getResources().getColor(R.color.color_main));
                        view_accessories.setVisibility(View.INVISIBLE);
                        view_furniture.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 获取回调
     *
     * @param requestCode 编号
     * @param resultCode  状态
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result on to the base class; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取token
     *
     * @return token
     */
    public String getToken() {
        // Returns an empty string when no token has been saved under the "caruu" preferences file.
        return getSharedPreferences("caruu", Context.MODE_PRIVATE).getString("token", "");
    }
}
