/*
 * Shows a paged list of activity entries of one type, fetched from the activity-query endpoint and
 * fed into UActivityInfoAdapter. The type comes from the arguments set by newInstance.
 * onCreateView builds the views and requests page 1, and scrolling to the bottom of the
 * NestedScrollView requests the next page. pageNum, pageCount_position and isCanLoadMore are
 * shared by the scroll listener, the response callbacks and the reload paths. A success response
 * updates pageCount_position, and that value is sent back with the next request. Page 1 clears the
 * adapter and shows a blocking dialog, while later pages append to the list.
 */
package com.altania.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.altania.adapter.UActivityInfoAdapter;
import com.altania.caruu.R;
import com.altania.entity.ActivityInfoList;
import com.altania.entity.ActivityMessage;
import com.altania.entity.EventBusInfo;
import com.altania.entity.ProductDisplay;
import com.altania.entity.UActivityInfo;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;
import com.altania.view.ImbeddedListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UActivityFragment extends Fragment implements View.OnClickListener {
	private NestedScrollView nestedScrollView;
	private ImbeddedListView commentLv;
	private UActivityInfoAdapter activityInfoAdapter;
	private LinearLayout layout_noData, layout_dataError;
	private TextView tv_reload_handle;

	/**
	 * Raised by one on each scroll-triggered load, and reset to 1 by setRefresh and refreshInfo.
	 */
	private int pageNum = 1;// 当前页数
	/**
	 * Page count reported by the last successful response; while it stays at 1 the request omits
	 * pageCount.
	 */
	private int pageCount_position = 1;
	/**
	 * Gates scroll-triggered loads: cleared by any error, an empty first page or reaching the last
	 * page.
	 */
	private boolean isCanLoadMore = true;

	private String str_type = "";

	/**
	 * Use this factory, because onCreate reads the type from getArguments(), which would be null
	 * for a fragment built with the bare constructor.
	 */
	public static UActivityFragment newInstance(String type) {
		Bundle args = new Bundle();
		args.putString("uactivity", type);

		UActivityFragment fragment = new UActivityFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Reloads page 1 but leaves isCanLoadMore as it is, whereas refreshInfo also sets it true.
	 */
	public void setRefresh() {
		pageNum = 1;
		pageCount_position = 1;
		queryActivityList(str_type, pageNum, pageCount_position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		str_type = getArguments().getString("uactivity");
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		View subView = layoutInflater.inflate(R.layout.fragment_uactivity, null);
		nestedScrollView = (NestedScrollView) subView.findViewById(R.id.scrollView);

		commentLv = (ImbeddedListView) subView.findViewById(R.id.commentLv);
		commentLv.setFocusable(false);
		activityInfoAdapter = new UActivityInfoAdapter(getActivity());
		commentLv.setAdapter(activityInfoAdapter);
		nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

			@Override
			public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// 滑动到底部时加载下一页
				if (scrollY == scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight()) {
					// Repeated scroll events at the bottom send no second request while the footer
					// is still loading.
					if (!commentLv.isLoading()) {
						if (isCanLoadMore) {
							commentLv.startLoading();
							pageNum += 1;
							queryActivityList(str_type, pageNum, pageCount_position);
						}
					}
				}
			}
		});

		layout_noData = (LinearLayout) subView.findViewById(R.id.layout_noData);
		layout_dataError = (LinearLayout) subView.findViewById(R.id.layout_dataError);
		tv_reload_handle = (TextView) subView.findViewById(R.id.tv_reload_handle);
		tv_reload_handle.setOnClickListener(this);

		queryActivityList(str_type, pageNum, pageCount_position);

		return subView;
	}

	/**
	 * page is the page to fetch, and pageCount is the last known page count. Page 1 shows the
	 * blocking dialog.
	 */
	private void queryActivityList(final String type, final int page, final int pageCount) {
		// Only page 1 shows the dialog, so both callbacks stop it only for page 1.
		if (page == 1) {
			ShowLoadDialog.showDialog(getActivity(), getActivity().getResources().getString(R.string.str_requestData_hint));
		}

		String token = Utils.getSharedPreferences(getActivity()).getString("token", "");
		final OKHttpUitls okHttpUtils = new OKHttpUitls();
		Map<String, String> params = new HashMap<>();
		params.put("posttime", Utils.dateToStamp());
		params.put("mark", Utils.getUniquePsuedoID());
		params.put("sign", Utils.getCertificateSHA1Fingerprint(getActivity()));
		params.put("type", type);
		// Example: the first load sends neither value; page 3 with 5 pages known sends pageNum=3
		// and pageCount=5.
		if (page > 1) {
			params.put("pageNum", String.valueOf(page));
		}
		if (pageCount > 1) {
			params.put("pageCount", String.valueOf(pageCount));
		}
		okHttpUtils.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_ACTIVITYQUERY], token);
		okHttpUtils.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
			@Override
			public void error(String errormsg) {
				if (page == 1) {
					ShowLoadDialog.stopDialog();
				}
				// Returns once the fragment is detached, because getResources() would then throw.
				if (getActivity() == null) {
					return;
				}

				if (!NetWorkUtil.isNetworkConnect(getActivity())) {
					ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_networkNotConnected));
				} else {
					if (TextUtils.isEmpty(errormsg)) {
						ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_failureToConnectServer));
					} else {
						// Messages starting with "Failed" get the generic server-failure text, and
						// others are shown as they are.
						if (errormsg.startsWith("Failed")) {
							ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_failureToConnectServer));
						} else {
							ToastUtils.showToast(getActivity(), errormsg);
						}
					}
				}

				// An error on any page hides the list behind the error layout, whose reload button
				// calls refreshInfo.
				isCanLoadMore = false;
				layout_dataError.setVisibility(View.VISIBLE);
				commentLv.setVisibility(View.GONE);
				layout_noData.setVisibility(View.GONE);
			}

			@Override
			public void success(String json) {
				// Clearing before parsing makes a reload replace the list rather than append to
				// it.
				if (page == 1) {
					ShowLoadDialog.stopDialog();
					activityInfoAdapter.clearList();
				}
				layout_dataError.setVisibility(View.GONE);
				try {
					UActivityInfo activityInfo = FastJsonUtils.getSingleBean(json, UActivityInfo.class);
					// Codes that match no case change nothing, so the views keep their current
					// state.
					switch (activityInfo.getCode()) {
					case ConstantUtils.RESULT_SUCCESS:
						ActivityInfoList infoList = activityInfo.getData();
						if (infoList != null) {
							pageCount_position = infoList.getPageCount();
							List<ActivityMessage> list = infoList.getActList();
							if (list != null && list.size() > 0) {
								LogShowUtils.I("U活动AA||__" + type + "__" + json);
								commentLv.setVisibility(View.VISIBLE);
								layout_noData.setVisibility(View.GONE);
								layout_dataError.setVisibility(View.GONE);
								activityInfoAdapter.addList(list);
								activityInfoAdapter.notifyDataSetChanged();

								// 设置item点击事件
								commentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										ActivityMessage activityMessage = (ActivityMessage) parent.getItemAtPosition(position);
										String htmlUrl = activityMessage.getHtmlUrl();
										Utils.goToActivityDetail(getActivity(), htmlUrl, getResources().getString(R.string.str_activityDetails));
									}
								});

								// Example with pageCount 3: page 3 stops further loads and marks
								// the footer done, while page 2 just stops the spinner.
								if (page >= pageCount_position) {
									isCanLoadMore = false;
									commentLv.hasLoaded();
								} else {
									isCanLoadMore = true;
									commentLv.stopLoading();
								}
							} else {
								loadInfoError();
							}
						} else {
							loadInfoError();
						}

						// Event 30 carries the carousel list only when it is non-empty, and event
						// 31 is posted on every success code, even for an empty list.
						List<ProductDisplay> productDisplayList = infoList == null ? null : infoList.getShufflingList();
						if (productDisplayList != null && productDisplayList.size() > 0) {
							EventBusInfo eventBusInfo = new EventBusInfo(30, productDisplayList);
							EventBus.getDefault().post(eventBusInfo);
						}

						EventBusInfo eventBusInfo = new EventBusInfo(31);
						EventBus.getDefault().post(eventBusInfo);
						break;

					case ConstantUtils.RESULT_ERROR:
						ToastUtils.showToast(getActivity(), activityInfo.getMsg());
						loadInfoError();
						break;

					case ConstantUtils.RESULT_TOKENILLEGAL:
					// A rejected token or sign sends the user to login without changing these
					// views.
					case ConstantUtils.RESULT_INVALIDSIGN:
						ToastUtils.showToast(getActivity(), activityInfo.getMsg());
						Utils.toLoginActivity(getActivity());
						break;
					}
				} catch (Exception e) {
					// Any parse or processing exception is handled as an empty or failed page.
					loadInfoError();
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The visible hint is set before super.onActivityCreated runs.
		setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_reload_handle:
				refreshInfo();
				break;
		}
	}

	/**
	 * Reached from the reload button, and it also re-enables scroll loading.
	 */
	private void refreshInfo() {
		isCanLoadMore = true;
		pageNum = 1;
		pageCount_position = 1;
		queryActivityList(str_type, pageNum, pageCount_position);
	}


	/**
	 * Changes views only when the first page failed or was empty. Later pages keep their items.
	 * The footer stops loading either way.
	 */
	private void loadInfoError(){
		// Tests the pageNum field, not the page of the failed request. On page 1 it shows the
		// no-data layout instead of the error layout.
		commentLv.stopLoading();
		if (pageNum == 1) {
			isCanLoadMore = false;
			commentLv.setVisibility(View.GONE);
			layout_dataError.setVisibility(View.GONE);
			layout_noData.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking under a fixed name, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("MainScreen"); //手动统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen"); // 手动统计页面
	}
}
