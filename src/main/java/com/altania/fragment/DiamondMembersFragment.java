/*
 * Shows a fixed overview of diamond membership benefits: a grid of six icon-and-caption tiles and
 * a list of six entries, each with a title, text and image. All the content comes from string and
 * image resources, with no network request. loadInfo builds both adapters each time the view is
 * created.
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
 * diamondMembersFragment
 */

public class DiamondMembersFragment extends Fragment {
    private MyGridView gridView;
    private SubListView listView;
    private MembershipRightsAdapter rightsAdapter;
    private RightsDetailAdapter detailAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diamondmember, null);
        gridView = (MyGridView) view.findViewById(R.id.gridView);
        listView = (SubListView) view.findViewById(R.id.listView);

        // Must run after gridView and listView are found, because loadInfo sets their adapters.
        loadInfo();
        return view;
    }

    private void loadInfo() {
        // Tiles appear in the order they are added to this list.
        List<ImageAndInfo> list = new ArrayList<>();
        // The strings are resolved through getResources(), so this needs the fragment attached,
        // which holds during onCreateView.
        ImageAndInfo imageAndInfo = new ImageAndInfo(R.mipmap.ic_car_sticker, getResources().getString(R.string.str_car_sticker_give));
        ImageAndInfo imageAndInfo2 = new ImageAndInfo(R.mipmap.ic_member_discount, getResources().getString(R.string.str_member_discount_give));
        ImageAndInfo imageAndInfo3 = new ImageAndInfo(R.mipmap.ic_channel_reward, getResources().getString(R.string.str_channel_reward_give));
        ImageAndInfo imageAndInfo4 = new ImageAndInfo(R.mipmap.ic_give_presents, getResources().getString(R.string.str_presents_give));
        ImageAndInfo imageAndInfo5 = new ImageAndInfo(R.mipmap.ic_quick_service, getResources().getString(R.string.str_quickService_give));
        // The sixth tile is a placeholder with a coming-soon caption.
        ImageAndInfo imageAndInfo6 = new ImageAndInfo(R.mipmap.ic_stay_tuned, getResources().getString(R.string.str_comingSoon));
        list.add(imageAndInfo);
        list.add(imageAndInfo2);
        list.add(imageAndInfo3);
        list.add(imageAndInfo4);
        list.add(imageAndInfo5);
        list.add(imageAndInfo6);
        rightsAdapter = new MembershipRightsAdapter(getActivity(), list);
        gridView.setAdapter(rightsAdapter);

        // Entries 1 and 3 use the general title and text strings. Entries 2, 4, 5 and 6 use the
        // diamond-specific text, and entries 4 to 6 also use diamond-specific titles.
        List<RightsDetails> listDetails = new ArrayList<>();
        RightsDetails details1 = new RightsDetails(getResources().getString(R.string.str_membersRights1),
                getResources().getString(R.string.str_membersRights_content1), R.mipmap.icon_car_sticker);
        RightsDetails details2 = new RightsDetails(getResources().getString(R.string.str_membersRights2),
                getResources().getString(R.string.str_membersRights_diamondscontent2), R.mipmap.img_discount);
        RightsDetails details3 = new RightsDetails(getResources().getString(R.string.str_membersRights3),
                getResources().getString(R.string.str_membersRights_content3), R.mipmap.icon_channel_reward);
        RightsDetails details4 = new RightsDetails(getResources().getString(R.string.str_membersRights4_diamonds),
                getResources().getString(R.string.str_membersRights_diamondscontent4), R.mipmap.img_give_presents4);
        RightsDetails details5 = new RightsDetails(getResources().getString(R.string.str_membersRights5_diamonds),
                getResources().getString(R.string.str_membersRights5_diamondsContent), R.mipmap.img_give_presents5);
        RightsDetails details6 = new RightsDetails(getResources().getString(R.string.str_membersRights6_diamonds),
                getResources().getString(R.string.str_membersRights_diamondscontent6), R.mipmap.img_quick_service);
        listDetails.add(details1);
        listDetails.add(details2);
        listDetails.add(details3);
        listDetails.add(details4);
        listDetails.add(details5);
        listDetails.add(details6);
        // A new adapter is built on each view creation, so the list is rebuilt from resources
        // every time.
        detailAdapter = new RightsDetailAdapter(getActivity(), listDetails);
        listView.setAdapter(detailAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计，打开页面
        MobclickAgent.onPageStart("MainScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计，离开页面
        MobclickAgent.onPageEnd("MainScreen");
    }
}
