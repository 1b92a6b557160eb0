/*
 * Lists orders in a list view and lets each row act on its order through the server. getView fills
 * the row and picks the status label and action button text from orderStatus, and for status 3
 * also from orderType. The action button's click handler switches on the same values to open
 * payment, show the seller contact dialog, confirm completion or receipt, or delete. deleteOrder
 * and completeOrderRecord post a signed request with the token of the hosting
 * OrderManagementActivity and, on a success code, call the ChangeListener so the owner can reload.
 * Refund requests open ApplyForRefundActivity with the whole order.
 */
package com.altania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altania.activity.ApplyForRefundActivity;
import com.altania.activity.OrderManagementActivity;
import com.altania.activity.OrderPaymentActivity;
import com.altania.caruu.R;
import com.altania.entity.OrderDetail;
import com.altania.entity.ResultCommonMessage;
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
 * 订单
 */
public class OrderAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Activity activity;
	private List<OrderDetail> list;
	// 图片缓存类
	private ImageLoader imageLoader;
	/**
	 * Called after a delete or completion succeeds on the server; it must be set before the user
	 * can trigger either action, as both success handlers call change() on it.
	 */
	private ChangeListener changeListener;

	public void setChangeListener(ChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * The activity supplies resources, screen size and the context for starting activities;
	 * deleteOrder and completeOrderRecord also cast it to OrderManagementActivity to read the
	 * token, so those actions need that host.
	 */
	public OrderAdapter(Activity activity) {
		this.activity = activity;
		this.mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Replaces the backing list reference; until it is called getCount reports zero rows.
	 */
	public void setList(List<OrderDetail> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		} else {
			return list.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeViewHolder holder = null;
		// Only a row carrying a holder tag is reused; the click listeners below are reattached on
		// every bind regardless.
		if ((convertView == null) || (convertView.getTag() == null)) {
			convertView = mInflater.inflate(R.layout.layout_order_item, null);

			holder = new HomeViewHolder();
			holder.iv_merchantLogo = (ImageView) convertView
					.findViewById(R.id.iv_merchantLogo);
			holder.tv_orderAmount = (TextView) convertView
					.findViewById(R.id.tv_orderAmount);
			holder.tv_orderTime = (TextView) convertView
					.findViewById(R.id.tv_orderTime);
			holder.tv_merchantName = (TextView) convertView
					.findViewById(R.id.tv_merchantName);
			holder.tv_orderStatus = (TextView) convertView
					.findViewById(R.id.tv_orderStatus);
			holder.tv_orderTime = (TextView) convertView
					.findViewById(R.id.tv_orderTime);
			holder.tv_operation = (TextView) convertView
					.findViewById(R.id.tv_operation);
			holder.tv_orderType = (TextView) convertView
					.findViewById(R.id.tv_orderType);
			holder.tv_logisticsInfo = (TextView) convertView
					.findViewById(R.id.tv_logisticsInfo);
			holder.tv_applyForRefund = (TextView) convertView
					.findViewById(R.id.tv_applyForRefund);

			// The logo becomes a square whose side is one quarter of element 0 of
			// Utils.getScreenSize, so 1080 gives 270 by 270. It is set once per inflated row and
			// recycled rows keep it.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.width = Utils.getScreenSize(activity)[0] / 4;
			params.height = Utils.getScreenSize(activity)[0] / 4;
			holder.iv_merchantLogo.setLayoutParams(params);

			convertView.setTag(holder);
		} else {
			holder = (HomeViewHolder) convertView.getTag();
		}

		final OrderDetail orderDetail = list.get(position);

		holder.tv_merchantName.setText(Utils.checkInfosIsEmpty(orderDetail
				.getMerchantName()));

		String merchantLogo = orderDetail.getMerchantLogo();
		// A missing logo clears any image left from a recycled row and shows the color_showstub
		// colour as background instead.
		if (!TextUtils.isEmpty(merchantLogo)) {
			Utils.showImageLoader(imageLoader, holder.iv_merchantLogo,
					OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + merchantLogo);
		} else {
			holder.iv_merchantLogo.setImageDrawable(null);
			holder.iv_merchantLogo.setBackgroundColor(activity.getResources()
					.getColor(R.color.color_showstub));
		}

		// The amount is appended directly after the str_totalPrice label, while the time is
		// substituted into the str_orderTime format string.
		holder.tv_orderAmount.setText(activity.getResources().getString(R.string.str_totalPrice)+Utils.checkInfosIsEmpty(orderDetail.getOrderAmount()));

		holder.tv_orderTime.setText(String.format(activity.getResources()
				.getString(R.string.str_orderTime),
				Utils.checkInfosIsEmpty(orderDetail.getCreatedDate())));

		// Both values are final because the click listener created below switches on them after
		// getView returns.
		final int orderStatus = orderDetail.getOrderStatus();

		final int orderType = orderDetail.getOrderType();
		// Types other than 1 and 4 leave tv_orderType unchanged.
		switch (orderType) {
		case 1:
			holder.tv_orderType.setText(activity.getResources().getString(
					R.string.str_orderType_goods));
			break;
		case 4:
			holder.tv_orderType.setText(activity.getResources().getString(
					R.string.str_orderType_service));
			break;
		}

		// Status 1 uses str_pendingMayment with the pay action, and status 3 depends on the order
		// type: type 1 uses str_pendingDelivery with contact seller, type 4 uses
		// str_waitForService with confirm completion. Status 4 uses str_waitReceiptGoods with
		// confirm receipt, and status 5 uses str_completed with delete. Each branch that sets text
		// also hides the logistics label; other combinations leave the row's texts unchanged.
		switch (orderStatus) {
		case 1:
			holder.tv_logisticsInfo.setVisibility(View.GONE);
			holder.tv_orderStatus.setText(activity.getResources().getString(
					R.string.str_pendingMayment));
			holder.tv_operation.setText(activity.getResources().getString(
					R.string.str_immediatePayment_info));
			break;
		case 3:
			switch (orderType) {
			case 1:
				holder.tv_logisticsInfo.setVisibility(View.GONE);
				holder.tv_orderStatus.setText(activity.getResources()
						.getString(R.string.str_pendingDelivery));
				holder.tv_operation.setText(activity.getResources().getString(
						R.string.str_contactTheSeller));
				break;
			case 4:
				holder.tv_logisticsInfo.setVisibility(View.GONE);
				holder.tv_orderStatus.setText(activity.getResources()
						.getString(R.string.str_waitForService));
				holder.tv_operation.setText(activity.getResources().getString(
						R.string.str_confirmCompletion));
				break;
			}

			break;
		case 4:
			holder.tv_logisticsInfo.setVisibility(View.GONE);
			holder.tv_orderStatus.setText(activity.getResources().getString(
					R.string.str_waitReceiptGoods));
			holder.tv_operation.setText(activity.getResources().getString(
					R.string.str_confirmationOfReceipt));
			break;
		case 5:
			holder.tv_logisticsInfo.setVisibility(View.GONE);
			holder.tv_orderStatus.setText(activity.getResources().getString(
					R.string.str_completed));
			holder.tv_operation.setText(activity.getResources().getString(
					R.string.str_deleteOrder));
			break;
		}

		// A new listener is attached on each bind so it captures this row's order; its switch must
		// stay in step with the label switch above so the button does what its text says.
		holder.tv_operation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (orderStatus) {
				case 1:
					Bundle bundle = new Bundle();
					bundle.putString("orderId", orderDetail.getOrderId());
					// Passes only the order id, under the key orderId.
					Utils.gotoActivityForResult(activity,
							OrderPaymentActivity.class, bundle);
					break;
				case 3:
					switch (orderType) {
					case 1:
						String merchantPhone = orderDetail.getMerchantPhone();
						Utils.showCustomerServiceDialog(activity, merchantPhone);
						break;
					case 4:
						// Status 3 service orders and status 4 orders both go through
						// completeOrderRecord, whose second argument picks the confirmation text.
						completeOrderRecord(orderDetail.getOrderId(), 3);
						break;
					}

					break;
				case 4:
					completeOrderRecord(orderDetail.getOrderId(), 4);
					break;
				case 5:
					deleteOrder(orderDetail.getOrderId());
					break;
				}
			}
		});

		holder.tv_logisticsInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		holder.tv_applyForRefund.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The whole OrderDetail goes in as a Serializable under the key info, so
				// OrderDetail must stay serializable.
				bundle.putSerializable("info", orderDetail);
				Utils.gotoActivityForResult(activity,
						ApplyForRefundActivity.class, bundle);
			}
		});

		return convertView;
	}

	private class HomeViewHolder {
		private ImageView iv_merchantLogo;
		private TextView tv_orderAmount;
		private TextView tv_orderTime;
		private TextView tv_merchantName;
		private TextView tv_orderStatus;
		private TextView tv_orderType;
		private TextView tv_logisticsInfo;
		private TextView tv_applyForRefund;
		private TextView tv_operation;
	}

	/**
	 * 删除记录
	 * 
	 * @param orderId
	 */
	private void deleteOrder(final String orderId) {
		// Shows a loading dialog, then posts the order id with the posttime, mark and sign fields
		// and the host's token to the ACTION_DELETEORDER endpoint; the dialog is closed in both
		// the success and error callbacks.
		ShowLoadDialog.showDialog(activity, activity.getResources()
				.getString(R.string.str_deleteOrder_loading));
		final String token = ((OrderManagementActivity) activity).getToken();
		OKHttpUitls okHttpUitls = new OKHttpUitls();
		Map<String, String> map = new HashMap<>();
		map.put("posttime", Utils.dateToStamp());
		map.put("mark", Utils.getUniquePsuedoID());
		map.put("sign", Utils.getCertificateSHA1Fingerprint(activity));
		map.put("orderId", orderId);
		okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_DELETEORDER], token);
		okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {

			@Override
			public void success(String response) {
				LogShowUtils.I(response);
				ShowLoadDialog.stopDialog();
				try {
					ResultCommonMessage res = FastJsonUtils.getSingleBean(
							response, ResultCommonMessage.class);
					// A success code triggers the change listener so the owner reloads, and an
					// error code shows the server message. An illegal token or invalid sign shows
					// the message and sends the user to login. Other codes, and any exception
					// while parsing or handling, give no feedback.
					int code = res.getCode();
					switch (code) {
					case ConstantUtils.RESULT_SUCCESS:
						changeListener.change();
						break;
					case ConstantUtils.RESULT_ERROR:
						ToastUtils.showToast(activity, res.getMsg());
						break;
					case ConstantUtils.RESULT_TOKENILLEGAL:
					case ConstantUtils.RESULT_INVALIDSIGN:
						ToastUtils.showToast(activity, res.getMsg());
						Utils.toLoginActivity(activity);
						break;
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void error(String error) {
				ShowLoadDialog.stopDialog();

				// With no network the user sees str_networkNotConnected. With a network, an empty
				// error or one starting with Failed shows the generic str_failureToConnectServer,
				// and any other text is shown as it is.
				if (!NetWorkUtil.isNetworkConnect(activity)) {
					ToastUtils.showToast(activity, activity.getResources()
							.getString(R.string.str_networkNotConnected));
				} else {
					if (TextUtils.isEmpty(error)) {
						ToastUtils.showToast(
								activity,
								activity.getResources().getString(
										R.string.str_failureToConnectServer));
					} else {
						if (error.startsWith("Failed")) {
							ToastUtils.showToast(
									activity,
									activity.getResources()
											.getString(
													R.string.str_failureToConnectServer));
						} else {
							ToastUtils.showToast(activity, error);
						}
					}
				}
			}
		});
	}

	private void completeOrderRecord(final String orderId, int status) {
		// status selects the dialog text: 3 uses str_confirmTheOrderCompleted_content and 4 uses
		// str_receivedGoods_content; any other value leaves the message empty.
		String content = "";
		switch (status) {
		case 3:
			content = activity.getResources().getString(
					R.string.str_confirmTheOrderCompleted_content);
			break;
		case 4:
			content = activity.getResources().getString(
					R.string.str_receivedGoods_content);
			break;
		}
		// Nothing is sent until the user confirms; cancel only dismisses the dialog.
		new AlertDialog.Builder(activity)
				.setTitle(
						activity.getResources().getString(
								R.string.str_orderPrompt))
				.setMessage(content)
				.setNegativeButton(
						activity.getResources().getString(R.string.sys_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(
						activity.getResources().getString(R.string.str_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The request is the same signed post as in deleteOrder, with the
								// order id, sent to ACTION_COMPLETEORDERRECORD; status itself is
								// not sent, so both cases use the same endpoint.
								ShowLoadDialog.showDialog(
										activity,
										activity.getResources()
												.getString(
														R.string.str_processingOrders_info));
								final String token = ((OrderManagementActivity) activity)
										.getToken();
								OKHttpUitls okHttpUitls = new OKHttpUitls();
								Map<String, String> map = new HashMap<>();
								map.put("posttime", Utils.dateToStamp());
								map.put("mark", Utils.getUniquePsuedoID());
								map.put("sign",
										Utils.getCertificateSHA1Fingerprint(activity));
								map.put("orderId", orderId);
								okHttpUitls.postWithToken(map,
										NetMarket.NETAPI_URLS[NetMarket.ACTION_COMPLETEORDERRECORD], token);
								okHttpUitls
										.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {

											@Override
											public void success(String response) {
												LogShowUtils.I(response);
												ShowLoadDialog.stopDialog();
												try {
													ResultCommonMessage res = FastJsonUtils
															.getSingleBean(
																	response,
																	ResultCommonMessage.class);
													int code = res.getCode();
													// Unlike deleteOrder, an illegal token or invalid
													// sign here only shows the server message and does
													// not go to the login screen.
													switch (code) {
													case ConstantUtils.RESULT_SUCCESS:
														changeListener.change();
														break;
													case ConstantUtils.RESULT_ERROR:
														ToastUtils.showToast(
																activity,
																res.getMsg());
														break;
													case ConstantUtils.RESULT_TOKENILLEGAL:
														ToastUtils.showToast(
																activity,
																res.getMsg());
														break;
													case ConstantUtils.RESULT_INVALIDSIGN:
														ToastUtils.showToast(
																activity,
																res.getMsg());
														break;
													}
												} catch (Exception e) {
												}

											}

											@Override
											public void error(String error) {
												ShowLoadDialog.stopDialog();

												// Error text is chosen the same way as in
												// deleteOrder.
												if (!NetWorkUtil
														.isNetworkConnect(activity)) {
													ToastUtils
															.showToast(
																	activity,
																	activity.getResources()
																			.getString(
																					R.string.str_networkNotConnected));
												} else {
													if (TextUtils
															.isEmpty(error)) {
														ToastUtils
																.showToast(
																		activity,
																		activity.getResources()
																				.getString(
																						R.string.str_failureToConnectServer));
													} else {
														if (error
																.startsWith("Failed")) {
															ToastUtils
																	.showToast(
																			activity,
																			activity.getResources()
																					.getString(
																							R.string.str_failureToConnectServer));
														} else {
															ToastUtils
																	.showToast(
																			activity,
																			error);
														}
													}
												}
											}
										});
							}
						}).create().show();
	}
}
