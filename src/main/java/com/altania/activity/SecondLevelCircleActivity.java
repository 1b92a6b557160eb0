/*
 * Shows the circles of one category, handed in as a serialized AllCircleInfo under "info", and
 * lets the user follow or unfollow each one or open its detail screen. A follow press goes to
 * joinCircle or removeForumFocus. Each posts a signed request with the stored token and, on
 * success, rewrites that item's isLink in the shared list and invalidates the adapter. Type-28
 * EventBus events that carry a position and flag update the same list. Any change sets isChange.
 * setNotice runs on either back path, leaves the bus, and then posts a bare type-28 event if
 * isChange is set.
 */
package com.altania.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.altania.adapter.SecondLevelCirclesAdapter;
import com.altania.caruu.R;
import com.altania.entity.AllCircleInfo;
import com.altania.entity.EventBusInfo;
import com.altania.entity.ResultCommonMessage;
import com.altania.entity.UCircleInfo;
import com.altania.inteface.FocusChangeListener;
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
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 二级圈子列表
 */
public class SecondLevelCircleActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private ListView listView;
    /**
     * The same list object the adapter holds, so setting an item's isLink here and notifying the
     * adapter redraws that row; positions from the adapter and from events index straight into it.
     */
    private List<UCircleInfo> list;
    private SecondLevelCirclesAdapter adapter;
    /**
     * Starts false and is only ever set to true, once any follow state changes through a request
     * here or an event; setNotice reads it to decide whether to post its notice.
     */
    private boolean isChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondlevelcircles);
        // Registered so onEventMainThread receives type-28 events carrying a position and flag,
        // until setNotice unregisters on leaving.
        EventBus.getDefault().register(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.tv_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        Bundle bundle = getIntent().getExtras();
        // Precondition: the intent must carry extras with a Serializable AllCircleInfo under
        // "info"; getExtras returns null when there are none, and the calls that follow would then
        // throw.
        AllCircleInfo circleInfo = (AllCircleInfo) bundle.getSerializable("info");
        tv_title.setText(circleInfo.getTypeName());
        // The rows come only from this passed-in object; this screen requests no list of its own.
        list = circleInfo.getForumL();
        adapter = new SecondLevelCirclesAdapter(this, list);
        listView.setAdapter(adapter);
        // The adapter passes a row position through focusChange. Only the exact string "NOFOCUS"
        // counts as not followed and leads to joinCircle; any other isLink, null included, leads
        // to removeForumFocus.
        adapter.setFocusChangeListener(new FocusChangeListener() {
            @Override
            public void focusChange(int position) {
                UCircleInfo info = list.get(position);
                String isLink = info.getIsLink();
                if (TextUtils.equals("NOFOCUS", isLink))//去关注
                    joinCircle(info);
                else//取消关注
                    removeForumFocus(info);
            }
        });
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row's item is cast to UCircleInfo. The detail screen gets the row position
                // and, under "info", only the forum ID as a String, not the serializable object
                // this screen itself reads under that key.
                UCircleInfo uCircleInfo = (UCircleInfo) adapterView.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putString("info", uCircleInfo.getForumId());
                Utils.gotoActivityForResult(SecondLevelCircleActivity.this, UCircleIntroduceActivity.class, bundle);
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            // setNotice must run before finish so that the bus is left and any notice is posted on
            // this exit path, just as on the back key.
            setNotice();
            finish();
        }
    }

    /**
     * 加入圈子
     */
    private void joinCircle(final UCircleInfo info) {
        // The loading dialog opened here is closed by stopDialog in both callbacks.
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        String token = sp.getString("token", "");
        // Each call makes its own OKHttpUitls client. The form holds the dateToStamp,
        // getUniquePsuedoID and getCertificateSHA1Fingerprint values plus the forum ID, and the
        // token saved under "token" goes as a separate argument, "" when none is stored.
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<String, String>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        map.put("forumId", info.getForumId());
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_JOINTHECIRCLE], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String errorMsg) {
                // The toast is chosen in order: no connection first; otherwise a message starting
                // with "Failed" becomes the generic server-connection text; anything else is shown
                // as it came.
                ShowLoadDialog.stopDialog();
                if (!NetWorkUtil.isNetworkConnect(SecondLevelCircleActivity.this)) {
                    ToastUtils.showToast(SecondLevelCircleActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (errorMsg.startsWith("Failed")) {
                    ToastUtils.showToast(SecondLevelCircleActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(SecondLevelCircleActivity.this, errorMsg);
                }
            }

            @Override
            public void success(String result) {
                LogShowUtils.I(result);
                ShowLoadDialog.stopDialog();
                try {
                    ResultCommonMessage resultCommonMessage = FastJsonUtils.getSingleBean(result, ResultCommonMessage.class);
                    // Only RESULT_SUCCESS changes state. RESULT_ERROR only shows the server
                    // message, an illegal token or invalid sign also sends the user to login, and
                    // any other code does nothing.
                    switch (resultCommonMessage.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            ToastUtils.showToast(SecondLevelCircleActivity.this, resultCommonMessage.getMsg());
                            isChange = true;
                            // Any value other than "NOFOCUS" reads as followed in focusChange, so
                            // the next press on this row unfollows; onEventMainThread uses this
                            // same fixed value for the followed state.
                            info.setIsLink("fdbfd200213d4986b9e08bfcca8c5801");
                            // Invalidating makes the list view rebuild its rows, so the new isLink
                            // shows at once.
                            adapter.notifyDataSetInvalidated();
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(SecondLevelCircleActivity.this, resultCommonMessage.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(SecondLevelCircleActivity.this, resultCommonMessage.getMsg());
                            Utils.toLoginActivity(SecondLevelCircleActivity.this);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 去掉用户关注的圈子
     */
    private void removeForumFocus(final UCircleInfo info) {
        // Same request shape as joinCircle, but sent to ACTION_REMOVEFORUMFOCUS and with a
        // different loading text.
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_scan_loading));
        String token = sp.getString("token", "");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<String, String>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        map.put("forumId", info.getForumId());
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_REMOVEFORUMFOCUS], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String errorMsg) {
                ShowLoadDialog.stopDialog();
                if (!NetWorkUtil.isNetworkConnect(SecondLevelCircleActivity.this)) {
                    ToastUtils.showToast(SecondLevelCircleActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (errorMsg.startsWith("Failed")) {
                    ToastUtils.showToast(SecondLevelCircleActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(SecondLevelCircleActivity.this, errorMsg);
                }
            }

            @Override
            public void success(String result) {
                LogShowUtils.I(result);
                ShowLoadDialog.stopDialog();
                try {
                    ResultCommonMessage resultCommonMessage = FastJsonUtils.getSingleBean(result, ResultCommonMessage.class);
                    switch (resultCommonMessage.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            ToastUtils.showToast(SecondLevelCircleActivity.this, resultCommonMessage.getMsg());
                            isChange = true;
                            // Back to "NOFOCUS", so the next press on this row calls joinCircle
                            // again.
                            info.setIsLink("NOFOCUS");
                            adapter.notifyDataSetInvalidated();
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(SecondLevelCircleActivity.this, resultCommonMessage.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(SecondLevelCircleActivity.this, resultCommonMessage.getMsg());
                            Utils.toLoginActivity(SecondLevelCircleActivity.this);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    @Subscribe
    public void onEventMainThread(EventBusInfo info) {
        if (info.getType() == 28) {
            int position = info.getPosition();
            int flag = info.getFlag();
            // The event's position must be a valid index into list. Flag 0 marks the circle
            // unfollowed and flag 1 followed, with the same values the request callbacks set; any
            // other flag changes nothing, not even isChange.
            UCircleInfo circleInfo = list.get(position);
            switch (flag) {
                case 0:
                    isChange = true;
                    circleInfo.setIsLink("NOFOCUS");
                    adapter.notifyDataSetInvalidated();
                    break;
                case 1:
                    isChange = true;
                    circleInfo.setIsLink("fdbfd200213d4986b9e08bfcca8c5801");
                    adapter.notifyDataSetInvalidated();
                    break;
            }
        }
    }

    private void setNotice() {
        // Leaving: off the bus first, so this screen neither keeps a reference on it nor gets its
        // own notice below.
        EventBus.getDefault().unregister(this);
        if (isChange) {
            // The notice is built from the type alone and posted only when isChange is set, e.g.
            // after one successful join; if nothing changed, nothing is posted.
            EventBusInfo info = new EventBusInfo(28);
            EventBus.getDefault().post(info);
        }
    }

    @Override
    public void onBackPressed() {
        // setNotice runs before the default handling finishes the screen, in the same order as the
        // back button in onClick.
        setNotice();
        super.onBackPressed();
    }
}
