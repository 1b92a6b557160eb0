/*
 * Shows the user's orders in four status tabs, fetching each tab's list from the server and
 * switching between a list, an empty view and an error view. onCreate builds the views through
 * initInfo, which picks the first tab from the "type" intent extra by simulating a tab click.
 * onClick recolours the tab labels, shows one indicator, stores the tab's status code in type and
 * calls loadMineOrderInfo, whose callbacks decide which of the three views is visible. The shared
 * type field lets the reload button, the adapter's change callback and results from the detail
 * screens refresh whichever tab is current.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altania.adapter.OrderAdapter;
import com.altania.caruu.R;
import com.altania.entity.OrderDetail;
import com.altania.entity.OrderList;
import com.altania.entity.OrderResult;
import com.altania.inteface.ChangeListener;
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

/**
 * Relies on the sp preferences field inherited from BaseActivity for the stored token read by
 * loadMineOrderInfo and getToken.
 */
public class OrderManagementActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;

	/**
	 * The four tab containers; each click is routed to onClick, which selects that tab and
	 * requests its orders.
	 */
	private LinearLayout layout_pendingMayment;

	private LinearLayout layout_waitForService;

	private LinearLayout layout_waitReceiptGoods;

	private LinearLayout layout_completed;

	/**
	 * Tab labels are recoloured and indicators shown or hidden together, so exactly one tab looks
	 * selected after any tab click.
	 */
	private TextView tv_pendingMayment;
	private TextView tv_waitForService;
	private TextView tv_waitReceiptGoods;
	private TextView tv_completed;
	private View view_pendingMayment;
	private View  view_waitForService;
	private View  view_waitReceiptGoods;
	private View  view_completed;

	/**
	 * Shown when a request succeeds with no orders or the server answers with RESULT_ERROR.
	 */
	private RelativeLayout layout_noData;

	private ListView listview;
	private OrderAdapter orderAdapter;
	/**
	 * Status code of the selected tab (1, 3, 4 or 5), sent as the request's status; every path
	 * through initInfo clicks a tab, so it is set before onCreate returns.
	 */
	private int type = 0;

	/**
	 * Shown only from the request's error callback; tapping tv_reload_handle requests the current
	 * type again.
	 */
	private RelativeLayout layout_dataError;
	private TextView tv_reload_handle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordermanagement);

		initInfo();
	}

	private void initInfo() {

		// Defaults to 0 when the extra is absent, which falls into the out-of-range branch below.
		int intExtra = getIntent().getIntExtra("type", 0);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.str_myOrder));

		findViewById(R.id.tv_back).setOnClickListener(this);

		layout_pendingMayment = (LinearLayout)findViewById(R.id.layout_pendingMayment);
		layout_waitForService = (LinearLayout)findViewById(R.id.layout_waitForService);
		layout_waitReceiptGoods = (LinearLayout)findViewById(R.id.layout_waitReceiptGoods);
		layout_completed = (LinearLayout)findViewById(R.id.layout_completed);

		layout_pendingMayment.setOnClickListener(this);
		layout_waitReceiptGoods.setOnClickListener(this);
		layout_waitForService.setOnClickListener(this);
		layout_completed.setOnClickListener(this);

		layout_noData = (RelativeLayout)findViewById(R.id.layout_noData);
		layout_dataError = (RelativeLayout)findViewById(R.id.layout_dataError);
		tv_reload_handle = (TextView)findViewById(R.id.tv_reload_handle);
		tv_reload_handle.setOnClickListener(this);

		tv_pendingMayment = (TextView)findViewById(R.id.tv_pendingMayment);
		tv_waitForService = (TextView)findViewById(R.id.tv_waitForService);
		tv_waitReceiptGoods = (TextView)findViewById(R.id.tv_waitReceiptGoods);
		tv_completed = (TextView)findViewById(R.id.tv_completed);
		view_pendingMayment = (View)findViewById(R.id.view_pendingMayment);
		view_waitForService = (View)findViewById(R.id.view_waitForService);
		view_waitReceiptGoods = (View)findViewById(R.id.view_waitReceiptGoods);
		view_completed = (View)findViewById(R.id.view_completed);

		// Selects the pending-payment tab and starts its request so the screen opens with a tab
		// chosen when the switch below matches nothing. Otherwise only the switch's tab is asked
		// for, once.
		if (intExtra < 1 || intExtra > 4) {
			layout_pendingMayment.performClick();
		}


		listview = (ListView)findViewById(R.id.listview);
		orderAdapter = new OrderAdapter(OrderManagementActivity.this);
		// Reloads the current tab when the adapter reports a change, so the list reflects what was
		// done from a row.
		orderAdapter.setChangeListener(new ChangeListener() {
			@Override
			public void change() {
				loadMineOrderInfo(String.valueOf(type));
			}
		});

		listview.setAdapter(orderAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// orderType picks the detail screen: 1 opens GoodsOrderDetailActivity, 4 opens
				// OrderPayDetailActivity, and any other type opens nothing.
				OrderDetail item = (OrderDetail) parent.getItemAtPosition(position);
				int orderType = item.getOrderType();
				// The id is passed through Utils.checkInfosIsEmpty before being bundled for the
				// detail screen.
				String orderId = Utils.checkInfosIsEmpty(item.getOrderId());
				switch (orderType) {
					case 1:
						Bundle bundle = new Bundle();
						bundle.putString("orderId", orderId);
						bundle.putInt("payresult", 87);
						Utils.gotoActivityForResult(OrderManagementActivity.this, GoodsOrderDetailActivity.class, bundle);
						break;
					case 4:
						Bundle bundle1 = new Bundle();
						bundle1.putString("orderId", orderId);
						bundle1.putInt("payresult", 87);
						Utils.gotoActivityForResult(OrderManagementActivity.this, OrderPayDetailActivity.class, bundle1);
						break;
				}
			}
		});

		// Extras 1 and 2 both open the pending-payment tab (status "1"), 3 opens the
		// wait-for-service tab and 4 the wait-for-goods tab. The completed tab cannot be chosen
		// this way: an extra of 5 is out of range and takes the pending-payment branch above.
		switch (intExtra) {
			case 1:
				layout_pendingMayment.performClick();
				break;
			case 2:
				layout_pendingMayment.performClick();
				break;
			case 3:
				layout_waitForService.performClick();
				break;
			case 4:
				layout_waitReceiptGoods.performClick();
				break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.layout_pendingMayment:
				// Each tab case follows the same pattern: set type, colour its own label
				// color_main and the others mainlightblck, show only its own indicator, then
				// request its status. The codes used are 1, 3, 4 and 5; no tab requests status 2.
				type = 1;
				tv_pendingMayment.setTextColor(getResources().getColor(R.color.color_main));
				tv_waitForService.setTextColor(getResources().getColor(R.color.mainlightblck));
				tv_waitReceiptGoods.setTextColor(getResources().getColor(R.color.mainlightblck));
				tv_completed.setTextColor(getResources().getColor(R.color.mainlightblck));

				view_pendingMayment.setVisibility(View.VISIBLE);
				view_waitForService.setVisibility(View.INVISIBLE);
				view_waitReceiptGoods.setVisibility(View.INVISIBLE);
				view_completed.setVisibility(View.INVISIBLE);
				loadMineOrderInfo("1");
				break;
			case R.id.layout_waitForService:
				type = 3;
				tv_pendingMayment.setTextColor(getResources().getColor(R.color.mainlightblck));
				tv_waitForService.setTextColor(getResources().getColor(R.color.color_main));
				tv_waitReceiptGoods.setTextColor(getResources().getColor(R.color.mainlightblck));
				tv_completed.setTextColor(getResources().getColor(R.color.mainlightblck));

				view_pendingMayment.setVisibility(View.INVISIBLE);
				view_waitForService.setVisibility(View.VISIBLE);
				view_waitReceiptGoods.setVisibility(View.INVISIBLE);
				view_completed.setVisibility(View.INVISIBLE);
				loadMineOrderInfo("3");
				break;
			case R.id.layout_waitReceiptGoods:
				type = 4;
				tv_pendingMayment.setTextColor(getResources().getColor(R.color.mainlightblck));
				tv_waitForService.setTextColor(getResources().getColor(R.color.mainlightblck));
				tv_waitReceiptGoods.setTextColor(getResources().getColor(R.color.color_main));
				tv_completed.setTextColor(getResources().getColor(R.color.mainlightblck));

				view_pendingMayment.setVisibility(View.INVISIBLE);
				view_waitForService.setVisibility(View.INVISIBLE);
				view_waitReceiptGoods.setVisibility(View.VISIBLE);
				view_completed.setVisibility(View.INVISIBLE);
				loadMineOrderInfo("4");
				break;
			case R.id.layout_completed:
				type = 5;
				tv_pendingMayment.setTextColor(getResources().getColor(R.color.mainlightblck));
				tv_waitForService.setTextColor(getResources().getColor(R.color.mainlightblck));
				tv_waitReceiptGoods.setTextColor(getResources().getColor(R.color.mainlightblck));
				tv_completed.setTextColor(getResources().getColor(R.color.color_main));

				view_pendingMayment.setVisibility(View.INVISIBLE);
				view_waitForService.setVisibility(View.INVISIBLE);
				view_waitReceiptGoods.setVisibility(View.INVISIBLE);
				view_completed.setVisibility(View.VISIBLE);
				loadMineOrderInfo("5");
				break;

			// Re-requests whatever tab is current, then falls through to the default break.
			case R.id.tv_reload_handle:
				loadMineOrderInfo(String.valueOf(type));
			default:
				break;
		}

	}


	/**
	 * 加载我的订单信息
	 */
	private void loadMineOrderInfo(String status) {
		// One loading dialog per request; both the error and the success callback stop it before
		// touching the views.
		ShowLoadDialog.showDialog(this,this.getResources().getString(R.string.str_loadorder_info));
		// Empty when no token is stored; the request is still sent with the empty token.
		String token = sp.getString("token", "");
		OKHttpUitls okHttpUitls = new OKHttpUitls();
		Map<String, String> map = new HashMap<String, String>();
		// posttime, mark and sign all come from Utils; only status varies between tabs.
		map.put("posttime",Utils.dateToStamp());
		map.put("mark", Utils.getUniquePsuedoID());
		map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
		map.put("status", status);
		okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_MINEORDER],token);
		okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
			@Override
			public void error(String errorMsg) {
				ShowLoadDialog.stopDialog();
				// Picks the toast text: no connection gives the not-connected message, an empty
				// message or one starting with "Failed" gives the server-connection message, and
				// any other text is shown as received.
				if(!NetWorkUtil.isNetworkConnect(OrderManagementActivity.this))
					ToastUtils.showToast(OrderManagementActivity.this,getResources().getString(R.string.str_networkNotConnected));
				else {
					if(TextUtils.isEmpty(errorMsg))
						ToastUtils.showToast(OrderManagementActivity.this,getResources().getString(R.string.str_failureToConnectServer));
					else if(errorMsg.startsWith("Failed"))
						ToastUtils.showToast(OrderManagementActivity.this,getResources().getString(R.string.str_failureToConnectServer));
					else
						ToastUtils.showToast(OrderManagementActivity.this,errorMsg);
				}

				// The error view replaces both the list and the empty view, leaving the reload
				// button as the way back.
				layout_dataError.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				layout_noData.setVisibility(View.GONE);
			}

			@Override
			public void success(String data) {
				LogShowUtils.I(getLocalClassName()+data);
				ShowLoadDialog.stopDialog();
				// Hidden before parsing, so if parsing throws, the catch below leaves the list and
				// empty views as they were before this request.
				layout_dataError.setVisibility(View.GONE);
				try {
					OrderResult orderResult = FastJsonUtils.getSingleBean(data,OrderResult.class);
					int code = orderResult.getCode();
					switch (code) {
						case ConstantUtils.RESULT_SUCCESS:
							OrderList orderList = orderResult.getData();
							if(orderList != null)
							{
								List<OrderDetail> list = orderList.getOrderList();
								// Only a non-empty list replaces the adapter's data; an empty or
								// missing list just hides the ListView, and the adapter keeps its
								// previous rows.
								if(list != null && list.size() > 0)
								{
									listview.setVisibility(View.VISIBLE);
									layout_noData.setVisibility(View.GONE);
									orderAdapter.setList(list);
									orderAdapter.notifyDataSetChanged();
								}else
								{
									listview.setVisibility(View.GONE);
									layout_noData.setVisibility(View.VISIBLE);
								}
							}else
							{
								listview.setVisibility(View.GONE);
								layout_noData.setVisibility(View.VISIBLE);
							}
							break;
						case ConstantUtils.RESULT_ERROR:
							ToastUtils.showToast(OrderManagementActivity.this,orderResult.getMsg());
							listview.setVisibility(View.GONE);
							layout_noData.setVisibility(View.VISIBLE);
							break;
						// Token and signature failures send the user to the login screen without
						// changing the visible views; any code not listed here changes nothing.
						case ConstantUtils.RESULT_TOKENILLEGAL:
						case ConstantUtils.RESULT_INVALIDSIGN:
							ToastUtils.showToast(OrderManagementActivity.this,orderResult.getMsg());
							Utils.toLoginActivity(OrderManagementActivity.this);
							break;
					}
				} catch (Exception e) {
				}

			}
		});

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// From here on getIntent() returns the result intent, which may be null; initInfo reads
		// the "type" extra only during onCreate, so the selected tab is unaffected.
		this.setIntent(data);
		super.onActivityResult(requestCode, resultCode, data);

		// A result carrying both ConstantUtils.RESULT_REQUSECODE and RESULT_RESULTCODE reloads the
		// current tab, so changes made on a detail screen show in the list.
		if (requestCode == ConstantUtils.RESULT_REQUSECODE && resultCode == ConstantUtils.RESULT_RESULTCODE){
			loadMineOrderInfo(String.valueOf(type));
		}
	}

	/**
	 * Reads the same "token" key that loadMineOrderInfo sends, returning an empty string when none
	 * is stored.
	 */
	public String getToken() {
		return sp.getString("token", "");
	}
}
