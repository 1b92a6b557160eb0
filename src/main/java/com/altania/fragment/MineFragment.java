/*
 * Shows the signed-in user's profile summary and links to the user's orders, wallet, cart,
 * settings and other screens. Every displayed value comes from getters on the host MainActivity,
 * read in initInfo. initInfo runs in onActivityCreated, again whenever the fragment is shown after
 * being hidden, and on each EventBus event of type 17. When the header scroll view reports a
 * change, the fragment posts a type 16 event instead of updating itself. A single onClick switch
 * routes each tappable view either to an activity or to order management with a tab number.
 */
package com.altania.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.altania.activity.CertificationActivity;
import com.altania.activity.ChoosePaymentMethodActivity;
import com.altania.activity.MainActivity;
import com.altania.activity.MyExtensionCodeActivity;
import com.altania.activity.PersonalDataActivity;
import com.altania.activity.PersonnelInformationActivity;
import com.altania.activity.SetActivity;
import com.altania.activity.ShoppingCartActivity;
import com.altania.activity.WalletActivity;
import com.altania.caruu.R;
import com.altania.entity.EventBusInfo;
import com.altania.inteface.ChangeListener;
import com.altania.inteface.RefreshListener;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.LogShowUtils;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;
import com.altania.view.HeadZoomScrollView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的界面
 */
public class MineFragment extends Fragment implements View.OnClickListener {
	/** 个人资料 */
	private ImageView iv_head;
	/** 用户类型 */
	private ImageView iv_vipType;
	/** 开通会员 */
	private TextView tv_openMember;
	/** 动态数 */
	private TextView tv_dynamicCount;
	/** 实名认证 */
	private TextView tv_realNameAuthentication;
	/** 用户姓名 */
	private TextView tv_userName;
	/** 用户等级 */
	private TextView tv_memberName;
	/** 过期时间 */
	private TextView tv_expireDate;
	/** 推广码 */
	private TextView tv_promoteCode;
	/** 滑动控件 */
	private HeadZoomScrollView headZoomScrollView;
	/**
	 * Redrawn on the next animation frame once the scroll view's stretch animation reports it has
	 * ended.
	 */
	private LinearLayout layout_root;
	/** 管理者 */
	private ImageLoader imageLoader;

	/** 是否实名认证 */
	private boolean isRealNameAuth = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent the layout root's own layout_* attributes are ignored, and nothing is
		// attached here; the caller adds the returned view.
		View mineView = inflater.inflate(R.layout.layout_mine, null);
		// Unregistered in onDestroy, so a view made again finds it registered. While registered,
		// type 17 events run initInfo.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		headZoomScrollView = (HeadZoomScrollView) mineView.findViewById(R.id.headZoomScrollView);
		layout_root = (LinearLayout) mineView.findViewById(R.id.layout_root);

		iv_head = (ImageView) mineView.findViewById(R.id.iv_head);
		iv_head.setOnClickListener(this);
		iv_vipType = (ImageView) mineView.findViewById(R.id.iv_vipType);
		tv_openMember = (TextView) mineView.findViewById(R.id.tv_openMember);
		tv_openMember.setOnClickListener(this);
		tv_dynamicCount = (TextView) mineView.findViewById(R.id.tv_dynamicCount);
		tv_realNameAuthentication = (TextView) mineView.findViewById(R.id.tv_realNameAuthentication);
		tv_userName = (TextView) mineView.findViewById(R.id.tv_userName);
		tv_memberName = (TextView) mineView.findViewById(R.id.tv_memberName);
		tv_expireDate = (TextView) mineView.findViewById(R.id.tv_expireDate);
		tv_promoteCode = (TextView) mineView.findViewById(R.id.tv_promoteCode);

		// 设置
		mineView.findViewById(R.id.layout_setting).setOnClickListener(this);
		// 钱包
		mineView.findViewById(R.id.layout_wallet).setOnClickListener(this);
		// 全部订单
		mineView.findViewById(R.id.layout_allOrders).setOnClickListener(this);
		// 待付款
		mineView.findViewById(R.id.layout_pendingMayment).setOnClickListener(this);
		// 待服务
		mineView.findViewById(R.id.layout_waitForService).setOnClickListener(this);
		// 待收货
		mineView.findViewById(R.id.layout_waitReceiptGoods).setOnClickListener(this);
		// 认证
		mineView.findViewById(R.id.layout_certification).setOnClickListener(this);
		// 我的购物车
		mineView.findViewById(R.id.layout_myShoppingCart).setOnClickListener(this);
		// 我的动态
		mineView.findViewById(R.id.layout_myDynamics).setOnClickListener(this);
		// 推广码
		mineView.findViewById(R.id.layout_promoteCode).setOnClickListener(this);

		// The shared loader instance that initInfo passes to Utils.showHeadPortrait for the
		// avatar.
		imageLoader = ImageLoader.getInstance();

		// 设置滑动改变监听事件
		headZoomScrollView.setChangeListener(new ChangeListener() {

			@Override
			public void change() {
				// A scroll change does not update this fragment directly; it broadcasts a type 16
				// event for other subscribers.
				noticeUpdateUserInfo();
			}
		});

		// 设置滑动拉伸监听事件
		headZoomScrollView.setRefreshListener(new RefreshListener() {

			@Override
			public void refresh() {
				LogShowUtils.I("动画结束");
				// This schedules the root to redraw on the next display frame rather than
				// redrawing at once.
				layout_root.postInvalidateOnAnimation();
			}
		});

		return mineView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initInfo casts getActivity() to MainActivity and touches the views, so it can run only
		// once both the activity and the inflated views exist.
		initInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 个人资料  
		case R.id.iv_head:
			Utils.gotoActivity(getActivity(), PersonalDataActivity.class);
			break;
		// 全部订单  
		case R.id.layout_allOrders:
			// The number selects the order tab: 1 all orders, 2 pending payment, 3 waiting for
			// service, 4 waiting for receipt.
			Utils.goToOrderManagementActivity(getActivity(), 1);
			break;
		// 认证
		case R.id.layout_certification:
			// The flag is set only by initInfo when the status is 1 and is never cleared here.
			// Once the user is verified, tapping shows a toast instead of reopening certification.
			if (isRealNameAuth) {
				ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.str_authenticatedRealName));
			} else {
				Utils.gotoActivity(getActivity(), CertificationActivity.class);
			}
			break;
		// 我的动态  
		case R.id.layout_myDynamics:
			// This cast requires MainActivity as host; the user's own id is passed as the "userId"
			// extra so the profile screen shows their posts.
			String id = ((MainActivity)(getActivity())).getAppUserId();
            Utils.gotoActivityWithExtra(getActivity(),PersonnelInformationActivity.class,"userId",id);
			break;
		// 购物车
		case R.id.layout_myShoppingCart:
			Utils.gotoActivity(getActivity(), ShoppingCartActivity.class);
			break;
		// 待付款 
		case R.id.layout_pendingMayment:
			Utils.goToOrderManagementActivity(getActivity(), 2);
			break;
		// 推广码  
		case R.id.layout_promoteCode:
			Utils.gotoActivity(getActivity(), MyExtensionCodeActivity.class);
			break;
		// 设置
		case R.id.layout_setting:
			Utils.gotoActivity(getActivity(), SetActivity.class);
			break;
		// 待服务 
		case R.id.layout_waitForService:
			Utils.goToOrderManagementActivity(getActivity(), 3);
			break;
		// 待收货 
		case R.id.layout_waitReceiptGoods:
			Utils.goToOrderManagementActivity(getActivity(), 4);
			break;
		case R.id.layout_wallet:
			Utils.gotoActivity(getActivity(), WalletActivity.class);
			break;
		// 开通会员
		case R.id.tv_openMember:
			Utils.gotoActivity(getActivity(), ChoosePaymentMethodActivity.class);
			break;
		}
	}

	/**
	 * 初始化个人信息 
	 */
	private void initInfo() {
		MainActivity mainActivity = (MainActivity) getActivity();
		// 设置头像
		String headPicture = mainActivity.getHeadPicture();
		// A null or empty path falls back to the default image set as the background instead of
		// loading a URL.
		if (!TextUtils.isEmpty(headPicture))
		    Utils.showHeadPortrait(imageLoader,iv_head,OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + headPicture);
		else
			iv_head.setBackgroundResource(R.mipmap.img_default);
		// 设置动态数
		String dynamicCount = mainActivity.getDynamicCount();
		// The count string is substituted into the str_dynamicCount format resource.
		tv_dynamicCount.setText(String.format(getActivity().getString(R.string.str_dynamicCount), dynamicCount));

		// 设置用户认证标志
		int isRealName = mainActivity.getIsRealName();
		switch (isRealName) {
		// 未认证 
		case 0:
			Drawable drawable = getActivity().getResources().getDrawable(R.mipmap.ic_more_my);
			// setCompoundDrawables draws only a drawable that has bounds, so bounds are set from
			// its minimum size first. Status 0 shows this arrow, status 1 removes it, and any
			// other value leaves the view as it was.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_realNameAuthentication.setCompoundDrawables(null, null, drawable, null);
			break;
		// 已认证
		case 1:
			isRealNameAuth = true;
			tv_realNameAuthentication.setText(getActivity().getResources().getString(R.string.str_isRealName));
			tv_realNameAuthentication.setCompoundDrawables(null, null, null, null);
			break;
		}
		// 设置显示名称
		String nickName = mainActivity.getNickName();
		// With no nickname the phone number is shown instead.
		if (!TextUtils.isEmpty(nickName)) {
			tv_userName.setText(nickName);
		} else {
			String phone = mainActivity.getPhone();
			tv_userName.setText(phone);
		}

		// 用户等级
		int memberLevel = mainActivity.getMemberLevel();
		// Levels 1 to 3 each set a name, badge and button label (open, upgrade, renew) and make
		// the button visible. Any other level leaves these views unchanged from the layout or the
		// previous call.
		switch (memberLevel) {
		// 普通会员
		case 1:
			tv_memberName.setText(getActivity().getResources().getString(R.string.str_ordinaryMember));
			tv_openMember.setVisibility(View.VISIBLE);
			tv_openMember.setText(getActivity().getResources().getString(R.string.str_openMember));
			iv_vipType.setBackgroundResource(R.mipmap.ic_ordinary_vip);
			break;
		// 金牌会员  	
		case 2:
			tv_memberName.setText(getActivity().getResources().getString(R.string.str_goldMembers));
			tv_openMember.setVisibility(View.VISIBLE);
			tv_openMember.setText(getActivity().getResources().getString(R.string.str_membershipUpgrade));
			iv_vipType.setBackgroundResource(R.mipmap.ic_gold_vip);
			break;
		// 钻石会员	
		case 3:
			tv_memberName.setText(getActivity().getResources().getString(R.string.str_diamondMembers));
			tv_openMember.setVisibility(View.VISIBLE);
			tv_openMember.setText(getActivity().getResources().getString(R.string.str_membershipRenewal));
			iv_vipType.setBackgroundResource(R.mipmap.ic_diamond_vip);
			break;
		}
		// 过期时间
		String expireDate = mainActivity.getExpireDate();
		// The date is written only when present, followed by the expiry suffix string; otherwise
		// the previous text stays.
		if (!TextUtils.isEmpty(expireDate))
			tv_expireDate.setText(expireDate + getActivity().getResources().getString(R.string.str_expiryTime));
		// 推广码
		String promoteCode = mainActivity.getPromoteCode();
		tv_promoteCode.setText(promoteCode);
	}

	@Subscribe
	public void onEventMainThread(EventBusInfo eventBusInfo) {
		// Only type 17 reloads the profile; this fragment itself posts type 16, which this check
		// ignores.
		if (eventBusInfo.getType().intValue() == 17) {
			// 初始化个人信息
			initInfo();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// onHiddenChanged fires on show and hide, not on the first add; onActivityCreated makes
		// the first fill.
		if (!hidden)
			initInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreateView; the subscription lasts for the
		// fragment's whole life, not just its view's.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 通知界面更新用户信息
	 */
	private void noticeUpdateUserInfo() {
		// Other subscribers handle type 16, and this fragment does not reload for it.
		EventBusInfo info = new EventBusInfo(16);
		EventBus.getDefault().post(info);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page timing under the same name ImageDetailFragment uses, ended in onPause.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
}
