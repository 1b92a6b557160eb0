/*
 * Runs a phone-number registration screen. It wires click listeners onto the form views, checks
 * the phone, code, password and agreement checkbox, then posts requests through OKHttpUitls. A
 * successful registration response starts a second login request with the same phone and encrypted
 * password. A successful login stores username and token in sp and then opens the main screen. The
 * code button sends an SMS request and, on success, starts a countdown on that button. The
 * activity registers on the default EventBus in initInfo and unregisters in onDestroy; events of
 * one type fill the invitation field.
 */
package com.altania.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.EventBusInfo;
import com.altania.entity.LoginResult;
import com.altania.entity.ResultCommonMessage;
import com.altania.entity.UserMessage;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.DES3Utils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.MyCountDownTimer;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title;
	private EditText et_phone;/** 用户名 */
	private TextView tv_sendVerificationCode;/** 手机验证码 */
	private EditText et_verificationCode;/** 根据手机和验证码查询 */
	private EditText et_pwd;/** 密码 */
	private EditText et_invitationCode;/** 邀请码 */
	private ImageView iv_scan;/** 扫二维码 */
	private Button btn_register;/** 注册 */
	private TextView tv_consentAgreement;/** 同意协议网址 */
	private CheckBox cb_consentAgreement;/** 同意协议复选框 */
	private TextView tv_privacyPolicy;/** 隐私政策网址 */
	/**
	 * These string fields are filled when a button is tapped. They are read again later inside
	 * asynchronous callbacks, which is why they are fields and not locals. For example, the
	 * follow-up login request reads str_phoneNumber and str_passWord_des3 after the registration
	 * response arrives.
	 */
	private String str_phoneNumber;/** 用户名字符串 */
	private String str_verificationCode;/** 验证码 */
	private String str_passWord;/** 密码 */
	private String str_passWord_des3;/** des3加密后密码 */
	private String str_invitationCode;/** 邀请码 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initInfo runs, because every findViewById call there looks
		// up views in this content view.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initInfo();
	}

	private void initInfo() {
		// This registration is paired with the unregister call in onDestroy. While registered,
		// onEventMainThread receives events posted to the default bus.
		EventBus.getDefault().register(this);
		// The back view gets no field, because only its click is ever needed.
		findViewById(R.id.tv_back).setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.str_register_title));

		et_phone = (EditText) findViewById(R.id.et_phone);

		tv_sendVerificationCode = (TextView) findViewById(R.id.tv_sendVerificationCode);
		tv_sendVerificationCode.setOnClickListener(this);

		et_verificationCode = (EditText) findViewById(R.id.et_verificationCode);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_invitationCode = (EditText) findViewById(R.id.et_invitationCode);

		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);

		tv_consentAgreement = (TextView) findViewById(R.id.tv_consentAgreement);
		tv_consentAgreement.setOnClickListener(this);

		// The checkbox has no listener. Its state is read only when the register button is
		// clicked.
		cb_consentAgreement = (CheckBox) findViewById(R.id.cb_consentAgreement);

		tv_privacyPolicy = (TextView) findViewById(R.id.tv_privacyPolicy);
		tv_privacyPolicy.setOnClickListener(this);

		iv_scan = (ImageView) findViewById(R.id.iv_scan);
		iv_scan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The switch dispatches on the clicked view's id. Each case matches a view given this
		// listener in initInfo, and any other id falls through with no effect.
		switch (v.getId()) {
			case R.id.tv_back:/** 返回*/
				finish();
				break;
			case R.id.tv_sendVerificationCode:/** 发送验证码*/
				// Trimming comes first, so leading or trailing spaces neither make the field look
				// non-empty nor count toward the length check.
				str_phoneNumber = et_phone.getText().toString().trim();
				if (TextUtils.isEmpty(str_phoneNumber)) {
					ToastUtils.showToast(RegisterActivity.this, getResources().getString(R.string.str_useName_hint));
					return;
				}
				// The phone checks run in a fixed order: empty, then an exact USERNAME_LENGTH,
				// then Utils.isPhoneNumber. Each failure shows its own hint and returns before any
				// network call. For example, a number one digit short fails here and never reaches
				// isPhoneNumber.
				if (str_phoneNumber.length() != ConstantUtils.USERNAME_LENGTH) {
					ToastUtils.showToast(RegisterActivity.this, getResources().getString(R.string.str_inputPhone_hint));
					return;
				}
				if (!Utils.isPhoneNumber(str_phoneNumber)) {
					ToastUtils.showToast(RegisterActivity.this, getResources().getString(R.string.str_inputPhoneError_hint));
					return;
				}
				// The loading dialog is shown before the request. Both the success and the error
				// callback in sendVerificationCode stop it first.
				ShowLoadDialog.showDialog(RegisterActivity.this, getResources().getString(R.string.str_sendVerificationCode_loading));
				sendVerificationCode(str_phoneNumber);
				break;
			case R.id.btn_register:/** 注册*/
				// The same three phone checks are repeated here, because register can be clicked
				// without ever sending a code.
				str_phoneNumber = et_phone.getText().toString().trim();
				if (TextUtils.isEmpty(str_phoneNumber)) {
					ToastUtils.showToast(RegisterActivity.this, getResources().getString(R.string.str_useName_hint));
					return;
				}
				if (str_phoneNumber.length() != ConstantUtils.USERNAME_LENGTH) {
					ToastUtils.showToast(RegisterActivity.this, getResources().getString(R.string.str_inputPhone_hint));
					return;
				}
				if (!Utils.isPhoneNumber(str_phoneNumber)) {
					ToastUtils.showToast(RegisterActivity.this, getResources().getString(R.string.str_inputPhoneError_hint));
					return;
				}
				str_verificationCode = et_verificationCode.getText().toString().trim();
				if (TextUtils.isEmpty(str_verificationCode)) {
					ToastUtils.showToast(RegisterActivity.this, getResources().getString(R.string.str_verificationCode_hint));
					return;
				}
				str_passWord = et_pwd.getText().toString().trim();
				if (TextUtils.isEmpty(str_passWord)) {
					ToastUtils.showToast(RegisterActivity.this, getResources().getString(R.string.str_password_hint));
					return;
				}
				// The password length must lie in the inclusive range from LENGTH_PASSWORD_MIN to
				// LENGTH_PASSWORD_MAX. A length equal to MAX passes, while MAX plus one shows the
				// length hint and returns.
				if (str_passWord.length() < ConstantUtils.LENGTH_PASSWORD_MIN || str_passWord.length() > ConstantUtils.LENGTH_PASSWORD_MAX) {
					ToastUtils.showToast(RegisterActivity.this, getResources().getString(R.string.str_passWord_length));
					return;
				}
				// The agreement is checked last, so hints about missing or invalid fields always
				// appear before the agreement hint.
				if (!cb_consentAgreement.isChecked()) {
					ToastUtils.showToast(RegisterActivity.this, getResources().getString(R.string.str_acceptUserProtocol));
					return;
				}
				// 对密码3des加密
				try {
					str_passWord_des3 = DES3Utils.encrypt3DES(str_passWord.getBytes());
				} catch (Exception e1) {
					str_passWord_des3 = str_passWord;
				}
				// The invitation code is optional and is not checked. It is added to the request
				// as referCode only when it is non-empty after trimming.
				str_invitationCode = et_invitationCode.getText().toString().trim();
				ShowLoadDialog.showDialog(RegisterActivity.this, getResources().getString(R.string.str_register_loading));
				OKHttpUitls okHttpUitls = new OKHttpUitls();
				Map<String, String> map = new HashMap<String, String>();
				// The posttime, mark and sign entries are built the same way for all three
				// requests in this activity: registration, follow-up login and SMS sending.
				map.put("posttime", Utils.dateToStamp());
				map.put("mark", Utils.getUniquePsuedoID());
				map.put("sign", Utils.getCertificateSHA1Fingerprint(RegisterActivity.this));
				map.put("code", str_verificationCode);
				map.put("phone", str_phoneNumber);
				map.put("password", str_passWord_des3);
				if (!TextUtils.isEmpty(str_invitationCode)) {
					map.put("referCode", str_invitationCode);
				}
				map.put("channel", "腾讯开发平台");
				okHttpUitls.post(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_USERREGISTER]);
				okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
					@Override
					public void success(String result) {
						ShowLoadDialog.stopDialog();
						try {
							// The body is parsed as a ResultCommonMessage, and the switch selects
							// feedback by its code. A code matching none of the four cases, or a
							// parse exception, ends the callback with no message shown.
							ResultCommonMessage resultCommonMessage = FastJsonUtils.getSingleBean(result, ResultCommonMessage.class);
							switch (resultCommonMessage.getCode()) {
								case ConstantUtils.RESULT_SUCCESS:/** 注册成功，需要重新登录一次才可以*/
									ToastUtils.showToast(RegisterActivity.this, resultCommonMessage.getMsg());
									// Registration success does not log the user in. This second
									// request posts the saved phone and encrypted password to the
									// login endpoint, and only its result moves the user on.
									OKHttpUitls okHttpUitls = new OKHttpUitls();
									Map<String, String> map = new HashMap<String, String>();
									map.put("posttime", Utils.dateToStamp());
									map.put("mark", Utils.getUniquePsuedoID());
									map.put("sign", Utils.getCertificateSHA1Fingerprint(RegisterActivity.this));
									map.put("phone", str_phoneNumber);
									map.put("password", str_passWord_des3);
									okHttpUitls.post(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_USERLOGIN]);
									okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
										@Override
										public void success(String result) {
											ShowLoadDialog.stopDialog();
											try {
												LoginResult loginResult = FastJsonUtils.getSingleBean(result, LoginResult.class);
												switch (loginResult.getCode()) {
													case ConstantUtils.RESULT_SUCCESS:
														ToastUtils.showToast(RegisterActivity.this, loginResult.getMsg());
														UserMessage userMessage = loginResult.getData();
														// A success code with null data shows the toast but
														// leaves the user on this screen. In that case
														// nothing is saved and no navigation happens.
														if (userMessage != null) {
															String token = userMessage.getToken();
															// commit writes the username and token
															// synchronously, so they are stored before
															// Utils.toMainActivity is called.
															sp.edit().putString("username", str_phoneNumber).putString("token", token).commit();
															Utils.toMainActivity(RegisterActivity.this);
														}
														break;
													case ConstantUtils.RESULT_ERROR:
														ToastUtils.showToast(RegisterActivity.this, loginResult.getMsg());
														break;
													case ConstantUtils.RESULT_TOKENILLEGAL:
														ToastUtils.showToast(RegisterActivity.this, loginResult.getMsg());
														break;
													case ConstantUtils.RESULT_INVALIDSIGN:
														ToastUtils.showToast(RegisterActivity.this, loginResult.getMsg());
														break;
												}
											} catch (Exception e) {
											}
										}

										@Override
										public void error(String error) {
											ShowLoadDialog.stopDialog();
											// The error cases are checked in order. No
											// connectivity wins first. Otherwise an empty message,
											// or one starting with "Failed", maps to the generic
											// server-failure string, and any other text is shown
											// as received. For example, "Failed to connect" shows
											// the generic string.
											if (!NetWorkUtil.isNetworkConnect(RegisterActivity.this)) {
												ToastUtils.showToast(RegisterActivity.this, getResources().getString(R.string.str_networkNotConnected));
											} else if (TextUtils.isEmpty(error)) {
												ToastUtils.showToast(RegisterActivity.this, getResources().getString(R.string.str_failureToConnectServer));
											} else if (error.startsWith("Failed")) {
												ToastUtils.showToast(RegisterActivity.this, getResources().getString(R.string.str_failureToConnectServer));
											} else {
												ToastUtils.showToast(RegisterActivity.this, error);
											}
										}
									});
									break;
								case ConstantUtils.RESULT_ERROR:
									// Only the registration error code uses a hint dialog; every
									// other server code in this file is shown as a toast.
									Utils.showHintDialog(RegisterActivity.this, resultCommonMessage.getMsg());
									break;
								case ConstantUtils.RESULT_TOKENILLEGAL:
									ToastUtils.showToast(RegisterActivity.this, resultCommonMessage.getMsg());
									break;
								case ConstantUtils.RESULT_INVALIDSIGN:
									ToastUtils.showToast(RegisterActivity.this, resultCommonMessage.getMsg());
									break;
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void error(String error) {
						ShowLoadDialog.stopDialog();
						if (!NetWorkUtil.isNetworkConnect(RegisterActivity.this)) {
							ToastUtils.showToast(RegisterActivity.this, getResources().getString(R.string.str_networkNotConnected));
						} else if (TextUtils.isEmpty(error)) {
							ToastUtils.showToast(RegisterActivity.this, getResources().getString(R.string.str_failureToConnectServer));
						} else if (error.startsWith("Failed")) {
							ToastUtils.showToast(RegisterActivity.this, getResources().getString(R.string.str_failureToConnectServer));
						} else {
							ToastUtils.showToast(RegisterActivity.this, error);
						}
					}
				});
				break;

			case R.id.tv_consentAgreement:/** 看协议*/
				Utils.goWebActivity(RegisterActivity.this, OKHttpUitls.getBaseUrl() + NetMarket.NETAPI_URLS[NetMarket.ACTION_USERPROTOCOL_REGISTER], getResources().getString(R.string.str_userProtocol_title));
				break;

			case R.id.tv_privacyPolicy:/** 看政策*/
				Utils.goWebActivity(RegisterActivity.this, OKHttpUitls.getBaseUrl() + NetMarket.NETAPI_URLS[NetMarket.ACTION_PRIVACYPOLICY], getResources().getString(R.string.str_privacyPolicy_title));
				break;
			case R.id.iv_scan:
				Utils.gotoScanActivity(RegisterActivity.this, 1);
				break;
		}
	}

	/** 发送验证码*/
	private void sendVerificationCode(String phoneNumner) {
		OKHttpUitls okHttpUitls = new OKHttpUitls();
		Map<String, String> map = new HashMap<String, String>();
		map.put("posttime", Utils.dateToStamp());
		map.put("mark", Utils.getUniquePsuedoID());
		map.put("sign", Utils.getCertificateSHA1Fingerprint(RegisterActivity.this));
		map.put("type", "1");/** 注册*/
		map.put("phone", phoneNumner);
		okHttpUitls.post(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_SENDSMS]);
		okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
			@Override
			public void success(String result) {
				ShowLoadDialog.stopDialog();
				try {
					ResultCommonMessage resultCommonMessage = FastJsonUtils.getSingleBean(result, ResultCommonMessage.class);
					switch (resultCommonMessage.getCode()) {
						case ConstantUtils.RESULT_SUCCESS:
							ToastUtils.showToast(RegisterActivity.this, resultCommonMessage.getMsg());
							// The countdown runs for 60000 ms and ticks every 1000 ms, which gives
							// 60 ticks on tv_sendVerificationCode. It starts only after a success
							// code. Each successful send creates and starts a new timer.
							MyCountDownTimer timer = new MyCountDownTimer(RegisterActivity.this, tv_sendVerificationCode, 60000L, 1000L);
							timer.start();
							break;
						case ConstantUtils.RESULT_ERROR:
							ToastUtils.showToast(RegisterActivity.this, resultCommonMessage.getMsg());
							break;
						case ConstantUtils.RESULT_TOKENILLEGAL:
							ToastUtils.showToast(RegisterActivity.this, resultCommonMessage.getMsg());
							break;
						case ConstantUtils.RESULT_INVALIDSIGN:
							ToastUtils.showToast(RegisterActivity.this, resultCommonMessage.getMsg());
							break;
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void error(String error) {
				ShowLoadDialog.stopDialog();
				if (!NetWorkUtil.isNetworkConnect(RegisterActivity.this)) {
					ToastUtils.showToast(RegisterActivity.this, getResources().getString(R.string.str_networkNotConnected));
				} else if (TextUtils.isEmpty(error)) {
					ToastUtils.showToast(RegisterActivity.this, getResources().getString(R.string.str_failureToConnectServer));
				} else if (error.startsWith("Failed")) {
					ToastUtils.showToast(RegisterActivity.this, getResources().getString(R.string.str_failureToConnectServer));
				}else{
					ToastUtils.showToast(RegisterActivity.this, error);
				}
			}
		});
	}

	@Subscribe
	public void onEventMainThread(EventBusInfo eventBusInfo) {
		// Only events whose type is 32 are handled, and every other type is ignored. The event's
		// name replaces whatever is in the invitation field.
		if (eventBusInfo.getType() == 32) {
			et_invitationCode.setText(eventBusInfo.getName());
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering matches the registration in initInfo, so the destroyed activity stops
		// receiving bus events before super.onDestroy runs.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
