/*
 * Hosts two pages, a "mine" page and a "find" page, in a ViewPager, each with a header label and
 * an underline recoloured to mark the current page. Header clicks and page swipes both go through
 * onMineFragment and onFindFragment, so the headers and the pager stay in step. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy, reacting to posted event types
 * by opening circle selection or sharing. It also exposes the saved token and coordinates from
 * preferences and forwards activity results to UMShareAPI.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.altania.adapter.FragmentAdapter;
import com.altania.caruu.R;
import com.altania.entity.EventBusInfo;
import com.altania.fragment.FindUCircleFragment;
import com.altania.fragment.MineUCircleFragment;
import com.altania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 车友圈主界面
 */
public class UCircleActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout layout_mine;
    private RelativeLayout layout_find;
    private View view_mine;
    private View view_find;
    private TextView tv_mine;
    private TextView tv_find;
    private ViewPager viewPager;
    private TextView tv_join;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ucircle);
        EventBus.getDefault().register(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        layout_mine = (RelativeLayout) findViewById(R.id.layout_mine);
        layout_find = (RelativeLayout) findViewById(R.id.layout_find);
        layout_mine.setOnClickListener(this);
        layout_find.setOnClickListener(this);
        tv_mine = (TextView) findViewById(R.id.tv_mine);
        tv_find = (TextView) findViewById(R.id.tv_find);
        view_mine = findViewById(R.id.view_mine);
        view_find = findViewById(R.id.view_find);
        tv_join= (TextView) findViewById(R.id.tv_join);
        tv_join.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Runs before loadInfo attaches the adapter, mainly to apply the mine-page header styling;
        // loadInfo then selects page 0 itself.
        layout_mine.performClick();
        loadInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.layout_mine:
                onMineFragment();
                // Selecting the page also fires onPageSelected, which applies the same styling
                // again.
                viewPager.setCurrentItem(0);
                break;
            case R.id.layout_find:
                onFindFragment();
                viewPager.setCurrentItem(1);
                break;

            case R.id.tv_join://选择圈子
                Utils.gotoActivityForResult(this,AllCirclesActivity.class);
                break;
            default:
                break;
        }
    }
    /**
     * Returns the saved "token" preference, or an empty string when none is stored.
     */
    public String getToken(){
        return sp.getString("token","");
    }


    private void loadInfo() {
        // The list order fixes the page indices: 0 is mine and 1 is find, matching both the header
        // clicks and the onPageSelected switch.
        List<Fragment> fragments_tab = new ArrayList<Fragment>();
        MineUCircleFragment mineUCircleFragment = new MineUCircleFragment();
        FindUCircleFragment findUCircleFragment = new FindUCircleFragment();
        fragments_tab.add(mineUCircleFragment);
        fragments_tab.add(findUCircleFragment);
        FragmentAdapter fragmentAdapter = new FragmentAdapter(
                getSupportFragmentManager(), fragments_tab);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.setCurrentItem(0);
        // 页面滑动监听事件
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:

                        onMineFragment();
                        break;
                    case 1:
                        onFindFragment();
                        break;
                }

            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void onMineFragment() {
        tv_mine.setTextColor(getResources().getColor(R.color.color_main));
        view_mine.setVisibility(View.VISIBLE);
        tv_find.setTextColor(getResources().getColor(R.color.mainlightblck));
        view_find.setVisibility(View.INVISIBLE);
    }

    private void onFindFragment() {

        tv_find.setTextColor(getResources().getColor(R.color.color_main));
        view_find.setVisibility(View.VISIBLE);
        tv_mine.setTextColor(getResources().getColor(R.color.mainlightblck));
        view_mine.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the share SDK so it receives the outcome of flows it launched, such
        // as those started by Utils.toShare.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Without a threadMode this runs on whichever thread posts the event. Type 22 opens the circle
     * picker like tv_join does, types 23 and 29 share info.getInfo(), and any other type is
     * ignored.
     */
    @Subscribe
    public void onEventMainThread(EventBusInfo info) {

        switch (info.getType()){
            case 22://选择圈子
                Utils.gotoActivityForResult(this, AllCirclesActivity.class);
                break;
            case 23:
            case 29://分享
                Utils.toShare(this,info.getInfo());
                break;
        }

    }

    @Override
    public void onDestroy() {
        // Balances the register in onCreate; without it EventBus would keep delivering to, and
        // referencing, the destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Saved coordinates as strings, empty when never stored.
     */
    public String getLat() {
        return sp.getString("lat","");
    }

    public String getLng() {
        return sp.getString("lng","");
    }
}
