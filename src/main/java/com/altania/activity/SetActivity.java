/*
 * Settings screen whose rows each open another screen and whose log-out row asks the server to end
 * the session. loginOut shows a blocking dialog, posts a signed request without a token, and each
 * callback stops the dialog first. Nearly every outcome lands on the login screen, but only a
 * success response clears the stored token.
 */
package com.altania.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.ResultCommonMessage;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * @description  设置
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title,tv_exitLogon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		
		findViewById(R.id.tv_back).setOnClickListener(this);//返回
		tv_title = (TextView)findViewById( R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.str_setUp));
		tv_exitLogon = (TextView)findViewById(R.id.tv_exitLogon);
		tv_exitLogon.setOnClickListener(this);//退出登录
		findViewById(R.id.layout_personalData).setOnClickListener(this);//个人资料
		findViewById(R.id.layout_aboutCarUU).setOnClickListener(this);//关于CarUU
		findViewById(R.id.layouot_receivingAddress).setOnClickListener(this);//收货地址
		findViewById(R.id.layout_passwordManager).setOnClickListener(this);//密码管理
		findViewById(R.id.layout_feedback).setOnClickListener(this);//意见反馈
		findViewById(R.id.layout_commonProblem).setOnClickListener(this);//常见问题
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back://返回：

			finish();
			break;
		case R.id.layout_commonProblem://常见问题
			Utils.gotoActivity(SetActivity.this,CommonProblemActivity.class);
			break;
		case R.id.layout_feedback://意见反馈
			Utils.gotoActivity(SetActivity.this,FeedbackActivity.class);
			break;
		case R.id.layout_passwordManager://密码管理
			Utils.gotoActivity(SetActivity.this,PasswordManagerActivity.class);
			break;
		case R.id.layouot_receivingAddress://收货地址
			Utils.gotoActivity(SetActivity.this,ReceivingAddressActivity.class);
			break;
		case R.id.layout_aboutCarUU://关于CarUU
			Utils.gotoActivity(SetActivity.this,AboutCarUUActivity .class);
			break;
		case R.id.layout_personalData://个人资料
			Utils.gotoActivity(SetActivity.this,PersonalDataActivity.class);
			break;
		case R.id.tv_exitLogon://退出登录
			loginOut();
			break;
			default:
				break;
		}
		
	}
	/**
	 * Sent with post rather than postWithToken, so the request carries only the timestamp, device
	 * mark and signature.
	 */
	private void loginOut(){
		ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_exitLogon_info));
		OKHttpUitls okHttpUitls = new OKHttpUitls();
		Map<String, String> map = new HashMap<String, String>();
		map.put("posttime", Utils.dateToStamp());
		map.put("mark", Utils.getUniquePsuedoID());
		map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
		okHttpUitls.post(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_LOGINOUT]);
		okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
			@Override
			public void error(String errorInfo) {
				ShowLoadDialog.stopDialog();
				
				if (!NetWorkUtil.isNetworkConnect(SetActivity.this)) {
					ToastUtils.showToast(SetActivity.this, getResources().getString(R.string.str_networkNotConnected));
				} else {
					// An empty message or one starting with Failed gets the generic server failure
					// text; any other message is shown as received.
					if(TextUtils.isEmpty(errorInfo)){
						ToastUtils.showToast(SetActivity.this, getResources().getString(R.string.str_failureToConnectServer));
					}else if(errorInfo.startsWith("Failed")){
						ToastUtils.showToast(SetActivity.this, getResources().getString(R.string.str_failureToConnectServer));
				}else{
				ToastUtils.showToast(SetActivity.this, errorInfo);
				}
		}
		// A failed request still goes to the login screen after its toast, through toLoginActivity
		// rather than the call that closes other screens.
		Utils.toLoginActivity(SetActivity.this);
		}

			@Override
			public void success(String result) {
				ShowLoadDialog.stopDialog();
				try {
					
					ResultCommonMessage commonMessage = FastJsonUtils.getSingleBean(result, ResultCommonMessage.class);
					switch (commonMessage.getCode()) {
					case ConstantUtils.RESULT_SUCCESS:

						// Blanking the stored token before goActivityAndCloseOther means later
						// requests read an empty token; the server error case below keeps the
						// token stored.
						sp.edit().putString("token", "").commit();
						Utils.goActivityAndCloseOther(SetActivity.this, LoginActivity.class);
						break;
					case ConstantUtils.RESULT_ERROR:
						ToastUtils.showToast(SetActivity.this, commonMessage.getMsg());
						Utils.goActivityAndCloseOther(SetActivity.this, LoginActivity.class);
						break;
					// A rejected token or invalid signature shows the message and goes through
					// toLoginActivity, as the store list does.
					case ConstantUtils.RESULT_TOKENILLEGAL:
					case ConstantUtils.RESULT_INVALIDSIGN:
						ToastUtils.showToast(SetActivity.this, commonMessage.getMsg());
						Utils.toLoginActivity(SetActivity.this);
						break;
					// An unknown code leaves the user on this screen with no message.
					default:
						break;
					}
				} catch (Exception e) {

					// A response that cannot be parsed also goes to the login screen and closes
					// other screens, with the token left stored.
					Utils.goActivityAndCloseOther(SetActivity.this, LoginActivity.class);
				}
			}
		});
	}
}
