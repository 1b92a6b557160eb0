/*
 * Shows one circle's details and lets the user join or leave it. onCreate takes the circle id and
 * a list position from the launching intent and starts a detail query. That query's reply fills
 * the views and sets focusFlag, which decides both the button label and whether a click sends a
 * join or a leave request. A successful join or leave sets isChange and repeats the detail query,
 * so the counts and the button follow the server's new state. When the user leaves through the
 * back view or the back key, setNotice posts one EventBus event carrying the position and the last
 * known focusFlag, but only if a join or leave succeeded.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.CirclelIntroduce;
import com.altania.entity.CirclelIntroduceResult;
import com.altania.entity.EventBusInfo;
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

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：U圈详情
 */

public class UCircleIntroduceActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;

    private ImageView iv_forumImage;
    private TextView tv_focusNum;
    private TextView tv_postNum;
    private TextView tv_forumName;
    private TextView tv_synopsis;
    private TextView tv_circleClassification;
    private Button btn_withdrawCircle;

    /**
     * Circle id from the "info" extra; it is sent as forumId in all three requests and reused for
     * the refresh after a join or leave.
     */
    private String str_forumId;

    /**
     * Set only after a successful join or leave and never reset, so setNotice posts on exit even
     * if a second click undid the first.
     */
    private boolean isChange = false;
    /**
     * Written only by a detail reply, so before the first reply it is 0 and a click sends a join.
     * Values other than 0 or 1 keep the button's previous text and make a click do nothing.
     */
    private int focusFlag = 0;//用户是否已关注U圈：0否，1是
    /**
     * List position from the launching intent, 0 if absent; it is used only as the second argument
     * of the event that setNotice posts.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ucircle_introduce);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_circleDetail));
        findViewById(R.id.tv_back).setOnClickListener(this);
        iv_forumImage = (ImageView) findViewById(R.id.iv_forumImage);
        tv_focusNum = (TextView) findViewById(R.id.tv_focusNum);
        tv_postNum = (TextView) findViewById(R.id.tv_postNum);
        tv_forumName = (TextView) findViewById(R.id.tv_forumName);
        tv_synopsis = (TextView) findViewById(R.id.tv_synopsis);
        tv_circleClassification = (TextView) findViewById(R.id.tv_circleClassification);
        btn_withdrawCircle = (Button) findViewById(R.id.btn_withdrawCircle);
        btn_withdrawCircle.setOnClickListener(this);

        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        str_forumId = intent.getStringExtra("info");
        // The detail query opens no loading dialog, so the views stay unfilled until its reply
        // arrives.
        queryCircleDetail(str_forumId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // setNotice runs before finish, as in onBackPressed, so leaving by either route
                // posts the same event.
                setNotice();
                finish();
                break;
            case R.id.btn_withdrawCircle:
                // The action follows the flag from the last detail reply. The join or leave
                // request does not change focusFlag itself; only the follow-up detail query does.
                switch (focusFlag) {
                    case 0://加入圈子
                        joinCircle(str_forumId);
                        break;
                    case 1://撤销圈子
                        removeForumFocus(str_forumId);
                        break;
                }
                break;
        }
    }

    /**
     * Posts the timestamp, device mark, app signature and forumId with the saved token, then
     * parses the reply into CirclelIntroduceResult. The views are filled only when both the data
     * and its forum info are present. An error code shows the server message, and an expired token
     * or bad sign shows the message and opens login. Any other code changes nothing.
     */
    private void queryCircleDetail(String forumId) {
        String token = sp.getString("token", "");
        OKHttpUitls httpUitls = new OKHttpUitls();
        Map<String, String> params = new HashMap<>();
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        params.put("forumId", forumId);
        httpUitls.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_QUERYFORUM], token);
        httpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void success(String data) {
                LogShowUtils.I(getLocalClassName()+"_--" + data);
                try {
                    CirclelIntroduceResult result = FastJsonUtils.getSingleBean(data, CirclelIntroduceResult.class);
                    switch (result.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS://正常
                            CirclelIntroduce circlelIntroduce = result.getData();
                            if (circlelIntroduce != null) {
                                UCircleInfo forumInfo = circlelIntroduce.getForumInfo();
                                if (forumInfo != null) {
                                    // The image URL is built by concatenation: base URL, then
                                    // PATH_ADD, then the image path from the reply.
                                    Utils.showHeadPortrait(loader, iv_forumImage, OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + forumInfo.getForumImage());
                                    tv_forumName.setText(Utils.checkInfosIsEmpty(forumInfo.getForumName()));
                                    tv_synopsis.setText(Utils.checkInfosIsEmpty(forumInfo.getForumContext()));
                                    // Each count goes through String.valueOf before formatting, so
                                    // a count of 12 reaches the string template as the text "12".
                                    tv_focusNum.setText(String.format(getResources().getString(R.string.str_numberOfPeople), String.valueOf(forumInfo.getFocusNum())));
                                    tv_postNum.setText(String.format(getResources().getString(R.string.str_dynamicNumber_info), String.valueOf(forumInfo.getPostNum())));
                                    tv_circleClassification.setText(Utils.checkInfosIsEmpty(forumInfo.getTypeName()));

                                    //按钮的处理
                                    focusFlag = circlelIntroduce.getFocusFlag();
                                    // Example: a reply with focusFlag 1 labels the button as
                                    // withdraw, and the next click sends removeForumFocus instead
                                    // of joinCircle.
                                    switch (focusFlag) {
                                        case 0://加入圈子
                                            btn_withdrawCircle.setText(getResources().getString(R.string.str_joinTheCircle));
                                            break;
                                        case 1://撤销圈子
                                            btn_withdrawCircle.setText(getResources().getString(R.string.str_withdrawCircle));
                                            break;
                                    }
                                }
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(UCircleIntroduceActivity.this, result.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL://登陆超时
                        case ConstantUtils.RESULT_INVALIDSIGN://未登录状态
                            ToastUtils.showToast(UCircleIntroduceActivity.this, result.getMsg());
                            Utils.toLoginActivity(UCircleIntroduceActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    // Reached when the reply cannot be parsed or the parsed result is null and
                    // getCode throws; only a generic failure toast appears, and focusFlag keeps
                    // its old value.
                    ToastUtils.showToast(UCircleIntroduceActivity.this, getResources().getString(R.string.str_request_failure));
                }
            }

            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                // With no network the toast says so. Otherwise an error text starting with
                // "Failed" is replaced by a generic server-connection message, and any other text
                // is shown as it is.
                if (!NetWorkUtil.isNetworkConnect(UCircleIntroduceActivity.this)) {
                    ToastUtils.showToast(UCircleIntroduceActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else {
                    if (error.startsWith("Failed")) {
                        ToastUtils.showToast(UCircleIntroduceActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                    } else {
                        ToastUtils.showToast(UCircleIntroduceActivity.this, error);
                    }
                }
            }
        });
    }

    /**
     * 加入圈子
     *
     * @param str_forumId
     */
    private void joinCircle(String str_forumId) {
        // Sends the same signed parameters as the detail query to the join endpoint, behind a
        // loading dialog that both callbacks close.
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        String token = sp.getString("token", "");
        OKHttpUitls httpUitls = new OKHttpUitls();
        Map<String, String> params = new HashMap<>();
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        params.put("forumId", str_forumId);
        httpUitls.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_JOINTHECIRCLE], token);
        httpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void success(String data) {
                LogShowUtils.I(data);
                ShowLoadDialog.stopDialog();
                try {
                    ResultCommonMessage result = FastJsonUtils.getSingleBean(data, ResultCommonMessage.class);
                    switch (result.getCode()) {
                        // On success the change is flagged for setNotice and the detail is fetched
                        // again, so the button label and counts come from that fresh reply rather
                        // than being flipped here.
                        case ConstantUtils.RESULT_SUCCESS://加入圈子成功
                            ToastUtils.showToast(UCircleIntroduceActivity.this, result.getMsg());
                            isChange = true;
                            queryCircleDetail(str_forumId);
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(UCircleIntroduceActivity.this, result.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL://登陆超时
                        case ConstantUtils.RESULT_INVALIDSIGN://未登录状态
                            ToastUtils.showToast(UCircleIntroduceActivity.this, result.getMsg());
                            Utils.toLoginActivity(UCircleIntroduceActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(UCircleIntroduceActivity.this, getResources().getString(R.string.str_request_failure));
                }
            }

            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                if (!NetWorkUtil.isNetworkConnect(UCircleIntroduceActivity.this)) {
                    ToastUtils.showToast(UCircleIntroduceActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else {
                    if (error.startsWith("Failed")) {
                        ToastUtils.showToast(UCircleIntroduceActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                    } else {
                        ToastUtils.showToast(UCircleIntroduceActivity.this, error);
                    }
                }
            }
        });
    }

    /**
     * 撤销圈子
     *
     * @param str_forumId
     */
    private void removeForumFocus(String str_forumId) {
        // Mirrors joinCircle but calls the remove-focus endpoint and shows a different loading
        // text.
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_scan_loading));
        String token = sp.getString("token", "");
        OKHttpUitls httpUitls = new OKHttpUitls();
        Map<String, String> params = new HashMap<>();
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        params.put("forumId", str_forumId);
        httpUitls.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_REMOVEFORUMFOCUS], token);
        httpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void success(String data) {
                LogShowUtils.I(data);
                ShowLoadDialog.stopDialog();
                try {
                    ResultCommonMessage result = FastJsonUtils.getSingleBean(data, ResultCommonMessage.class);
                    switch (result.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS://撤销成功
                            ToastUtils.showToast(UCircleIntroduceActivity.this, result.getMsg());
                            // As in joinCircle, the button is relabelled only by the follow-up
                            // detail reply.
                            isChange = true;
                            queryCircleDetail(str_forumId);
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(UCircleIntroduceActivity.this, result.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL://登陆超时
                        case ConstantUtils.RESULT_INVALIDSIGN://未登录状态
                            ToastUtils.showToast(UCircleIntroduceActivity.this, result.getMsg());
                            Utils.toLoginActivity(UCircleIntroduceActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(UCircleIntroduceActivity.this, getResources().getString(R.string.str_request_failure));
                }
            }

            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                if (!NetWorkUtil.isNetworkConnect(UCircleIntroduceActivity.this)) {
                    ToastUtils.showToast(UCircleIntroduceActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else {
                    if (error.startsWith("Failed")) {
                        ToastUtils.showToast(UCircleIntroduceActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                    } else {
                        ToastUtils.showToast(UCircleIntroduceActivity.this, error);
                    }
                }
            }
        });
    }


    /**
     * Posts EventBusInfo with 28, the list position and focusFlag, and only when isChange is true,
     * so a visit without a successful join or leave sends nothing. Example: opened at position 3
     * and joined once, with the detail reply giving 1; leaving posts (28, 3, 1).
     */
    private void setNotice() {
        if (isChange) {
            EventBusInfo mEventBusInfo = new EventBusInfo(28, position, focusFlag);
            EventBus.getDefault().post(mEventBusInfo);
        }
    }

    @Override
    public void onBackPressed() {
        // Back key path: setNotice runs before super.onBackPressed finishes the activity.
        setNotice();
        super.onBackPressed();
    }
}
