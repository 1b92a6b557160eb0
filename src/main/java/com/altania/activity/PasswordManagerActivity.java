/*
 * Lists the password management entries and shows either the set-payment-password row or the
 * modify and forget rows, according to the stored isInitPayPassword flag. onCreate wires every row
 * to onClick, which opens the matching screen. An EventBus event of type 20 switches the rows to
 * the password-set layout while the activity stays open, and the registration from onCreate is
 * released in onDestroy.
 */
package com.altania.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.EventBusInfo;
import com.altania.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 密码管理
 * 
 */
public class PasswordManagerActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout layout_setPaymentPassword;//设置支付密码
	private LinearLayout layout_modifypaymentpassword;//修改支付密码
	private LinearLayout layout_forgetpaymentpassword;//忘记支付密码
	private TextView tv_title;//标题栏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_manager);
		EventBus.getDefault().register(this);
		findViewById(R.id.tv_back).setOnClickListener(this);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.str_passwordManager));
		// 修改登录密码
		findViewById(R.id.layout_updatePassword).setOnClickListener(this);
		// 设置支付密码
		layout_setPaymentPassword=(LinearLayout) findViewById(R.id.layout_setPaymentPassword);
		layout_setPaymentPassword.setOnClickListener(this);
		//修改支付密码
		layout_modifypaymentpassword=(LinearLayout) findViewById(R.id.layout_modifypaymentpassword);
		layout_modifypaymentpassword.setOnClickListener(this);
		//忘记支付密码
		layout_forgetpaymentpassword=(LinearLayout) findViewById(R.id.layout_forgetpaymentpassword);
		layout_forgetpaymentpassword.setOnClickListener(this);
		//判断初始化支付密码
		int isInitPayPassword=sp.getInt("isInitPayPassword", 0);
		switch(isInitPayPassword){
			case 0:// 尚未初始化支付密码
				// 设置支付密码
				layout_setPaymentPassword.setVisibility(View.VISIBLE);
				layout_modifypaymentpassword.setVisibility(View.GONE);
				layout_forgetpaymentpassword.setVisibility(View.GONE);
				break;
			case 1:// 已经初始化支付密码
				layout_setPaymentPassword.setVisibility(View.GONE);
				layout_modifypaymentpassword.setVisibility(View.VISIBLE);
				layout_forgetpaymentpassword.setVisibility(View.VISIBLE);
				break;
			default:
				layout_setPaymentPassword.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.layout_updatePassword://修改登录密码
			Utils.gotoActivity(this, UpdatePasswordActivity.class);
			break;
		case R.id.layout_setPaymentPassword://设置支付密码
			Utils.gotoSetPaymentPasswordActivity(this);
			break;
		case R.id.layout_modifypaymentpassword://修改支付密码
			Utils.gotoActivity(this, VerificationPaymentPasswordActivity.class);
			break;
		case R.id.layout_forgetpaymentpassword://忘记支付密码
			Utils.gotoActivity(this, ForgetPaymentPasswordActivity.class);
			break;
		}
		
	}
	@Subscribe
	public void onEventMainThread(EventBusInfo message) {
		switch (message.getType()) {
		// Applies the same visibility as a stored flag of 1 but does not write the flag itself.
		// Other event types are ignored.
		case 20:
			layout_setPaymentPassword.setVisibility(View.GONE);
			layout_modifypaymentpassword.setVisibility(View.VISIBLE);
			layout_forgetpaymentpassword.setVisibility(View.VISIBLE);
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate, so this activity gets no more events once
		// destroyed.
		EventBus.getDefault().unregister(this);
	}
}
