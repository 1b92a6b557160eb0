/*
 * Shows one forum post in detail, with its author, text, pictures, like and comment counts and a
 * paged list of comments, and lets the user like it, comment on it or on another comment, share
 * it, report it, or delete it when it is their own. onCreate reads the post id from the intent
 * extras and calls loadInfo, which fires selectOnePost and queryForumCommentList side by side;
 * pull-to-refresh repeats that, and stopping the scroll at the bottom asks for the next comment
 * page. The paging state pageNum, pageCount_position and judgeCanLoadMore is shared by the scroll
 * listener, the refresh listener, the comment loader and the comment sender. A successful like or
 * comment sets isChangeInfo, and setReturn then posts an EventBusInfo carrying the updated post
 * when the user leaves with either back control. The screen is registered with EventBus from
 * onCreate until onDestroy, and a type 27 event opens the share sheet.
 */
package com.altania.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.altania.adapter.CommentAdapter;
import com.altania.adapter.PictureAdapter;
import com.altania.caruu.R;
import com.altania.entity.CommentInfo;
import com.altania.entity.CommentList;
import com.altania.entity.CommentResult;
import com.altania.entity.CommentReturnResult;
import com.altania.entity.DynamicMessage;
import com.altania.entity.EventBusInfo;
import com.altania.entity.ForumPostDetail;
import com.altania.entity.OnePostResult;
import com.altania.entity.ResultCommonMessage;
import com.altania.inteface.DeleteDynamicListener;
import com.altania.inteface.SetCommentListener;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.PopWinowDeleteDynamicUtils;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;
import com.altania.view.ImbeddedListView;
import com.altania.view.MyGridView;
import com.altania.view.PageListScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Handles its own clicks for the back button, the comment bar, the send button and the top-right
 * icon through onClick; the like, forward, forum name and avatar listeners are set up only after
 * the post has loaded.
 */
public class UCircleInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * tv_supNum shows the like count kept in supNum, tv_revNum the comment count from the server,
     * and tv_sendOut sends the text in et_reviewContent.
     */
    private TextView tv_title, tv_nickname, tv_time, tv_content,
            tv_distance, tv_forumName,
            tv_supNum, tv_revNum, tv_sendOut;
    private MyGridView gv_picture;
    private EditText et_reviewContent;
    private ImageView iv_head, iv_right, iv_isSup;
    private LinearLayout layout_comment, layout_forumName,
            layout_forward, layout_like;
    private PageListScrollView scrollView;

    private ImbeddedListView listview;
    private CommentAdapter commentAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The post as last returned by the server; the like, forward and forum listeners and setReturn
     * read this field, so each reload swaps the object they act on. It stays null until
     * selectOnePost succeeds.
     */
    private DynamicMessage dynamicMessage;
    /**
     * str_rRevId is the id of the comment being replied to, and empty means a top-level comment;
     * str_replyInfo is the reply prefix placed in the input box, which is stripped again before
     * sending.
     */
    private String str_forumPostsId = "", str_rRevId = "", str_replyInfo = "";
    /**
     * Comments added locally after a successful send while the last page was shown; the next
     * non-empty page load hands them to the adapter's judgeList and then clears the list.
     */
    private List<CommentInfo> replyCommentList;
    /**
     * Gate for scroll-triggered paging: true while the server reports more pages, false after the
     * last page, an empty result or a request error.
     */
    private boolean judgeCanLoadMore = true;
    /**
     * Set by a successful like or comment; setReturn posts the updated post to listeners only when
     * this is true.
     */
    private boolean isChangeInfo = false;
    /**
     * Asks the comment loader to scroll to the end after a send, which it does only when the
     * reloaded list has a single page.
     */
    private boolean isToBottom = false;//回复成功后是否滚动到最底部
    /**
     * Page number of the most recent comment request, starting at 1 and raised by one for each
     * bottom-of-scroll load.
     */
    private int pageNum = 1;
    /**
     * Total page count reported by the last successful comment response; it starts at 0, refresh
     * and a send on page 1 reset it to 1, and the loader sends it as pageCount only when it is
     * above 1.
     */
    private int pageCount_position = 0;
    /**
     * Taken from the intent's post: 1 makes the top-right icon open the delete popup, 0 opens the
     * report screen, any other value does nothing.
     */
    private int isMine = 0;
    /**
     * type_activity and info_position come from the intent extras "type" and "position" and are
     * echoed back unchanged in the EventBusInfo built by setReturn.
     */
    private int type_activity = 0;
    private int info_position = 0;
    /**
     * Local like count, seeded from the server on each post load and moved up or down by one after
     * each successful like toggle.
     */
    private int supNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ucircle_info);
        // Registration lasts until onDestroy unregisters, so type 27 share events reach
        // onEventMainThread only while this screen exists.
        EventBus.getDefault().register(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_dynamicDetails));
        findViewById(R.id.tv_back).setOnClickListener(this);

        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setBackgroundResource(R.mipmap.ic_report_black);
        iv_right.setOnClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main), Color.BLUE);

        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        // This listener has no matching case in onClick; selectOnePost replaces it with one that
        // opens the author's profile once the post has loaded.
        iv_head.setOnClickListener(this);

        gv_picture = (MyGridView) findViewById(R.id.gv_picture);

        layout_forumName = (LinearLayout) findViewById(R.id.layout_forumName);
        layout_forward = (LinearLayout) findViewById(R.id.layout_forward);
        layout_like = (LinearLayout) findViewById(R.id.layout_like);
        layout_comment = (LinearLayout) findViewById(R.id.layout_comment);
        layout_comment.setOnClickListener(this);

        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_forumName = (TextView) findViewById(R.id.tv_forumName);
        tv_supNum = (TextView) findViewById(R.id.tv_supNum);
        tv_revNum = (TextView) findViewById(R.id.tv_revNum);

        iv_isSup = (ImageView) findViewById(R.id.iv_isSup);

        et_reviewContent = (EditText) findViewById(R.id.et_reviewContent);
        // The input box gets the single filter built by Utils.setInputFilter in place of any
        // filters it had.
        InputFilter[] filters = {Utils.setInputFilter(UCircleInfoActivity.this)};
        et_reviewContent.setFilters(filters);
        tv_sendOut = (TextView) findViewById(R.id.tv_sendOut);
        tv_sendOut.setOnClickListener(this);

        //listview
        scrollView = (PageListScrollView) findViewById(R.id.scrollView);
        listview = (ImbeddedListView) findViewById(R.id.listview);
        //listview不获取焦点
        listview.setFocusable(false);
        commentAdapter = new CommentAdapter(this);
        listview.setAdapter(commentAdapter);
        // Tapping a comment turns the next send into a reply: the comment id goes to str_rRevId,
        // the formatted reply prefix with the commenter's nickname fills the box, and the cursor
        // moves to the end so typing follows the prefix before the keyboard is shown.
        commentAdapter.setSetCommentListener(new SetCommentListener() {
            @Override
            public void click(CommentInfo commentInfo) {
                if (commentInfo != null) {
                    str_rRevId = commentInfo.getRevId();
                    String name = commentInfo.getNickName();
                    str_replyInfo = String.format(getResources().getString(R.string.str_reply_info), name);
                    et_reviewContent.setText(str_replyInfo);
                    et_reviewContent.setFocusable(true);
                    et_reviewContent.setFocusableInTouchMode(true);
                    et_reviewContent.requestFocus();
                    // Reading the text back after setText puts the cursor after the whole prefix,
                    // since setSelection needs that length.
                    String str = et_reviewContent.getText().toString();
                    et_reviewContent.setSelection(str.length());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_reviewContent, 0);
                }
            }
        });
        replyCommentList = new ArrayList<>();

        // The intent must carry extras; only the id and isMine are taken from the passed post, and
        // the rest is reloaded from the server. The local variable shadows the field, which stays
        // null until the server reply arrives.
        Bundle bundle = getIntent().getExtras();
        type_activity = bundle.getInt("type", 0);
        info_position = bundle.getInt("position", 0);
        DynamicMessage dynamicMessage = (DynamicMessage) bundle.getSerializable("info");
        // Without an "info" extra neither the post nor its comments are requested.
        if (dynamicMessage != null) {
            str_forumPostsId = dynamicMessage.getForumPostsId();
            isMine = dynamicMessage.getIsMine();
            loadInfo(str_forumPostsId);
        }

        // Pull-to-refresh restarts paging from page 1 and resets the list footer before both
        // requests go out again; with pageCount_position at 1 the loader leaves pageCount out of
        // the request.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                judgeCanLoadMore = true;
                pageNum = 1;
                pageCount_position = 1;
                listview.refreshLoad();
                loadInfo(str_forumPostsId);
            }
        });

        scrollView.setOnScrollListener(new PageListScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {

            }

            // Runs when scrolling stops: at the bottom of the whole scroll view, with no load
            // running and more pages left, it shows the loading footer and asks for the next page.
            // For example with pageNum 1 and pageCount_position 3, page 2 is requested with
            // pageCount 3.
            @Override
            public void onScrollStopped() {
                //滚到底部并且stopListScroller的加载动画没有出来并且listview是否加载到最后一页
                if (!scrollView.isAtTop()) {
                    //isAtBottom()是拉到页面listview的最后面，其长度包括listview的长度等，不是listview本身的长度
                    if (scrollView.isAtBottom()) {
                        if (!listview.isLoading() && judgeCanLoadMore) {
                            listview.startLoading();
                            pageNum++;
                            queryForumCommentList(str_forumPostsId, pageNum, pageCount_position);
                        }
                    }
                }
            }

            @Override
            public void onScrolling() {

            }
        });
    }

    /**
     * Both requests run at once and their responses can arrive in either order; each updates only
     * its own part of the screen.
     */
    private void loadInfo(String str_forumPostsId) {
        selectOnePost(str_forumPostsId);
        queryForumCommentList(str_forumPostsId, pageNum, pageCount_position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // setReturn runs before finish so the caller receives the changed post, the same
                // as onBackPressed.
                setReturn();
                finish();
                break;
            // The second argument of toggleSoftInput is the hide flag, so a tap when the keyboard
            // is already up can close it again.
            case R.id.layout_comment:
                //选中EditText并升起键盘
                et_reviewContent.setFocusable(true);
                et_reviewContent.setFocusableInTouchMode(true);
                et_reviewContent.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //第二个参数控制键盘关闭打开关闭还是打开
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.tv_sendOut:
                // Only the user's own words are sent: the reply prefix is removed, and if nothing
                // but the prefix or blanks remains a toast shows instead of a request. With no
                // reply pending str_replyInfo is empty, and replacing the empty string leaves the
                // text unchanged.
                String str = et_reviewContent.getText().toString().trim();
                if (str.contains(str_replyInfo)) {
                    str = str.replace(str_replyInfo, "");
                }
                if (!TextUtils.isEmpty(str)) {
                    // str_rRevId is still set from the last tapped comment, so this send is a
                    // reply until clearComments resets it.
                    insertPostRev(str, str_forumPostsId, str_rRevId);
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_commentseEmpty));
                }

                break;
            case R.id.iv_right:
                switch (isMine) {
                    case 0:
                        Bundle bundle = new Bundle();
                        // The report screen gets an empty "info" string in its bundle.
                        bundle.putString("info", "");
                        Utils.gotoActivityWithBundle(this, UserReportActivity.class, bundle);
                        break;
                    case 1:
                        // The delete popup is anchored to the top-right icon, and only confirming
                        // inside it sends the delete request.
                        PopWinowDeleteDynamicUtils utils = new PopWinowDeleteDynamicUtils(this, iv_right);
                        utils.show();
                        utils.setDeleteDynamicListener(new DeleteDynamicListener() {
                            @Override
                            public void delete() {
                                deleteForumPosts(str_forumPostsId);
                            }
                        });
                        break;

                }

                break;
        }
    }

    /**
     * 事件监听
     */
    @Subscribe
    public void onEventMainThread(EventBusInfo eventBusInfo) {
        if (eventBusInfo.getType() == 27) {
            String title = eventBusInfo.getInfo();
            Utils.toShare(this, title);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering to a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the Umeng share SDK so it can finish a share started from this
        // screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 通过ID，获得某个贴吧下的某个贴子
     */
    private void selectOnePost(String str_forumPostsId) {
        String token = sp.getString("token", "");
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        // posttime, mark and sign are sent with every request built here, each time through the
        // same Utils calls.
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        map.put("forumPostsId", str_forumPostsId);
        String lat = sp.getString("lat", "");
        String lng = sp.getString("lng", "");
        // Location is sent only when both lat and lng are saved, so the server can fill in a
        // distance; without it the distance line is hidden.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            map.put("lat", lat);
            map.put("lng", lng);
        }
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_SELECTONEPOST], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void success(String data) {
                LogShowUtils.I(getLocalClassName() + "___" + data);
                ShowLoadDialog.stopDialog();
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // Any exception while parsing or filling views is swallowed and the method
                // returns, leaving the screen as it was.
                try {
                    OnePostResult result = FastJsonUtils.getSingleBean(data, OnePostResult.class);
                    switch (result.getCode()) {
                        // Only a success code fills the views; RESULT_ERROR shows the server
                        // message, and token or signature failures also send the user to login.
                        case ConstantUtils.RESULT_SUCCESS:
                            if (result != null) {
                                ForumPostDetail forumPostDetail = result.getData();
                                if (forumPostDetail != null) {
                                    dynamicMessage = forumPostDetail.getForumPost();
                                    if (dynamicMessage != null) {
                                        final String str_userId = dynamicMessage.getUserId();
                                        String str_head = dynamicMessage.getPicture();
                                        // The avatar URL is the server base URL, then
                                        // ConstantUtils.PATH_ADD, then the relative picture path
                                        // from the post.
                                        Utils.showHeadPortrait(loader, iv_head, OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + str_head);
                                        tv_nickname.setText(dynamicMessage.getName());
                                        String str_time = dynamicMessage.getCreatedDate();
                                        // Time is converted to a long and then formatted by
                                        // Utils.getNewChatTime; an empty time leaves the previous
                                        // text.
                                        if (!TextUtils.isEmpty(str_time)) {
                                            tv_time.setText(Utils.
                                                    getNewChatTime(Utils.convertTimeToLong(str_time)));
                                        }
                                        String str_content = dynamicMessage.getDynamicText();
                                        if (!TextUtils.isEmpty(str_content)) {
                                            tv_content.setVisibility(View.VISIBLE);
                                            tv_content.setText(str_content);
                                        } else {
                                            tv_content.setVisibility(View.GONE);
                                        }

                                        // The list is final so the item click listener can open
                                        // the image pager at the tapped index over all of the
                                        // post's pictures.
                                        final ArrayList<String> list = dynamicMessage.getListPic();
                                        if (list != null && list.size() > 0) {
                                            gv_picture.setVisibility(View.VISIBLE);
                                            PictureAdapter adapter = new PictureAdapter(UCircleInfoActivity.this, list);
                                            gv_picture.setAdapter(adapter);
                                            gv_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    Utils.goImagePagerActivity(UCircleInfoActivity.this, list, position);
                                                }
                                            });
                                        } else {
                                            gv_picture.setVisibility(View.GONE);
                                        }

                                        // Replaces the listener set in onCreate; the user id is
                                        // captured from this response, so a later reload updates
                                        // it.
                                        iv_head.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Utils.gotoActivityWithExtra(UCircleInfoActivity.this, PersonnelInformationActivity.class, "userId", str_userId);
                                            }
                                        });

                                        layout_forward.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Reads the dynamicMessage field at click time, so
                                                // it shares the latest loaded post.
                                                Utils.setShareInfo(UCircleInfoActivity.this, dynamicMessage, 27);
                                            }
                                        });

                                        String distance = dynamicMessage.getDistance();
                                        if (!TextUtils.isEmpty(distance)) {
                                            tv_distance.setVisibility(View.VISIBLE);
                                            tv_distance.setText(String.format(getResources().getString(R.string.str_distance_info), distance));
                                        } else {
                                            tv_distance.setVisibility(View.GONE);
                                        }
                                        tv_forumName.setText(Utils.checkInfosIsEmpty(dynamicMessage.getForumName()));
                                        // The server count overwrites the local one, so a reload
                                        // after liking shows the server's number.
                                        supNum = dynamicMessage.getSupNum();
                                        tv_supNum.setText(String.valueOf(supNum));
                                        tv_revNum.setText(String.valueOf(dynamicMessage.getRevNum()));
                                        int isSup = dynamicMessage.getIsSup();
                                        // Only 0 (not liked) and 1 (liked) change the icon and
                                        // count colour; any other value leaves them as they were.
                                        switch (isSup) {
                                            case 0:
                                                iv_isSup.setBackgroundResource(R.mipmap.ic_like_not);
                                                tv_supNum.setTextColor(getResources().getColor(R.color.color_search_hint));
                                                break;
                                            case 1:
                                                iv_isSup.setBackgroundResource(R.mipmap.ic_like_selected);
                                                tv_supNum.setTextColor(getResources().getColor(R.color.color_00CC99));
                                                break;
                                        }
                                        layout_like.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The like area is disabled until updatePostSup gets
                                                // a success or error callback, so two toggles cannot
                                                // be in flight at once.
                                                layout_like.setClickable(false);
                                                updatePostSup(UCircleInfoActivity.this, dynamicMessage, layout_like);
                                            }
                                        });
                                        layout_forumName.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Utils.goTOCircleDetail(UCircleInfoActivity.this, dynamicMessage.getForumId());
                                            }
                                        });

                                    }
                                }
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(UCircleInfoActivity.this, result.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(UCircleInfoActivity.this, result.getMsg());
                            Utils.toLoginActivity(UCircleInfoActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    return;
                }
            }

            // Error message choice: no network gives the offline toast, an empty error or one
            // starting with "Failed" gives the generic server failure toast, and anything else
            // shows the raw error text; the same order is used by every request here.
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                if (!NetWorkUtil.isNetworkConnect(UCircleInfoActivity.this)) {
                    ToastUtils.showToast(UCircleInfoActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(error)) {
                    ToastUtils.showToast(UCircleInfoActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else if (error.startsWith("Failed")) {
                    ToastUtils.showToast(UCircleInfoActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(UCircleInfoActivity.this, error);
                }
            }
        });
    }

    /**
     * Toggles the like: the request asks for the opposite of the post's current isSup, and the
     * value read before sending decides how the response is applied. For example supNum 5 and
     * isSup 0 sends "1", and on success sets isSup 1 and shows 6. An isSup other than 0 or 1 sends
     * no isSup and changes nothing on success.
     */
    private void updatePostSup(Context context, final DynamicMessage dynamicMessage, final LinearLayout layout_like) {
        // Reads the token through Utils.getSharedPreferences on the given context rather than the
        // sp field the other requests use.
        SharedPreferences sharedPreferences = Utils.getSharedPreferences(context);
        String token = sharedPreferences.getString("token", "");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        final int isSup = dynamicMessage.getIsSup();
        switch (isSup) {
            case 0:
                map.put("isSup", "1");
                break;
            case 1:
                map.put("isSup", "0");
                break;
        }
        map.put("forumPostsId", dynamicMessage.getForumPostsId());
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_UPDATEPOSTSUP], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void success(String data) {
                LogShowUtils.I("圈子动态--点赞___" + data);
                // Re-enabled before parsing, so even a reply that cannot be parsed unlocks the
                // like area.
                layout_like.setClickable(true);
                try {
                    ResultCommonMessage result = FastJsonUtils.getSingleBean(data, ResultCommonMessage.class);
                    switch (result.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            // Marks the post as changed so leaving the screen passes the new like
                            // state and count back through setReturn.
                            isChangeInfo = true;
                            switch (isSup) {
                                case 0:
                                    dynamicMessage.setIsSup(1);
                                    iv_isSup.setBackgroundResource(R.mipmap.ic_like_selected);
                                    Utils.showLikeAnim(UCircleInfoActivity.this, iv_isSup);
                                    tv_supNum.setTextColor(getResources().getColor(R.color.color_00CC99));
                                    supNum++;
                                    tv_supNum.setText(String.valueOf(supNum));
                                    // Both the visible count and the post object get the new
                                    // value, so the event from setReturn carries it.
                                    dynamicMessage.setSupNum(supNum);
                                    break;
                                case 1:
                                    dynamicMessage.setIsSup(0);
                                    iv_isSup.setBackgroundResource(R.mipmap.ic_like_not);
                                    Utils.showLikeAnim(UCircleInfoActivity.this, iv_isSup);
                                    tv_supNum.setTextColor(getResources().getColor(R.color.color_search_hint));
                                    supNum--;
                                    tv_supNum.setText(String.valueOf(supNum));
                                    dynamicMessage.setSupNum(supNum);
                                    break;
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(UCircleInfoActivity.this, result.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(UCircleInfoActivity.this, result.getMsg());
                            Utils.toLoginActivity(UCircleInfoActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    return;
                }
            }

            @Override
            public void error(String error) {
                // A failed request re-enables the like area and leaves the like state and count as
                // they were.
                layout_like.setClickable(true);
                if (!NetWorkUtil.isNetworkConnect(UCircleInfoActivity.this)) {
                    ToastUtils.showToast(UCircleInfoActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(error)) {
                    ToastUtils.showToast(UCircleInfoActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else if (error.startsWith("Failed")) {
                    ToastUtils.showToast(UCircleInfoActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(UCircleInfoActivity.this, error);
                }
            }
        });
    }

    /**
     * 发表论坛回复
     */
    private void insertPostRev(String revContext, final String str_forumPostsId, String str_rRevId) {
        String token = sp.getString("token", "");
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_scan_loading));
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        map.put("forumPostsId", str_forumPostsId);
        map.put("revContext", revContext);
        if (!TextUtils.isEmpty(str_rRevId)) {
            map.put("rRevId", str_rRevId);
        }
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_INSERTPOSTREV], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void success(String data) {
                LogShowUtils.I(getLocalClassName() + "___" + data);
                ShowLoadDialog.stopDialog();
                try {
                    CommentReturnResult result = FastJsonUtils.getSingleBean(data, CommentReturnResult.class);
                    switch (result.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            // Marking the change lets setReturn tell the caller about the new
                            // comment count.
                            isChangeInfo = true;
                            ToastUtils.showToast(UCircleInfoActivity.this, getResources().getString(R.string.str_commentSuccess));
                            //刷新圈子信息界面  并更新评论数量和点赞数量等
                            selectOnePost(str_forumPostsId);
                            clearComments();
                            //主要是用于当总评论达到最大页数时，回复成功后刷新listview保持在最后一页
                            if (pageNum == 1) {
                                pageNum = 1;
                                pageCount_position = 1;
                                isToBottom = true;
                                queryForumCommentList(str_forumPostsId, pageNum, pageCount_position);
                            } else if (pageNum == pageCount_position) {
                                CommentInfo commentInfo = result.getData();
                                if (commentInfo != null) {
                                    replyCommentList.add(commentInfo);
                                    commentAdapter.addList(Collections.singletonList(commentInfo));
                                    // notifyDataSetInvalidated makes the list rebuild its views
                                    // with the appended row before the scroll is posted.
                                    commentAdapter.notifyDataSetInvalidated();
                                    scrollToBottom();
                                }
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(UCircleInfoActivity.this, result.getMsg());
                            // The input is also cleared after a server error, but not after token
                            // or signature failures, which go to login.
                            clearComments();
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(UCircleInfoActivity.this, result.getMsg());
                            Utils.toLoginActivity(UCircleInfoActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    return;
                }
            }

            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                if (!NetWorkUtil.isNetworkConnect(UCircleInfoActivity.this)) {
                    ToastUtils.showToast(UCircleInfoActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(error)) {
                    ToastUtils.showToast(UCircleInfoActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else if (error.startsWith("Failed")) {
                    ToastUtils.showToast(UCircleInfoActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(UCircleInfoActivity.this, error);
                }
            }
        });
    }

    //清空评论栏
    private void clearComments() {
        str_rRevId = "";
        str_replyInfo = "";
        et_reviewContent.setText("");
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 通过Id获得贴子的回复
     */
    private void queryForumCommentList(String str_forumPostsId, final int pageNum, int pageCount) {
        String token = sp.getString("token", "");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        map.put("forumPostsId", str_forumPostsId);
        map.put("pageNum", String.valueOf(pageNum));
        if (pageCount > 1) {
            map.put("pageCount", String.valueOf(pageCount));
        }
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_SELECTREV], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void success(String data) {
                LogShowUtils.I(getLocalClassName() + "___" + data);
                // Page 1 empties the adapter before parsing, so a refresh replaces the list and
                // does not add to it, even if the response then fails.
                if (pageNum == 1) {
                    commentAdapter.clearList();
                }
                try {
                    CommentResult result = FastJsonUtils.getSingleBean(data, CommentResult.class);
                    switch (result.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            CommentList commentList = result.getData();
                            if (commentList != null) {
                                // The server's page count replaces the stored one on every
                                // successful response, and the scroll listener and the send logic
                                // then compare pageNum with it.
                                pageCount_position = commentList.getPageCount();
                                List<CommentInfo> commentInfoList = commentList.getRevList();
                                if (commentInfoList != null && commentInfoList.size() > 0) {
                                    // Locally appended comments are handed to judgeList before the
                                    // new page is added and then cleared, so they are passed on
                                    // only once.
                                    if (replyCommentList.size() > 0) {
                                        commentAdapter.judgeList(replyCommentList);
                                        replyCommentList.clear();
                                    }
                                    listview.setVisibility(View.VISIBLE);
                                    commentAdapter.addList(commentInfoList);
                                    commentAdapter.notifyDataSetChanged();

                                    // Scrolls down after a send only when the reloaded list has a
                                    // single page.
                                    if (isToBottom && pageCount_position == 1) {
                                        scrollToBottom();
                                    }
                                    // More pages remain while pageNum is below the count, for
                                    // example page 1 of 3; page 3 of 3 ends paging and hasLoaded
                                    // hides the footer.
                                    if (pageNum < pageCount_position) {
                                        judgeCanLoadMore = true;
                                        listview.stopLoading();
                                    } else {
                                        //已到最后一页，没有更多数据需要加载了
                                        if (pageNum == 1) {
                                            judgeCanLoadMore = false;
                                            listview.hasLoaded();//没有更多数据需要加载了需要隐藏listview的stopLoading布局
                                        } else {//大于1，并且已到最后一页，不需要加载
                                            judgeCanLoadMore = false;
                                            listview.hasLoaded();
                                        }
                                    }
                                } else {
                                    // An empty page or missing data stops paging and hides the
                                    // whole list view.
                                    judgeCanLoadMore = false;
                                    listview.setVisibility(View.GONE);
                                }
                            } else {
                                judgeCanLoadMore = false;
                                listview.setVisibility(View.GONE);
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(UCircleInfoActivity.this, result.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(UCircleInfoActivity.this, result.getMsg());
                            Utils.toLoginActivity(UCircleInfoActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    return;
                }
            }

            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                if (!NetWorkUtil.isNetworkConnect(UCircleInfoActivity.this)) {
                    ToastUtils.showToast(UCircleInfoActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(error)) {
                    ToastUtils.showToast(UCircleInfoActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else if (error.startsWith("Failed")) {
                    ToastUtils.showToast(UCircleInfoActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(UCircleInfoActivity.this, error);
                }
                // A failed request also stops paging and hides the list; refresh turns paging back
                // on.
                judgeCanLoadMore = false;
                listview.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 删除贴子
     */
    private void deleteForumPosts(final String str_forumPostsId) {
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_scan_loading));
        String token = sp.getString("token", "");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        map.put("dynamicId", str_forumPostsId);
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_DELETEFORUMPOSTS], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void success(String data) {
                LogShowUtils.I(data);
                ShowLoadDialog.stopDialog();
                try {
                    ResultCommonMessage result = FastJsonUtils.getSingleBean(data, ResultCommonMessage.class);
                    switch (result.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            ToastUtils.showToast(UCircleInfoActivity.this, result.getMsg());
                            EventBusInfo eventBusInfo = new EventBusInfo(21);
                            EventBus.getDefault().post(eventBusInfo);
                            finish();
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(UCircleInfoActivity.this, result.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(UCircleInfoActivity.this, result.getMsg());
                            Utils.toLoginActivity(UCircleInfoActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    return;
                }
            }

            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                if (!NetWorkUtil.isNetworkConnect(UCircleInfoActivity.this)) {
                    ToastUtils.showToast(UCircleInfoActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(error)) {
                    ToastUtils.showToast(UCircleInfoActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else if (error.startsWith("Failed")) {
                    ToastUtils.showToast(UCircleInfoActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(UCircleInfoActivity.this, error);
                }
            }
        });
    }

    /**
     * Posts type_activity, info_position and the current post only when a like or comment
     * succeeded, so the caller can update its entry for that position; nothing is posted
     * otherwise.
     */
    private void setReturn() {
        if (isChangeInfo) {
            EventBusInfo eventBusInfo = new EventBusInfo(type_activity, info_position, dynamicMessage);
            EventBus.getDefault().post(eventBusInfo);
        }
    }

    @Override
    public void onBackPressed() {
        // setReturn runs before super.onBackPressed, as with the on-screen back button.
        setReturn();
        super.onBackPressed();
    }

    /**
     * The scroll is posted to the scroll view so it runs after pending layout, once newly added
     * rows are measured and the bottom includes them.
     */
    private void scrollToBottom() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // 将ScrollView滚动到内容区域底部
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }


}
