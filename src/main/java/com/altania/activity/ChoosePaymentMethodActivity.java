/*
 * Lets a signed-in user pick a membership level and a payment channel, then places the purchase
 * with the server. On create it registers with EventBus, sets the header texts from the stored
 * level, and requests the level list; tapping a level row sets str_memberType and the radio group
 * sets str_paymentMethod. Confirm calls buyMember at once for channels 1 and 2, while channel 3
 * first opens the payment-password screen, whose result in onActivityResult calls buyMember with
 * the password. buyMember's reply is parsed by the channel in str_paymentMethod. Wallet success,
 * and a successful PayInfoResult event, post event code 16 and close the screen.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altania.adapter.MemberLevelAdapter;
import com.altania.caruu.R;
import com.altania.entity.BalancePaymentResult;
import com.altania.entity.EventBusInfo;
import com.altania.entity.LevelInfo;
import com.altania.entity.MemberLevelInfo;
import com.altania.entity.MemberLevelResult;
import com.altania.entity.PayMessage;
import com.altania.entity.PayMessageDetail;
import com.altania.entity.WeChatPayInfo;
import com.altania.entity.WeChatPaymentMessage;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.pay.entity.PayInfoResult;
import com.altania.pay.utils.PaymentUtil;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;
import com.altania.view.SubListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 选择支付方式Activity
 */
public class ChoosePaymentMethodActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_selectMemberType, tv_title;
    private Button btn_confirm;
    private RadioGroup rg_paymentMethod;
    private SubListView listView;
    private MemberLevelAdapter memberLevelAdapter;
    /**
     * Type string of the level row last tapped. It stays empty until a row is tapped, and Confirm
     * sends nothing while it is empty.
     */
    private String str_memberType = "";
    /**
     * Channel code set by the radio group: "1", "2" or "3", empty until a button is checked.
     * buyMember's success handler reads this field, not its payChannel argument, to decide how the
     * reply is parsed.
     */
    private String str_paymentMethod = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_vipmember_pay);
        // Paired with the unregister call in onDestroy, so PayInfoResult events reach
        // onEventMainThread only while this screen exists.
        EventBus.getDefault().register(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_selectMemberType = (TextView) findViewById(R.id.tv_selectMemberType);
        findViewById(R.id.tv_back).setOnClickListener(this);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
        rg_paymentMethod = (RadioGroup) findViewById(R.id.rg_paymentMethod);
        // Maps each radio button to the channel code sent to the server. An id outside the three
        // cases leaves the previous code in place.
        rg_paymentMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_weChat:
                        // 微信
                        str_paymentMethod = "1";
                        break;
                    case R.id.rb_alipay:
                        // 支付宝
                        str_paymentMethod = "2";
                        break;
                    case R.id.rb_purseBalance:
                        // 钱包余额支付
                        str_paymentMethod = "3";
                        break;
                    default:
                        break;
                }
            }
        });
        listView = (SubListView) findViewById(R.id.listView);
        memberLevelAdapter = new MemberLevelAdapter(this);
        listView.setAdapter(memberLevelAdapter);
        // The stored "level" value only picks header texts. Values 1, 2 and 3 each set the title,
        // and 2 also relabels the selection prompt. Any other value, including the default 0 when
        // the key is absent, keeps the layout's own texts.
        int is_vip = sp.getInt("level", 0);
        switch (is_vip) {
            case 1:
                tv_title.setText(getResources().getString(R.string.str_choosePaymentMethod));
                break;
            case 2:
                tv_selectMemberType.setText(getResources().getString(R.string.str_upgradeMembershipType));
                tv_title.setText(getResources().getString(R.string.str_membershipUpgrade));
                break;
            case 3:
                tv_title.setText(getResources().getString(R.string.str_membershipRenewal));
                break;
            default:
                break;
        }
        // Requests the level list at once. Rows cannot be picked until a successful reply installs
        // the item click listener.
        queryLevelUp();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_confirm:
                // Checks run in this order: a level first, then a channel. Each missing choice
                // shows its own hint and sends nothing. For example, with a level chosen but no
                // radio button checked, only the payment-method hint appears.
                if (!TextUtils.isEmpty(str_memberType)) {
                    if (!TextUtils.isEmpty(str_paymentMethod)) {
                        // Only the wallet channel needs a password. Channels 1 and 2 call
                        // buyMember directly with an empty password, and buyMember then leaves the
                        // password field out of the request.
                        if (TextUtils.equals(str_paymentMethod, "3")) {
                            // 钱包余额支付
                            int isPasswordInit = sp.getInt("isInitPayPassword", 0);
                            // A stored value of 0, which is also the default when the key is
                            // absent, means no payment password is set, so the user is sent to set
                            // one. Otherwise the password screen is opened for a result, and
                            // payment continues in onActivityResult.
                            if (0 == isPasswordInit) {
                                // 未设置支付密码，引导其设置
                                ToastUtils.showToast(this, getResources().getString(R.string.str_notSetPaymentPassword_hint));
                                Utils.gotoSetPaymentPasswordActivity(this);
                            } else {
                                // 进入密码输入界面
                                Utils.gotoActivityForResult(this, InputPaymentPasswordActivity.class);
                            }

                        } else {
                            // 直接调用支付接口
                            buyMember(str_paymentMethod, str_memberType, "");
                        }
                    } else {
                        ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_paymentMethod_hint));
                    }
                } else {
                    ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_selectMemberType_hint));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 查询可以升级的会员类型的接口
     */
    private void queryLevelUp() {
        // Both callbacks below close this loading dialog before doing anything else.
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        final String token = sp.getString("token", "");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> parame = new HashMap<>();
        // Every request carries these three fields: a timestamp, a device identifier and the app's
        // signing-certificate fingerprint. The stored token, or an empty string when none is
        // stored, is passed to postWithToken.
        parame.put("posttime", Utils.dateToStamp());//时间戳：time
        parame.put("mark", Utils.getUniquePsuedoID());//Android唯一标识
        parame.put("sign", Utils.getCertificateSHA1Fingerprint(this));//签名
        okHttpUitls.postWithToken(parame, NetMarket.NETAPI_URLS[NetMarket.ACTION_QUERYLEVELUP], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                // Toast choice, in order: no connectivity wins over any message. An empty message,
                // or one starting with "Failed", shows the server-unreachable text. Any other
                // message is shown as received.
                if (!NetWorkUtil.isNetworkConnect(ChoosePaymentMethodActivity.this)) {
                    ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(error)) {
                    ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else if (error.startsWith("Failed")) {
                    ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(ChoosePaymentMethodActivity.this, error);
                }
            }

            @Override
            public void success(String result) {
                ShowLoadDialog.stopDialog();
                try {
                    // If parsing fails or the result object is null, the exception lands in the
                    // empty catch below and the list stays as it was.
                    MemberLevelResult memberLevelResult = FastJsonUtils.getSingleBean(result, MemberLevelResult.class);
                    int code = memberLevelResult.getCode();
                    // Codes other than the four handled ones show nothing.
                    switch (code) {
                        case ConstantUtils.RESULT_SUCCESS:
                            // 成功
                            MemberLevelInfo memberLevelInfo = memberLevelResult.getData();
                            if (null != memberLevelInfo) {
                                final List<LevelInfo> list = memberLevelInfo.getLevelList();
                                // A null data object or an empty level list leaves the adapter
                                // untouched and installs no click listener. No level can then be
                                // chosen, and Confirm keeps showing the select-level hint.
                                if (null != list && list.size() > 0) {
                                    memberLevelAdapter.setList(list);
                                    memberLevelAdapter.notifyDataSetChanged();
                                    // The listener captures this reply's list. A tap clears every
                                    // row's flag, marks the tapped row and stores its type, so
                                    // exactly one row is selected at a time. For example, tapping
                                    // position 1 of three rows leaves only that row selected and
                                    // sets str_memberType to its type.
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            for (LevelInfo levelInfo : list) {
                                                levelInfo.setSelect(false);
                                            }
                                            list.get(position).setSelect(true);
                                            str_memberType = list.get(position).getType();
                                            memberLevelAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            // 失败
                            ToastUtils.showToast(ChoosePaymentMethodActivity.this, memberLevelResult.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        // An illegal token and an invalid signature are handled the same way: the
                        // server message is shown and the login screen is opened.
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            // 用户过期，跳转到登陆界面重新登陆
                            ToastUtils.showToast(ChoosePaymentMethodActivity.this, memberLevelResult.getMsg());
                            Utils.toLoginActivity(ChoosePaymentMethodActivity.this);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 购买会员
     * 支付方式：1-微信 2-支付宝 3-钱包余额支付
     *
     * @param payChannel    支付方式
     * @param level         充值类型
     * @param paymentPsword 支付密码
     */
    private void buyMember(String payChannel, String level, String paymentPsword) {
        // Builds the same signed base request as queryLevelUp and adds the channel and level type.
        // payPassword is added only when it is non-empty.
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        final String token = sp.getString("token", "");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> parame = new HashMap<>();
        parame.put("posttime", Utils.dateToStamp());//时间戳：time
        parame.put("mark", Utils.getUniquePsuedoID());//Android唯一标识
        parame.put("sign", Utils.getCertificateSHA1Fingerprint(this));//签名
        parame.put("payChannel", payChannel);
        parame.put("type", level);
        if (!TextUtils.isEmpty(paymentPsword)) {
            parame.put("payPassword", paymentPsword);
        }
        okHttpUitls.postWithToken(parame, NetMarket.NETAPI_URLS[NetMarket.ACTION_LEVELUP], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                if (!NetWorkUtil.isNetworkConnect(ChoosePaymentMethodActivity.this)) {
                    ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(error)) {
                    ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_request_failure));
                } else if (error.startsWith("Failed")) {
                    ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(ChoosePaymentMethodActivity.this, error);
                }
            }

            @Override
            public void success(String result) {
                // Logs the raw reply, tagged with this activity's class name, before any parsing.
                LogShowUtils.I(getLocalClassName() + "__" + result);
                ShowLoadDialog.stopDialog();
                // The reply is parsed by the current value of str_paymentMethod. It matches the
                // payChannel sent only if the radio selection has not changed since the request.
                // An empty or unknown value ignores the reply, and the dialog is already closed.
                switch (str_paymentMethod) {
                    case "1":
                        // 微信支付
                        try {
                            // Any exception while parsing or reading the reply in this branch
                            // shows the generic payment-failure toast.
                            WeChatPaymentMessage weChatPaymentMessage = FastJsonUtils.getSingleBean(result, WeChatPaymentMessage.class);
                            if (null != weChatPaymentMessage) {
                                int code = weChatPaymentMessage.getCode();
                                switch (code) {
                                    case ConstantUtils.RESULT_SUCCESS:
                                        // 成功
                                        WeChatPayInfo weChatPayInfo = weChatPaymentMessage.getData();
                                        if (null != weChatPayInfo) {
                                            String appId = weChatPayInfo.getAppid();
                                            // Saves the server's appid with a synchronous commit,
                                            // so it is written before the payment call below
                                            // starts.
                                            sp.edit().putString("appid", appId).commit();
                                            // Starts the WeChat payment with the signed order
                                            // fields from the reply. This call hands back no
                                            // outcome here; onEventMainThread handles
                                            // PayInfoResult events for success, cancel and
                                            // failure.
                                            PaymentUtil.weChatPay(ChoosePaymentMethodActivity.this, weChatPayInfo.getPartnerid(), weChatPayInfo.getPrepayid(),
                                                    weChatPayInfo.getNoncestr(), weChatPayInfo.getTimestamp(), weChatPayInfo.getSign(), appId);
                                        } else {
                                            ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_failureToPay));
                                        }
                                        break;
                                    case ConstantUtils.RESULT_ERROR:
                                        // 失败
                                        ToastUtils.showToast(ChoosePaymentMethodActivity.this, weChatPaymentMessage.getMsg());
                                        break;
                                    case ConstantUtils.RESULT_TOKENILLEGAL:
                                    case ConstantUtils.RESULT_INVALIDSIGN:
                                        // 用户过期，跳转到登陆界面重新登陆
                                        ToastUtils.showToast(ChoosePaymentMethodActivity.this, weChatPaymentMessage.getMsg());
                                        Utils.toLoginActivity(ChoosePaymentMethodActivity.this);
                                        break;
                                    // Unrecognised codes count as a payment failure here, whereas
                                    // queryLevelUp ignores them.
                                    default:
                                        ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_failureToPay));
                                        break;
                                }
                            } else {
                                ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_failureToPay));
                            }
                        } catch (Exception e) {
                            ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_failureToPay));
                        }
                        break;
                    case "2":
                        // 支付宝支付
                        try {
                            // The Alipay reply carries a single order string, which is passed as
                            // received to PaymentUtil.alipay.
                            PayMessage alipayMessage = FastJsonUtils.getSingleBean(result, PayMessage.class);
                            if (null != alipayMessage) {
                                int code = alipayMessage.getCode();
                                switch (code) {
                                    case ConstantUtils.RESULT_SUCCESS:
                                        // 成功
                                        PayMessageDetail payMessageDetail = alipayMessage.getData();
                                        if (null != payMessageDetail) {
                                            String alipayOrderStr = payMessageDetail.getOrderStr();
                                            PaymentUtil.alipay(ChoosePaymentMethodActivity.this, alipayOrderStr);
                                        } else {
                                            ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_failureToPay));
                                        }
                                        break;
                                    case ConstantUtils.RESULT_ERROR:
                                        // 失败
                                        ToastUtils.showToast(ChoosePaymentMethodActivity.this, alipayMessage.getMsg());
                                        break;
                                    case ConstantUtils.RESULT_TOKENILLEGAL:
                                    case ConstantUtils.RESULT_INVALIDSIGN:
                                        // 用户过期，跳转到登陆界面重新登陆
                                        ToastUtils.showToast(ChoosePaymentMethodActivity.this, alipayMessage.getMsg());
                                        Utils.toLoginActivity(ChoosePaymentMethodActivity.this);
                                        break;
                                    default:
                                        ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_failureToPay));
                                        break;
                                }
                            } else {
                                ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_failureToPay));
                            }
                        } catch (Exception e) {
                            ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_failureToPay));
                        }
                        break;
                    case "3":
                        // 钱包余额支付
                        try {
                            // For the wallet channel the server reply is the final outcome. On
                            // success the server message is shown and updateUserInfo posts the
                            // refresh event and closes the screen, with no separate payment step
                            // afterwards.
                            BalancePaymentResult balancePaymentResult = FastJsonUtils.getSingleBean(result, BalancePaymentResult.class);
                            if (null != balancePaymentResult) {
                                int code = balancePaymentResult.getCode();
                                switch (code) {
                                    case ConstantUtils.RESULT_SUCCESS:
                                        // 成功
                                        ToastUtils.showToast(ChoosePaymentMethodActivity.this, balancePaymentResult.getMsg());
                                        // 更新全局用户信息
                                        updateUserInfo();
                                        break;
                                    case ConstantUtils.RESULT_ERROR:
                                        // 失败
                                        ToastUtils.showToast(ChoosePaymentMethodActivity.this, balancePaymentResult.getMsg());
                                        break;
                                    case ConstantUtils.RESULT_TOKENILLEGAL:
                                    case ConstantUtils.RESULT_INVALIDSIGN:
                                        // 用户过期，跳转到登陆界面重新登陆
                                        ToastUtils.showToast(ChoosePaymentMethodActivity.this, balancePaymentResult.getMsg());
                                        Utils.toLoginActivity(ChoosePaymentMethodActivity.this);
                                        break;
                                    default:
                                        ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_failureToPay));
                                        break;
                                }
                            } else {
                                ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_failureToPay));
                            }
                        } catch (Exception e) {
                            ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_failureToPay));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replaces the activity's intent with the returned data on every result, before the
        // request and result codes are checked.
        setIntent(data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only the password screen's request code together with its success result code triggers
        // payment. Any other pair sends nothing. The password goes to buyMember along with the
        // current level and channel fields, which still hold channel "3" unless the selection was
        // changed meanwhile.
        if (requestCode == ConstantUtils.RESULT_REQUSECODE && resultCode == ConstantUtils.RESULT_RESULTCODE) {
            // 密码输入界面回值
            String paymentPasword = data.getStringExtra("paymentpassword");
            // 支付操作
            buyMember(str_paymentMethod, str_memberType, paymentPasword);
        }
    }

    @Subscribe
    public void onEventMainThread(PayInfoResult message) {
        // Success shows a toast and runs updateUserInfo, which closes the screen. Cancel and
        // failure only show a toast and leave the screen open for another try. Other values are
        // ignored.
        int msg = message.getResult();
        switch (msg) {
            case ConstantUtils.PAYRESULT_SUCCESS:
                // 支付成功
                ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_paymentSuccess));
                updateUserInfo();
                break;
            case ConstantUtils.PAYRESULT_CANCEL:
                // 支付取消
                ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_payment_cancle));
                break;
            case ConstantUtils.PAYRESULT_FAIL:
                // 支付失败
                ToastUtils.showToast(ChoosePaymentMethodActivity.this, getResources().getString(R.string.str_failureToPay));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo() {
        // Posts event code 16 to the registered subscribers and then closes this screen. Both the
        // wallet success path and the PayInfoResult success path end here.
        EventBusInfo eventBusInfo = new EventBusInfo(16);
        EventBus.getDefault().post(eventBusInfo);
        finish();
    }
}
