/*
 * Shows the membership page, with gold and diamond tabs held as two fragments in a ViewPager.
 * Tapping a tab header selects its page. A page-change listener then recolours the header text and
 * moves the underline. The action button's text is chosen from the stored "level", and the button
 * opens ChoosePaymentMethodActivity. The activity registers with EventBus during setup and
 * unregisters in onDestroy; an event of type 16 closes the page.
 */
package com.altania.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altania.adapter.FragmentAdapter;
import com.altania.caruu.R;
import com.altania.entity.EventBusInfo;
import com.altania.fragment.DiamondMembersFragment;
import com.altania.fragment.GoldMemberFragment;
import com.altania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 开通会员
 */
public class OpenVIPMemberActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView tv_title;
    private LinearLayout layout_goldMembers;
    private LinearLayout layout_diamondMembers;
    private TextView tv_goldMembers;
    private TextView tv_diamondMembers;
    /**
     * Tab underlines; the page-change listener keeps one visible for the selected page.
     */
    private View view_goldMembers;
    private View view_diamondMembers;
    private TextView tv_memberType_info;
    private TextView tv_openVIP;

    private List<Fragment> fragments;
    private FragmentAdapter adapter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_vipmember);
        initInfo();
    }

    private void initInfo() {
        // Registered here and unregistered in onDestroy, so type-16 events reach this page for as
        // long as it exists.
        EventBus.getDefault().register(this);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_membersRights));
        findViewById(R.id.tv_back).setOnClickListener(this);
        layout_goldMembers = findViewById(R.id.layout_goldMembers);
        layout_diamondMembers = findViewById(R.id.layout_diamondMembers);
        layout_goldMembers.setOnClickListener(this);
        layout_diamondMembers.setOnClickListener(this);
        tv_goldMembers = findViewById(R.id.tv_goldMembers);
        tv_diamondMembers = findViewById(R.id.tv_diamondMembers);
        view_goldMembers = findViewById(R.id.view_goldMembers);
        view_diamondMembers = findViewById(R.id.view_diamondMembers);
        tv_memberType_info = findViewById(R.id.tv_memberType_info);
        viewPager = findViewById(R.id.viewpager);
        tv_openVIP = findViewById(R.id.tv_openVIP);
        tv_openVIP.setOnClickListener(this);
        // The level defaults to 0 when none is stored; 0 matches no case below, so the button
        // keeps its layout text.
        SharedPreferences sp = getSharedPreferences("caruu", Context.MODE_PRIVATE);
        int level = sp.getInt("level", 0);
        // 1, 2 and 3 select the open, upgrade and renewal captions.
        switch (level) {
            case 1:
                //立即开通
                tv_openVIP.setText(getResources().getString(R.string.str_openVIP_immediately));
                break;
            case 2:
                //升级会员
                tv_openVIP.setText(getResources().getString(R.string.str_upgradeMember));
                break;
            case 3:
                //会员续费
                tv_openVIP.setText(getResources().getString(R.string.str_membershipRenewal_info));
                break;
            default:
                break;
        }
        // Runs last because it uses viewPager and tv_goldMembers, found above.
        loadInfo();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.layout_goldMembers:
                //黄金会员
                viewPager.setCurrentItem(0);
                break;
            case R.id.layout_diamondMembers:
                //钻石会员
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_openVIP:
                //开通会员
                Utils.gotoActivity(this, ChoosePaymentMethodActivity.class);
                break;
            default:
                break;
        }

    }

    /**
     * The order the fragments are added in fixes the page indexes used by onClick and
     * onPageSelected.
     */
    private void loadInfo() {
        fragments = new ArrayList<>();
        GoldMemberFragment memberFragment = new GoldMemberFragment();
        DiamondMembersFragment diamondMembersFragment = new DiamondMembersFragment();
        fragments.add(memberFragment);
        fragments.add(diamondMembersFragment);
        adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        //初始第一个界面
        viewPager.setCurrentItem(0);
        // The first gold highlight is set directly because the page-change listener is attached
        // only afterwards.
        tv_goldMembers.setTextColor(getResources().getColor(R.color.color_E1BE81));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each case colours its own header and shows only its own underline; other
                // positions change nothing.
                switch (position) {
                    case 0:
                        //黄金会员
                        tv_goldMembers.setTextColor(getResources().getColor(R.color.color_E1BE81));
                        tv_diamondMembers.setTextColor(getResources().getColor(R.color.mainlightblck));
                        view_goldMembers.setVisibility(View.VISIBLE);
                        view_diamondMembers.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        //钻石会员
                        tv_goldMembers.setTextColor(getResources().getColor(R.color.mainlightblck));
                        tv_diamondMembers.setTextColor(getResources().getColor(R.color.color_E1BE81));
                        view_goldMembers.setVisibility(View.INVISIBLE);
                        view_diamondMembers.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    @Subscribe
    public void onEventMainThread(EventBusInfo eventBusInfo) {
        int type = eventBusInfo.getType();
        // Only type 16 is handled, and it closes this page; every other type is ignored.
        switch (type) {
            case 16:
                //关闭开通会员页面
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no event reaches the finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
