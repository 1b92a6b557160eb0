/*
 * Shows one circle's detail screen. The top is a header with the circle's image, name, counts and
 * a join/publish button, and below it is a paged list of the circle's posts. onCreate reads the
 * circle id and sends two separate requests: queryCircleDetail fills the header and loadCircleList
 * fetches page 1. setRefresh repeats both from page 1 and is reached from pull-to-refresh, the
 * reload button, a matching activity result and some EventBus events. Paging state is shared
 * through pageNum, pageCount_position and isCanLoadMore: reaching the bottom of the scroll view
 * raises pageNum and loads the next page, and each list reply updates the page count and whether
 * more may load. isJoinCircle, set from the detail reply or a successful join, decides whether the
 * button joins the circle or opens the publishing screen.
 */
package com.altania.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.altania.adapter.FriendCircleAdapter;
import com.altania.caruu.R;
import com.altania.entity.CirclelIntroduce;
import com.altania.entity.CirclelIntroduceResult;
import com.altania.entity.DynamicMessage;
import com.altania.entity.DynamicMessageList;
import com.altania.entity.EventBusInfo;
import com.altania.entity.FriendsMessage;
import com.altania.entity.ResultCommonMessage;
import com.altania.entity.UCircleInfo;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;
import com.altania.view.ImbeddedListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 描述：文艺圈子详情
 */

public class UCircleDetailActivity extends BaseTitleActivity implements View.OnClickListener {
    private ImageView iv_head,iv_introduction;
    private TextView tv_forumName,tv_focusNum,tv_postNum,tv_joinTheCircle,tv_dynamicNumber;
    private TextView tv_memberNum,tv_split,title_tv;
    private NestedScrollView nestedScrollView;
    private ImbeddedListView commentLv;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    //动态列表
    private FriendCircleAdapter friendCircleAdapter;
    //是否可以加载更多
    private boolean isCanLoadMore;
    /**
     * Circle id taken from the launching intent; every request on this screen sends it as forumId,
     * and setRefresh and the button handlers reuse it.
     */
    private String str_forumId;
    /**
     * pageNum is the last page requested, starting at 1 and raised by the bottom-of-scroll
     * listener; pageCount_position holds the page count from the latest list reply, 0 until one
     * arrives and again after each refresh.
     */
    private int pageNum,pageCount_position;
    /**
     * Starts false and is set by the detail reply's focus flag or by a successful join; onClick
     * reads it to decide between joining and publishing.
     */
    private boolean isJoinCircle =false;

    //无内容或数据异常
    private LinearLayout layout_noData, layout_dataError;
    private TextView tv_reload_handle;
    private ImageView backdrop;
    private AppBarLayout appbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photographer_desc);
        // Paging state is set before initView so the scroll listener installed there starts from
        // page 1 with loading allowed.
        isCanLoadMore =true;
        pageNum =1;
        pageCount_position =0;
        initView();
        // The circle id arrives as the "info" extra; the header and list requests are only sent
        // when it is non-empty, otherwise the screen keeps its layout defaults.
        Bundle bundle = getIntent().getExtras();
        str_forumId = (String) bundle.getSerializable("info");
        if(!TextUtils.isEmpty(str_forumId)){
            queryCircleDetail(str_forumId);
            loadCircleList(str_forumId,pageNum,pageCount_position);
        }

    }

    private void initView() {
        // Registers for the events handled in onEventMainThread; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        //获取刷新控件
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        //设置刷新时动画的颜色，可以设置4个
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main),
                Color.BLUE);

        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_forumName = (TextView) findViewById(R.id.tv_forumName);
        tv_focusNum = (TextView) findViewById(R.id.tv_focusNum);
        tv_postNum = (TextView) findViewById(R.id.tv_postNum);
        title_tv = (TextView) findViewById(R.id.title_tv);
        tv_memberNum = (TextView) findViewById(R.id.tv_memberNum);
        tv_split = (TextView) findViewById(R.id.tv_split);
        tv_dynamicNumber = (TextView) findViewById(R.id.tv_dynamicNumber);

        iv_introduction = (ImageView) findViewById(R.id.iv_introduction);
        iv_introduction.setOnClickListener(this);
        appbar = (AppBarLayout) findViewById(R.id.appbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.icon_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Icons switch on whether the header is fully expanded: offset 0 shows the white
                // back and more icons, any other offset shows the dark ones, and the title alpha
                // becomes the collapsed fraction rounded to 0 or 1.
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                if (verticalOffset == 0) {
                    title_tv.setAlpha(0);
                    getSupportActionBar().setHomeAsUpIndicator(R.mipmap.icon_back_white);
                    iv_introduction.setBackgroundResource(R.mipmap.ic_more);
                } else {
                    // verticalOffset runs from 0 down to -totalScrollRange, so the ratio lies in
                    // [-1, 0]. With a range of 300, offset -100 gives -0.33, rounded to 0 and
                    // alpha 0, while offset -200 gives -0.67, rounded to -1, and abs(-10)/10
                    // yields alpha 1. Math.round maps -0.5 to 0, so the title shows only once the
                    // header is collapsed past half its range.
                    int round = Math.round(verticalOffset * 1.0f / totalScrollRange);
                    int abs = Math.abs(round * 10) / 10;
                    title_tv.setAlpha(abs);
                    getSupportActionBar().setHomeAsUpIndicator(R.mipmap.icon_back);
                    iv_introduction.setBackgroundResource(R.mipmap.ic_more_black);
                }
            }
        });
        // Sets the expanded-state icon before any offset callback arrives.
        iv_introduction.setBackgroundResource(R.mipmap.ic_more);

        tv_joinTheCircle = (TextView) findViewById(R.id.tv_joinTheCircle);
        tv_joinTheCircle.setOnClickListener(this);
        backdrop = (ImageView) findViewById(R.id.backdrop);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // True only when the content sits at its very bottom: the child's measured height
                // minus the viewport height is the largest scrollY the scroll view can reach.
                if(scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()){
                    // isLoading and isCanLoadMore keep repeated bottom events from requesting the
                    // same page twice or going past the last page. pageNum is raised before the
                    // request, so the reply's page check compares against this new page.
                    if(!commentLv.isLoading()&& isCanLoadMore){
                        commentLv.startLoading();
                        pageNum++;
                        loadCircleList(str_forumId,pageNum,pageCount_position);
                    }
                }
            }
        });

        commentLv = (ImbeddedListView) findViewById(R.id.commentLv);
        commentLv.setFocusable(false);
        // The adapter holds the posts; the list reply appends to it or clears it, and event type
        // 63 replaces single entries.
        friendCircleAdapter = new FriendCircleAdapter(UCircleDetailActivity.this,25);
        commentLv.setAdapter(friendCircleAdapter);


        //无内容或数据异常
        layout_noData = (LinearLayout) findViewById(R.id.layout_noData);
        layout_dataError = (LinearLayout) findViewById(R.id.layout_dataError);
        tv_reload_handle = (TextView) findViewById(R.id.tv_reload_handle);
        tv_reload_handle.setOnClickListener(this);

        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Pull-to-refresh is enabled only while the app bar is fully expanded (offset 0);
                // once the header starts to collapse, a downward drag no longer starts a refresh.
                if (verticalOffset >= 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });

        // A pull runs the same full reload as the reload button: header and list from page 1.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }
        });
    }



    /**
     * Shows the empty layout in place of the list only for page 1; an empty later page leaves the
     * posts already loaded on screen.
     */
    private void  setFirstLoadWithOnData(){
        if(pageNum==1){
            commentLv.setVisibility(View.GONE);
            layout_noData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //跳转到文艺圈说明
            case R.id.iv_introduction:
                Bundle bundle = new Bundle();
                // The id goes under the key "info", the same key onCreate reads it from.
                bundle.putString("info",str_forumId);
                Utils.gotoActivityForResult(UCircleDetailActivity.this,UCircleIntroduceActivity.class,bundle);
                break;
            //加入圈子
            case R.id.tv_joinTheCircle:
                // A user who has not joined sends the join request. Once joined, the same button
                // opens the publishing screen with the id under "forumId".
                if(!isJoinCircle){
                    joinCircle(str_forumId);
                }else{
                    Bundle bundles = new Bundle();
                    bundles.putString("forumId",str_forumId);
                    Utils.gotoActivityForResult(UCircleDetailActivity.this,ReleaseDynamicActivity.class,bundles);
                }
                break;
            case R.id.tv_reload_handle:
                setRefresh();
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    //加入圈子
    private void joinCircle(final String forumId) {
        // The loading dialog opened here is closed in both the error and the success callback.
        ShowLoadDialog.showDialog(this,getResources().getString(R.string.str_requestData_hint));
        String token = sp.getString("token","");
        final OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String,String> map  = new HashMap<String,String>();
        // Each request on this screen carries these same posttime, mark and sign fields next to
        // its own parameters, and is posted with the stored token, or an empty one if none is
        // saved.
        map.put("posttime", Utils.dateToStamp());// 当前时间戳
        map.put("mark", Utils.getUniquePsuedoID());// 机器码
        map.put("sign",Utils.getCertificateSHA1Fingerprint(this));// 证书指纹
        map.put("forumId",forumId);// id
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_JOINTHECIRCLE],token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String result) {
                ShowLoadDialog.stopDialog();
                // The error message is chosen in this order: no network; then an empty reply or
                // one starting with "Failed", both shown as a server failure; otherwise the reply
                // text itself.
                if(!NetWorkUtil.isNetworkConnect(UCircleDetailActivity.this)){
                    ToastUtils.showToast(UCircleDetailActivity.this,getResources().getString(R.string.str_networkNotConnected));
                }else
                if(TextUtils.isEmpty(result)){
                    ToastUtils.showToast(UCircleDetailActivity.this,getResources().getString(R.string.str_failureToConnectServer));
                }else if(result.startsWith("Failed")){
                    ToastUtils.showToast(UCircleDetailActivity.this,getResources().getString(R.string.str_failureToConnectServer));
                }else{
                    ToastUtils.showToast(UCircleDetailActivity.this,result);
                }
            }

            @Override
            public void success(final String result) {
                LogShowUtils.I(result);
                ShowLoadDialog.stopDialog();
                try {
                    final ResultCommonMessage commonMessage = FastJsonUtils.getSingleBean(result,ResultCommonMessage.class);
                    switch (commonMessage.getCode()){
                        case ConstantUtils.RESULT_SUCCESS:
                            ToastUtils.showToast(UCircleDetailActivity.this,commonMessage.getMsg());
                            // On success the flag is set at once and the header is queried again,
                            // so the button text is rebuilt from the server's focus flag.
                            isJoinCircle=true;
                            queryCircleDetail(forumId);
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(UCircleDetailActivity.this,commonMessage.getMsg());
                            break;
                        //token异常 token过期
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        // An invalid sign is handled like a token problem: the server message is
                        // shown and the user is sent to the login screen.
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(UCircleDetailActivity.this,commonMessage.getMsg());
                            Utils.toLoginActivity(UCircleDetailActivity.this);
                            break;
                    }
                }catch (Exception e){

                }

            }
        });
    }

    private void queryCircleDetail(String forumId) {
        // Opens its own loading dialog, so a join followed by this query shows the dialog again
        // until the detail reply arrives.
        ShowLoadDialog.showDialog(this,getResources().getString(R.string.str_requestData_hint));
        String token = sp.getString("token","");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String,String> map  = new HashMap<String,String>();
        map.put("posttime", Utils.dateToStamp());// 当前时间戳
        map.put("mark", Utils.getUniquePsuedoID());// 机器码
        map.put("sign",Utils.getCertificateSHA1Fingerprint(this));// 证书指纹
        map.put("forumId",forumId);// id
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_QUERYFORUM],token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String result) {
                ShowLoadDialog.stopDialog();
                if(!NetWorkUtil.isNetworkConnect(UCircleDetailActivity.this)){
                    ToastUtils.showToast(UCircleDetailActivity.this,getResources().getString(R.string.str_networkNotConnected));
                }else
                if(TextUtils.isEmpty(result)){
                    ToastUtils.showToast(UCircleDetailActivity.this,getResources().getString(R.string.str_failureToConnectServer));
                }else if(result.startsWith("Failed")){
                    ToastUtils.showToast(UCircleDetailActivity.this,getResources().getString(R.string.str_failureToConnectServer));
                }else{
                    ToastUtils.showToast(UCircleDetailActivity.this,result);
                }
            }

            @Override
            public void success(final String result) {
                ShowLoadDialog.stopDialog();
                LogShowUtils.I(getLocalClassName()+"_--"+result);

                try{
                    CirclelIntroduceResult commonMessage = FastJsonUtils.getSingleBean(result,CirclelIntroduceResult.class);
                    switch (commonMessage.getCode()){
                        case ConstantUtils.RESULT_SUCCESS:
                            CirclelIntroduce circlelIntroduce = commonMessage.getData();
                            if(circlelIntroduce!=null){
                                // A focus flag of 0 shows the join text and 1 shows the publish
                                // text; any other value leaves both the button and isJoinCircle as
                                // they were.
                                switch (circlelIntroduce.getFocusFlag()){
                                    case 0:
                                        isJoinCircle=false;
                                        tv_joinTheCircle.setVisibility(View.VISIBLE);
                                        tv_joinTheCircle.setText(getResources().getString(R.string.str_joinTheCircle));
                                        break;
                                    case 1:
                                        isJoinCircle=true;
                                        tv_joinTheCircle.setVisibility(View.VISIBLE);
                                        tv_joinTheCircle.setText(getResources().getString(R.string.str_publishingDynamics));
                                        break;
                                }

                                UCircleInfo uCircleInfo = circlelIntroduce.getForumInfo();
                                // Image addresses are built by joining the base URL, PATH_ADD and
                                // the relative path from the reply; an empty path falls back to a
                                // bundled default image.
                                String headImage = uCircleInfo.getForumImage();
                                if(!TextUtils.isEmpty(headImage)){
                                    Utils.showHeadPortrait(loader,iv_head,OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + headImage);
                                }else {
                                    iv_head.setBackgroundResource(R.mipmap.img_default);
                                }

                                tv_memberNum.setText(getResources().getString(R.string.str_numberofMembers));
                                tv_split.setText(getResources().getString(R.string.str_split_info));
                                tv_dynamicNumber.setText(getResources().getString(R.string.str_dynamicNumber));

                                String strForumName = uCircleInfo.getForumName();
                                tv_forumName.setText(strForumName);
                                tv_focusNum.setText(uCircleInfo.getFocusNum());
                                tv_postNum.setText(uCircleInfo.getPostNum());
                                // The forum name appears twice: in the header and in the toolbar
                                // title, whose alpha the app bar offset listener controls.
                                title_tv.setText(strForumName);
                                //圈子背景
                                String forumBG = uCircleInfo.getForumBG();
                                if(!TextUtils.isEmpty(forumBG)){
                                    Utils.showImageView(UCircleDetailActivity.this,OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + forumBG,backdrop);
                                }else {
                                    backdrop.setBackgroundResource(R.mipmap.icon_forumpricture_bg);
                                }
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(UCircleDetailActivity.this,commonMessage.getMsg());
                            break;
                        //token异常 token过期
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(UCircleDetailActivity.this,commonMessage.getMsg());
                            Utils.toLoginActivity(UCircleDetailActivity.this);
                            break;
                    }
                }catch (Exception e){

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The returned data replaces the activity's intent, so later getIntent calls see it
        // instead of the launching intent.
        setIntent(data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result whose request and result codes both match the ConstantUtils values reloads
        // the screen.
        if(requestCode ==ConstantUtils.RESULT_REQUSECODE && resultCode==ConstantUtils.RESULT_RESULTCODE){
            setRefresh();
        }
        // Every result is also passed to UMShareAPI so the share SDK receives the results of its
        // own flows.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }

    //全局刷新操作
    private void setRefresh(){
        // Resetting pageCount_position to 0 means the page-1 request leaves out pageCount. Replies
        // still in flight for higher pages are then dropped by the page check in the list
        // callback.
        pageNum =1;
        pageCount_position =0;
        commentLv.smoothScrollToPosition(0,0);
        queryCircleDetail(str_forumId);
        loadCircleList(str_forumId,pageNum,pageCount_position);
    }

    //加载文艺圈列表数据
    private void loadCircleList(String forumId,final int pageNum, final int pageCount) {
        // The pageNum parameter shadows the field and is final, so the success callback can
        // compare the page it asked for with the field's value when the reply arrives.
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        String token = sp.getString("token","");
        String lat = sp.getString("lat","");
        String lng = sp.getString("lng","");
        Map<String,String> map  = new HashMap<String,String>();
        map.put("posttime", Utils.dateToStamp());// 当前时间戳
        map.put("mark", Utils.getUniquePsuedoID());// 机器码
        map.put("sign",Utils.getCertificateSHA1Fingerprint(this));// 证书指纹
        map.put("forumId",forumId);//圈子Id
        map.put("pageNum", String.valueOf(pageNum));// pageNum
        // pageCount is only sent once a reply has reported more than one page. For example, after
        // page 1 reports 3 pages, the page 2 request carries pageCount=3.
        if(pageCount>1){
            map.put("pageCount", String.valueOf(pageCount));
        }
        // Location is added only when both lat and lng are stored, never just one of them.
        if(!TextUtils.isEmpty(lat)&&!TextUtils.isEmpty(lng)){
            map.put("lat", lat);
            map.put("lng", lng);
        }
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_QUERYFORUMPOSTS],token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String result) {
                ShowLoadDialog.stopDialog();
                // Stops the pull-to-refresh spinner if this load came from a pull.
                if(mSwipeRefreshLayout.isRefreshing()){
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                if(!NetWorkUtil.isNetworkConnect(UCircleDetailActivity.this)){
                    ToastUtils.showToast(UCircleDetailActivity.this,getResources().getString(R.string.str_networkNotConnected));//网络连接异常
                }else
                if(TextUtils.isEmpty(result)){
                    ToastUtils.showToast(UCircleDetailActivity.this,getResources().getString(R.string.str_failureToConnectServer));
                }else if(result.startsWith("Failed")){
                    ToastUtils.showToast(UCircleDetailActivity.this,getResources().getString(R.string.str_failureToConnectServer));
                }else{
                    ToastUtils.showToast(UCircleDetailActivity.this,result);
                }
                // Any failure stops further paging and shows the error layout in place of both the
                // list and the empty layout.
                isCanLoadMore =false;
                layout_dataError.setVisibility(View.VISIBLE);
                commentLv.setVisibility(View.GONE);
                layout_noData.setVisibility(View.GONE);
            }

            @Override
            public void success(String result) {
                LogShowUtils.I(getLocalClassName()+"好的的_____"+result);
                // A reply for a page other than the one last asked for (a later page that a
                // refresh overtook) is stale and dropped.
                if(pageNum != UCircleDetailActivity.this.pageNum){
                    return;
                }
                ShowLoadDialog.stopDialog();
                if(mSwipeRefreshLayout.isRefreshing()){
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // A current reply hides any error layout left from an earlier failure.
                layout_dataError.setVisibility(View.GONE);
                // Only page 1 starts a fresh list; later pages append.
                if(UCircleDetailActivity.this.pageNum ==1){
                    friendCircleAdapter.clearList();
                }
                try{
                    FriendsMessage friendsMessage = FastJsonUtils.getSingleBean(result,FriendsMessage.class);
                    switch (friendsMessage.getCode()){
                        case ConstantUtils.RESULT_SUCCESS:
                            DynamicMessageList dynamicMessageList = friendsMessage.getData();
                            if(dynamicMessageList!=null){
                                // The server's page count is stored before the list is checked, so
                                // the next page request can send it back.
                                pageCount_position = dynamicMessageList.getPageCount();
                                List<DynamicMessage> list = dynamicMessageList.getForumPostsList();
                                if(list!=null &&list.size()>0){
                                    commentLv.setVisibility(View.VISIBLE);
                                    layout_noData.setVisibility(View.GONE);
                                    friendCircleAdapter.addList(list);
                                    friendCircleAdapter.notifyDataSetChanged();

                                    // Example: with a page count of 3, pages 1 and 2 call
                                    // loadComplete and allow more, while page 3, or a reply giving
                                    // 0 pages, calls hasLoaded and stops the scroll listener from
                                    // loading again.
                                    if(UCircleDetailActivity.this.pageNum >= pageCount_position){
                                        //沒有更多，停掉加载圈
                                        commentLv.hasLoaded();
                                        isCanLoadMore =false;
                                    }else{
                                        //加载完毕
                                        commentLv.loadComplete();
                                        isCanLoadMore =true;
                                    }
                                }else{
                                    setFirstLoadWithOnData();
                                }
                            }else{
                                setFirstLoadWithOnData();
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(UCircleDetailActivity.this,friendsMessage.getMsg());
                            break;
                        //token异常 token过期
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(UCircleDetailActivity.this,friendsMessage.getMsg());
                            Utils.toLoginActivity(UCircleDetailActivity.this);
                            break;
                        // Any code not handled above, like an exception while parsing or binding
                        // further down, shows the error layout.
                        default:
                            layout_dataError.setVisibility(View.VISIBLE);
                            break;
                    }
                }catch (Exception e){
                    layout_dataError.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Uses EventBus's default POSTING thread mode, so it runs on whichever thread posted the
     * event.
     */
    @Subscribe
    public void onEventMainThread(EventBusInfo eventBusInfo) {
        switch (eventBusInfo.getType()) {
            // Type 63 swaps the post at the event's list position for the message it carries, then
            // redraws the list.
            case 63:
                LogShowUtils.I("------圈子详情");
                int position = eventBusInfo.getPosition();
                DynamicMessage dynamicMessage = eventBusInfo.getDynamicMessage();
                friendCircleAdapter.setNewList(position, dynamicMessage);
                friendCircleAdapter.notifyDataSetChanged();
                break;
            case 21:
            // Types 21 and 28 reload the header and the list from page 1.
            case 28:
                setRefresh();
                break;
            //分享
            case 25:
                // Hands the event's info string to Utils.toShare.
                Utils.toShare(UCircleDetailActivity.this,eventBusInfo.getInfo());
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy means no further events reach this activity once it
        // is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

}
