/*
 * Opens a RongIM chat with one friend, whose user number comes from the "targetId" query parameter
 * of the URI that launched the activity. onCreate asks the server for that friend's profile
 * through merryUserInfo and connects to the RongIM service with the token, nickname and picture
 * stored in preferences. When the profile comes back, the friend's nickname becomes the screen
 * title and is written to RongIM's user cache and a user info provider, together with an avatar
 * address built from the base URL, PATH_ADD and the returned picture path.
 */
package com.altania.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.MerryUserInfoResult;
import com.altania.entity.MerryUserMessage;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/*
  融云消息
 */
public class ConversationActivity extends BaseFragmentActivity implements View.OnClickListener{

    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The launching intent must carry a data URI; the friend's user number is taken from its
        // "targetId" query parameter.
        String str_targetId = getIntent().getData().getQueryParameter("targetId");
        // The profile request is sent before the RongIM connection is made; its answer only fills
        // the title and the chat user details.
        merryUserInfo(str_targetId);
        // The RongIM token, nickname and picture all come from preferences and default to empty
        // strings when nothing is stored.
        String str_rongCloudToken = sp.getString("rongToken", "");
        String str_nickName = sp.getString("nickName", "");
        String str_headPic = sp.getString("picture", "");
        Utils.rongYunServiceConnect(this,str_rongCloudToken,str_nickName,str_headPic);
    }

    /**
      获取好友信息
     */

    private void merryUserInfo(final String str_userNo){
        // The request carries the stored session token along with the common posttime, mark and
        // sign fields.
        String str_token = sp.getString("token","");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(ConversationActivity.this));
        map.put("userNo",str_userNo);
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_MERRYUSERINFO],str_token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                // Without a network connection only the no-network message is shown and the error
                // text is ignored.
                if (!NetWorkUtil.isNetworkConnect(ConversationActivity.this)) {
                    ToastUtils.showToast(ConversationActivity.this, getResources().getString(R.string.str_networkNotConnected));
                    return;
                }
                // Errors whose text starts with "Failed" become the generic server-failure
                // message; any other error text is shown to the user as it is.
                if(error.startsWith("Failed")){
                    ToastUtils.showToast(ConversationActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                }else{
                    ToastUtils.showToast(ConversationActivity.this, error);
                }
            }

            @Override
            public void success(String success) {
                LogShowUtils.I(getLocalClassName() + "___" + success);
                try {
                    MerryUserInfoResult merryUserInfoResult = FastJsonUtils.getSingleBean(success, MerryUserInfoResult.class);
                    // Only the four listed codes are acted on; other codes leave the title and the
                    // RongIM data as they were.
                    switch (merryUserInfoResult.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            final MerryUserMessage  merryUserMessage  = merryUserInfoResult.getData();
                            // With no data in a success response nothing is updated and the title
                            // stays as the layout set it.
                            if(merryUserMessage != null){
                                // The friend's nickname becomes the conversation title.
                                tv_title.setText(merryUserMessage.getNickName());
                                //更新缓存用户信息
                                RongIM.getInstance().refreshUserInfoCache(new UserInfo(str_userNo,merryUserMessage.getNickName(),
                                        Uri.parse(OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + merryUserMessage.getHeadPic())));
                                //设置用户信息提供者，页面会呈现指定的用户信息
                                RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                                    // Answers only for the friend's id, from the captured str_userNo
                                    // and merryUserMessage; any other id (the local user's included)
                                    // gets null, so the kit keeps what it has for it. The true
                                    // passed with the provider asks RongIM to cache what it
                                    // returns.
                                    @Override
                                    public UserInfo getUserInfo(String s) {
                                        // Comparing from str_userNo means a null s simply gets
                                        // null back.
                                        if (!str_userNo.equals(s)) {
                                            return null;
                                        }
                                        // The avatar address is plain string concatenation of the
                                        // base URL, PATH_ADD and the head picture path, with no
                                        // separator added between them.
                                        return new UserInfo(str_userNo,merryUserMessage.getNickName(),
                                                Uri.parse(OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + merryUserMessage.getHeadPic()));
                                    }
                                }, true);
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(ConversationActivity.this, merryUserInfoResult.getMsg());
                            break;
                        // An illegal token and an invalid sign both show the server message and
                        // send the user back to log in.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(ConversationActivity.this,merryUserInfoResult.getMsg());
                            Utils.toLoginActivity(ConversationActivity.this);
                            break;
                    }
                }catch (Exception e){
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The back control only closes this screen; the RongIM connection made in onCreate is
            // not touched here.
            case R.id.tv_back:
                finish();
                break;
        }
    }
}
