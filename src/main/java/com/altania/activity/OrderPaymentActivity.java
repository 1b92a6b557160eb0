/*
 * Lets the user pick a payment channel for one order, submits it to the server, and then either
 * passes the returned data to the WeChat or Alipay client or, for wallet balance, finishes
 * directly. onCreate reads the order id from the launching intent and turns the checked radio
 * button into a channel code held in str_paymentMethod. onClick checks that a channel was chosen
 * and either posts at once or, for balance, first sends the user to set or enter a payment
 * password, which comes back through onActivityResult. continuePayOrder posts the request, and its
 * callback parses the reply by channel. Third-party outcomes arrive later as PayInfoResult events
 * on EventBus, and a successful payment on either path ends in returnPayResult.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.BalancePaymentResult;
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

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderPaymentActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_confirm;// 确定按钮
	private RadioGroup rg_paymentMethod;// 支付方式分组
	/**
	 * Empty until a radio button is checked, and onClick treats empty as no choice made. The
	 * success callback reads this field, not its paymentMethod argument, to pick the response
	 * type.
	 */
	private String str_paymentMethod = "";// 支付方式
	/**
	 * Read once in onCreate and sent unchanged with every payment request; empty when the intent
	 * has no "orderId" extra.
	 */
	private String str_orderId = "";// 订单编号
	private TextView tv_title;//标题栏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderpayment);
		// Registered before any payment can start so that a PayInfoResult posted by a payment
		// client reaches onEventMainThread; paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		Bundle  bundle =getIntent().getExtras();
		str_orderId = bundle.getString("orderId", "");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.str_paymentMethod_hint));
		findViewById(R.id.tv_back).setOnClickListener(this);
		// 确定按钮
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		// 支付方式分组
		rg_paymentMethod = (RadioGroup) findViewById(R.id.rg_paymentMethod);
		// 选择监听事件
		rg_paymentMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The same code strings are sent as payChannel and used to choose the parser in
				// the success callback: WeChat "1", Alipay "2", wallet balance "3". An unknown id
				// leaves the previous value.
				switch (checkedId) {
				case R.id.rb_alipay:// 支付宝
					str_paymentMethod = "2";
					break;
				case R.id.rb_weChat:// 微信
					str_paymentMethod = "1";
					break;
				case R.id.rb_purseBalance:// 钱包余额
					str_paymentMethod = "3";
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:// 确定按钮
			if (TextUtils.isEmpty(str_paymentMethod)) {
				ToastUtils.showToast(this, getResources().getString(R.string.str_paymentMethod_hint));
			} else {
				// Wallet balance needs a payment password, so no request is made here.
				if (TextUtils.equals(str_paymentMethod, "3")) {// 钱包余额支付方式
					int isInitPayPassword = sp.getInt("isInitPayPassword", 0);
					// A stored flag of 0 (also the default when the key is missing) sends the user
					// to set a password. Otherwise the password entry screen opens for a result,
					// and payment continues in onActivityResult.
					if (isInitPayPassword == 0) {// 尚未初始化支付密码
						ToastUtils.showToast(this, getResources().getString(R.string.str_notSetPaymentPassword_hint));
						// 跳转到设置支付密码页面
						Utils.gotoSetPaymentPasswordActivity(this);
					} else {// 已经设置过支付密码
						// 输入支付密码
						Utils.gotoActivityForResult(this, InputPaymentPasswordActivity.class);
					}
				}else{//第三方支付
					// Third-party channels need no password, so an empty string is passed and
					// continuePayOrder leaves out the payPassword key.
					continuePayOrder(str_paymentMethod, str_orderId, "");
				}
			}
			break;
		case R.id.tv_back:
			finish();
			break;
		}
	}

	/**
	 * 输入支付密码完成
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Replaces this activity's intent with the returned one; str_orderId was already read in
		// onCreate, so it is unaffected.
		setIntent(data);
		super.onActivityResult(requestCode, resultCode, data);
		// Payment continues only for the password-entry request code together with the success
		// result code. Any other result, such as backing out, leaves the screen as it is.
		if (requestCode == ConstantUtils.RESULT_REQUSECODE && resultCode == ConstantUtils.RESULT_RESULTCODE) {// 输入支付密码完成
			String paymentPassword = data.getStringExtra("paymentpassword");
			// 继续进行订单支付
			continuePayOrder(str_paymentMethod, str_orderId, paymentPassword);
		}
	}

	/**
	 * 继续进行订单支付
	 * 
	 * @param paymentMethod
	 *            支付方式
	 * @param orderId
	 *            订单号
	 * @param paymentPassword
	 *            支付密码(使用钱包余额支付时才传)
	 */
	private void continuePayOrder(String paymentMethod, String orderId, String paymentPassword) {
		// 显示“请求数据”
		ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
		String str_token = sp.getString("token", "");
		OKHttpUitls okHttpUitls = new OKHttpUitls();
		Map<String, String> params = new HashMap<String, String>();
		// 拼接post时间戳
		params.put("posttime", Utils.dateToStamp());
		// 拼接设备标记
		params.put("mark", Utils.getUniquePsuedoID());
		// 拼接签名
		params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
		// 支付方式
		params.put("payChannel", paymentMethod);
		params.put("orderId", orderId);
		// Only balance payments carry a non-empty password, so third-party requests never include
		// payPassword.
		if (!TextUtils.isEmpty(paymentPassword)) {
			params.put("payPassword", paymentPassword);
		}
		String url = NetMarket.NETAPI_URLS[NetMarket.ACTION_CONTINUEPAYORDER];
		okHttpUitls.postWithToken(params, url, str_token);
		okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
			@Override
			public void success(String result) {
				LogShowUtils.I(getLocalClassName()+"__"+result);
				// 取消显示“请求数据”
				ShowLoadDialog.stopDialog();
				// Each branch parses the same JSON into a type for its channel and handles the
				// codes the same way: success goes on to pay, an error shows the server message,
				// an illegal token or invalid sign shows the message and goes to login, and any
				// other code shows the generic failure text.
				switch (str_paymentMethod) {
				case "1"://微信支付
					try {
						WeChatPaymentMessage weChatPaymentMessage = FastJsonUtils.getSingleBean(result,
								WeChatPaymentMessage.class);
						if (weChatPaymentMessage!=null) {
							switch (weChatPaymentMessage.getCode()) {
							case ConstantUtils.RESULT_SUCCESS:
								// 从成功返回的数据里取出微信支付的信息
								WeChatPayInfo weChatPayinfo = weChatPaymentMessage.getData();
								if (weChatPayinfo!=null) {
									String str_appid=weChatPayinfo.getAppid();
									// The appid is committed synchronously to shared preferences
									// before the WeChat client is launched with the same value.
									sp.edit().putString("appid", str_appid).commit();
									// 调用微信支付信息进行支付
									PaymentUtil.weChatPay(OrderPaymentActivity.this, weChatPayinfo.getPartnerid(), weChatPayinfo.getPrepayid(),
											weChatPayinfo.getNoncestr(), weChatPayinfo.getTimestamp(), weChatPayinfo.getSign(),str_appid);
								}else{
									ToastUtils.showToast(OrderPaymentActivity.this, getResources().getString(R.string.str_failureToPay));
								}
								break;
							case ConstantUtils.RESULT_ERROR:// 请求失败
								ToastUtils.showToast(OrderPaymentActivity.this, weChatPaymentMessage.getMsg());
								break;
							case ConstantUtils.RESULT_TOKENILLEGAL:// 账号在别处登录
								ToastUtils.showToast(OrderPaymentActivity.this, weChatPaymentMessage.getMsg());
								// 到登录页面进行登录
								Utils.toLoginActivity(OrderPaymentActivity.this);
								break;
							case ConstantUtils.RESULT_INVALIDSIGN:// token过期
								ToastUtils.showToast(OrderPaymentActivity.this, weChatPaymentMessage.getMsg());
								// 到登录页面进行登录
								Utils.toLoginActivity(OrderPaymentActivity.this);
								break;
							default:
								ToastUtils.showToast(OrderPaymentActivity.this, getResources().getString(R.string.str_failureToPay));
								break;
							}
						}else{
							ToastUtils.showToast(OrderPaymentActivity.this, getResources().getString(R.string.str_failureToPay));
						}
					} catch (Exception e) {
						// Parse or field-access exceptions are reported the same way as a missing
						// body.
						ToastUtils.showToast(OrderPaymentActivity.this, getResources().getString(R.string.str_failureToPay));
					}
					break;
				case "2":// 支付宝支付
					try {
						PayMessage payMessage = FastJsonUtils.getSingleBean(result, PayMessage.class);
						if (payMessage!=null) {
							switch (payMessage.getCode()) {
							case ConstantUtils.RESULT_SUCCESS://成功
								// 从成功返回的数据里取出支付宝支付的信息
								PayMessageDetail pay = payMessage.getData();
								if (pay!=null) {
									// orderStr from the server is passed to the Alipay client
									// unchanged.
									String str_orderStr=pay.getOrderStr();
									// 调用支付宝信息进行支付
									PaymentUtil.alipay(OrderPaymentActivity.this, str_orderStr);
								}else{
									ToastUtils.showToast(OrderPaymentActivity.this, getResources().getString(R.string.str_failureToPay));
								}
								break;
							case ConstantUtils.RESULT_ERROR:// 请求失败
								ToastUtils.showToast(OrderPaymentActivity.this, payMessage.getMsg());
								break;
							case ConstantUtils.RESULT_TOKENILLEGAL:// 账号在别处登录
								ToastUtils.showToast(OrderPaymentActivity.this, payMessage.getMsg());
								// 到登录页面进行登录
								Utils.toLoginActivity(OrderPaymentActivity.this);
								break;
							case ConstantUtils.RESULT_INVALIDSIGN:// token过期
								ToastUtils.showToast(OrderPaymentActivity.this, payMessage.getMsg());
								// 到登录页面进行登录
								Utils.toLoginActivity(OrderPaymentActivity.this);
								break;
							default:
								ToastUtils.showToast(OrderPaymentActivity.this, getResources().getString(R.string.str_failureToPay));
								break;
							}
						}else{
							ToastUtils.showToast(OrderPaymentActivity.this, getResources().getString(R.string.str_failureToPay));
						}
					} catch (Exception e) {
						ToastUtils.showToast(OrderPaymentActivity.this, getResources().getString(R.string.str_failureToPay));
					}
					break;
				case "3":// 钱包余额支付
					try {
						BalancePaymentResult balancePaymentResult = FastJsonUtils.getSingleBean(result,
								BalancePaymentResult.class);
						if (balancePaymentResult!=null) {
							switch (balancePaymentResult.getCode()) {
							case ConstantUtils.RESULT_SUCCESS:// 支付成功
								// Balance payment completes on the server, so success closes the
								// screen here without waiting for a PayInfoResult event.
								ToastUtils.showToast(OrderPaymentActivity.this, balancePaymentResult.getMsg());
								// 返回支付信息
								returnPayResult();
								break;
							case ConstantUtils.RESULT_ERROR:// 请求失败
								ToastUtils.showToast(OrderPaymentActivity.this, balancePaymentResult.getMsg());
								break;
							case ConstantUtils.RESULT_TOKENILLEGAL:// 账号在别处登录
								ToastUtils.showToast(OrderPaymentActivity.this, balancePaymentResult.getMsg());
								// 到登录页面进行登录
								Utils.toLoginActivity(OrderPaymentActivity.this);
								break;
							case ConstantUtils.RESULT_INVALIDSIGN:// token过期
								ToastUtils.showToast(OrderPaymentActivity.this, balancePaymentResult.getMsg());
								// 到登录页面进行登录
								Utils.toLoginActivity(OrderPaymentActivity.this);
								break;
							default:
								ToastUtils.showToast(OrderPaymentActivity.this, getResources().getString(R.string.str_failureToPay));
								break;
							}
						}
					} catch (Exception e) {
					}
					break;
				}
			}

			@Override
			public void error(String errorResult) {
				// 取消显示“请求数据”
				ShowLoadDialog.stopDialog();
				// Connectivity is checked first, so when offline the network message is shown
				// whatever errorResult holds. Otherwise empty text shows the request-failure
				// message, text starting with "Failed" shows the connect-to-server message, and
				// any other text is shown as received.
				if (!NetWorkUtil.isNetworkConnect(OrderPaymentActivity.this)) {
					ToastUtils.showToast(OrderPaymentActivity.this,
							getResources().getString(R.string.str_networkNotConnected));
				} else {
					if (TextUtils.isEmpty(errorResult)) {
						ToastUtils.showToast(OrderPaymentActivity.this,
								getResources().getString(R.string.str_request_failure));
					} else {
						if (TextUtils.isEmpty(errorResult)) {
							ToastUtils.showToast(OrderPaymentActivity.this,
									getResources().getString(R.string.str_failureToConnectServer));
						} else {
							if (errorResult.startsWith("Failed")) {
								ToastUtils.showToast(OrderPaymentActivity.this,
										getResources().getString(R.string.str_failureToConnectServer));
							} else {
								ToastUtils.showToast(OrderPaymentActivity.this, errorResult);
							}
						}

					}
				}
			}
		});
	}

	/**
	 * Receives third-party payment outcomes. Only success closes the screen; failure and cancel
	 * leave it open so another channel can be tried, and unknown result values are ignored.
	 */
	@Subscribe
	public void onEventMainThread(PayInfoResult message) {
		switch (message.getResult()) {
		case ConstantUtils.PAYRESULT_FAIL:// 支付失败
			ToastUtils.showToast(this, getResources().getString(R.string.str_failureToPay));
			break;
		case ConstantUtils.PAYRESULT_SUCCESS:// 支付成功
			ToastUtils.showToast(this, getResources().getString(R.string.str_paymentSuccess));
			returnPayResult();
			break;
		case ConstantUtils.PAYRESULT_CANCEL:// 支付取消
			ToastUtils.showToast(this, getResources().getString(R.string.str_payment_cancle));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so no event reaches a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 返回支付信息
	 */
	private void returnPayResult() {
		// Returns RESULT_RESULTCODE without a data intent, so the caller can tell success only by
		// the result code.
		setResult(ConstantUtils.RESULT_RESULTCODE);
		finish();
	}
}
