/*
 * Shows a promotions screen with a banner, three tabbed lists in a ViewPager, and pull-to-refresh.
 * Tab headers and pages stay in step both ways: a header click goes through setClassify, which
 * restyles the headers and moves the pager, while a swipe reaches setClassifyType through
 * onPageSelected and only restyles. A pull-to-refresh is passed to the fragment on the current
 * page, and is allowed only while the app bar is fully expanded. Results come back over EventBus,
 * where type 30 fills the banner and type 31 stops the refresh spinner. The activity registers
 * with EventBus in onCreate and unregisters in onDestroy, so the two calls must stay paired.
 */
package com.altania.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lany.banner.BannerView;
import com.altania.adapter.FragmentAdapter;
import com.altania.caruu.R;
import com.altania.entity.EventBusInfo;
import com.altania.entity.ProductDisplay;
import com.altania.fragment.UActivityFragment;
import com.altania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UPromotionActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView tv_title;

    private ViewPager viewpager_activity;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AppBarLayout app_bar_layout;
    private BannerView bannerView;

    private LinearLayout layout_recommend;
    private LinearLayout layout_online;
    private LinearLayout layout_offline;

    private TextView tv_recommend;
    private TextView tv_online;
    private TextView tv_offline;

    private View view_recommend;
    private View view_online;
    private View view_offline;

    /**
     * The three page fragments are kept as fields so the refresh listener can call setRefresh on
     * whichever one is showing; their indices 0, 1 and 2 come from the order they are added to
     * fragmentList below.
     */
    private UActivityFragment activity_recommend;
    private UActivityFragment activity_online;
    private UActivityFragment activity_offline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upromotion);
        // Registered here and unregistered in onDestroy; without the unregister the bus would keep
        // a reference to the finished activity and keep calling onEventMainThread on it.
        EventBus.getDefault().register(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_uActivity));
        findViewById(R.id.tv_back).setOnClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main), Color.BLUE);
        bannerView = (BannerView) findViewById(R.id.bannerView);
        app_bar_layout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        viewpager_activity = (ViewPager) findViewById(R.id.viewpager_activity);

        layout_recommend = (LinearLayout) findViewById(R.id.layout_recommend);
        layout_online = (LinearLayout) findViewById(R.id.layout_online);
        layout_offline = (LinearLayout) findViewById(R.id.layout_offline);
        layout_recommend.setOnClickListener(this);
        layout_online.setOnClickListener(this);
        layout_offline.setOnClickListener(this);

        tv_recommend = (TextView) findViewById(R.id.tv_recommend);
        tv_online = (TextView) findViewById(R.id.tv_online);
        tv_offline = (TextView) findViewById(R.id.tv_offline);

        view_recommend = findViewById(R.id.view_recommend);
        view_online = findViewById(R.id.view_online);
        view_offline = findViewById(R.id.view_offline);
        // Runs onClick for the first header, so the recommend tab starts bold with its underline
        // shown and the other two headers plain.
        layout_recommend.performClick();

        activity_recommend = UActivityFragment.newInstance("4");//4 推荐
        activity_online = UActivityFragment.newInstance("0");//0 线上
        activity_offline = UActivityFragment.newInstance("1");//1 线下
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(activity_recommend);
        fragmentList.add(activity_online);
        fragmentList.add(activity_offline);
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
        viewpager_activity.setAdapter(fragmentAdapter);
        // A limit equal to the page count, 3 here, keeps every fragment alive while off screen, so
        // switching tabs does not destroy and recreate a page's view.
        viewpager_activity.setOffscreenPageLimit(fragmentList.size());
        viewpager_activity.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only restyles the headers; the pager has already moved to this page, so calling
                // setClassify here would set the current item a second time.
                setClassifyType(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The current page index picks which fragment reloads; the spinner is not stopped
                // here but later, when an event of type 31 arrives.
                switch (viewpager_activity.getCurrentItem()){
                    case 0:
                        activity_recommend.setRefresh();
                        break;
                    case 1:
                        activity_online.setRefresh();
                        break;
                    case 2:
                        activity_offline.setRefresh();
                        break;
                }
            }
        });
        app_bar_layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the app bar is fully expanded and negative as it
                // collapses, for example -120 after it has scrolled 120px up; refresh is enabled
                // only at 0 so a downward drag on a collapsed bar scrolls the content instead of
                // starting a refresh.
                if (verticalOffset >= 0) mSwipeRefreshLayout.setEnabled(true);
                else mSwipeRefreshLayout.setEnabled(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each header passes its tab index, 0 to 2, which matches the page order built in
        // onCreate.
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.layout_recommend:
                setClassify(0);
                break;
            case R.id.layout_online:
                setClassify(1);
                break;
            case R.id.layout_offline:
                setClassify(2);
                break;
        }
    }

    /**
     * Bolds the chosen header and shows its underline view, sets the other two plain with their
     * underlines hidden, then moves the pager to that page; a position outside 0 to 2 changes
     * nothing.
     */
    private void setClassify(int position){
        switch (position){
            case 0:
                tv_recommend.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                view_recommend.setVisibility(View.VISIBLE);
                tv_online.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                view_online.setVisibility(View.INVISIBLE);
                tv_offline.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                view_offline.setVisibility(View.INVISIBLE);
                viewpager_activity.setCurrentItem(0);
                break;
            case 1:
                tv_recommend.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                view_recommend.setVisibility(View.INVISIBLE);
                tv_online.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                view_online.setVisibility(View.VISIBLE);
                tv_offline.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                view_offline.setVisibility(View.INVISIBLE);
                viewpager_activity.setCurrentItem(1);
                break;
            case 2:
                tv_recommend.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                view_recommend.setVisibility(View.INVISIBLE);
                tv_online.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                view_online.setVisibility(View.INVISIBLE);
                tv_offline.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                view_offline.setVisibility(View.VISIBLE);
                viewpager_activity.setCurrentItem(2);
                break;
        }
    }

    /**
     * Same styling as setClassify but leaves the pager alone, because it is called from
     * onPageSelected after the page has already changed.
     */
    private void setClassifyType(int position){
        switch (position){
            case 0:
                tv_recommend.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                view_recommend.setVisibility(View.VISIBLE);
                tv_online.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                view_online.setVisibility(View.INVISIBLE);
                tv_offline.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                view_offline.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tv_recommend.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                view_recommend.setVisibility(View.INVISIBLE);
                tv_online.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                view_online.setVisibility(View.VISIBLE);
                tv_offline.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                view_offline.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tv_recommend.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                view_recommend.setVisibility(View.INVISIBLE);
                tv_online.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                view_online.setVisibility(View.INVISIBLE);
                tv_offline.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                view_offline.setVisibility(View.VISIBLE);
                break;
        }
    }
    //EventBus回调事件
    @Subscribe
    public void onEventMainThread(EventBusInfo info) {
        // Event types other than 30 and 31 are ignored.
        switch (info.getType()) {
            case 30:
                List<ProductDisplay> productDisplayArrayList = info.getShufflingList();
                // The banner is rebuilt only when the list has at least one item, so a null or
                // empty list leaves the banner as it was.
                if(productDisplayArrayList != null && productDisplayArrayList.size() > 0){
                    Utils.showBanner(this, bannerView, productDisplayArrayList, 1);
                }
                break;
            case 31:
                // Ends the spinner started by the refresh listener; if no refresh is running the
                // layout is left untouched.
                if(mSwipeRefreshLayout.isRefreshing()){
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                break;
        }
    }
    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches the activity while it is being
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
