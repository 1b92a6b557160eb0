/*
 * Shows gold member benefits as two fixed lists built only from local string and image resources.
 * One is a grid of five icon-and-caption entries, and the other is a list of five entries, each
 * with a title, content and an image. onCreateView looks up both views and then calls loadInfo to
 * fill them, with no network request and no saved state. onResume and onPause report the page to
 * analytics.
 */
package com.altania.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.altania.adapter.MembershipRightsAdapter;
import com.altania.adapter.RightsDetailAdapter;
import com.altania.caruu.R;
import com.altania.entity.ImageAndInfo;
import com.altania.entity.RightsDetails;
import com.altania.view.MyGridView;
import com.altania.view.SubListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 金牌会员
 */

public class GoldMemberFragment extends Fragment {
    private MyGridView gridView;
    private SubListView listView;

    private MembershipRightsAdapter rightsAdapter;
    private RightsDetailAdapter detailAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vipmember,null);

        gridView = view.findViewById(R.id.gridView);
        listView = view.findViewById(R.id.listView);

        // Must run after both views are found, because loadInfo sets adapters on them directly.
        loadInfo();

        return view;
    }

    private void loadInfo() {
        // Entries appear in the grid in the order they are added. ImageAndInfo takes an image
        // resource first and its caption second.
        List<ImageAndInfo> datas = new ArrayList<>();
        ImageAndInfo imageAndInfo = new ImageAndInfo(R.mipmap.ic_car_sticker,getResources().getString(R.string.str_car_sticker_give));
        ImageAndInfo imageAndInfo2 = new ImageAndInfo(R.mipmap.ic_member_discount,getResources().getString(R.string.str_member_discount_give));
        ImageAndInfo imageAndInfo3 = new ImageAndInfo(R.mipmap.ic_channel_reward,getResources().getString(R.string.str_channel_reward_give));
        ImageAndInfo imageAndInfo4 = new ImageAndInfo(R.mipmap.ic_give_presents,getResources().getString(R.string.str_goldmember_give4));
        ImageAndInfo imageAndInfo5 = new ImageAndInfo(R.mipmap.ic_stay_tuned,getResources().getString(R.string.str_comingSoon));
        datas.add(imageAndInfo);
        datas.add(imageAndInfo2);
        datas.add(imageAndInfo3);
        datas.add(imageAndInfo4);
        datas.add(imageAndInfo5);

        rightsAdapter = new MembershipRightsAdapter(getActivity(),datas);
        gridView.setAdapter(rightsAdapter);

        // RightsDetails takes its arguments as title, content and then image resource, the reverse
        // of ImageAndInfo's image-first order.
        List<RightsDetails> details = new ArrayList<>();
        RightsDetails detailsInfo = new RightsDetails(getResources().getString(R.string.str_membersRights1),getResources().getString(R.string.str_membersRights_content1),R.mipmap.icon_car_sticker);
        RightsDetails detailsInfo2 = new RightsDetails(getResources().getString(R.string.str_membersRights2),getResources().getString(R.string.str_membersRights_content2),R.mipmap.icon_discount);
        RightsDetails detailsInfo3 = new RightsDetails(getResources().getString(R.string.str_membersRights3),getResources().getString(R.string.str_membersRights_content3),R.mipmap.icon_channel_reward);
        RightsDetails detailsInfo4 = new RightsDetails(getResources().getString(R.string.str_membersRights4),getResources().getString(R.string.str_membersRights_content4),R.mipmap.img_goldmember_gift4);
        RightsDetails detailsInfo5 = new RightsDetails(getResources().getString(R.string.str_goldmember_giftContent5),getResources().getString(R.string.str_goldmember_giftinfo5),R.mipmap.img_goldmember_gift5);
        details.add(detailsInfo);
        details.add(detailsInfo2);
        details.add(detailsInfo3);
        details.add(detailsInfo4);
        details.add(detailsInfo5);

        detailAdapter = new RightsDetailAdapter(getActivity(),details);
        listView.setAdapter(detailAdapter);


    }
    @Override
    public void onResume() {
        super.onResume();
        // Uses the same analytics page name, "MainScreen", as FindUCircleFragment, and onPause
        // ends it under that name.
        MobclickAgent.onPageStart("MainScreen"); //统计页面("MainScreen"为页面名称，可自定义)
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }
}
