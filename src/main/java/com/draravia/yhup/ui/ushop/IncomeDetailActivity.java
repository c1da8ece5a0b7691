/*
 * Shows the shop's income records as a paged list under a total, filtered by one of four level
 * tabs. getData builds a GET request from the current level and page. Its callback either replaces
 * the list (page 1) or appends to it, then chooses which of three panels is visible: the loading
 * view, the empty or retry view, or the list area. Pull-to-refresh and tab taps restart at page 1,
 * reaching the end of the list advances currPage, and a failed later page moves it back. isFresh,
 * currPage and level are shared state that each trigger sets before calling getData.
 */
package com.draravia.yhup.ui.ushop;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.adapter.IncomeDetailAdapter;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.Income;
import com.draravia.yhup.common.COMMONURLUSHOP;
import com.draravia.yhup.loadmore.LoadMoreContainer;
import com.draravia.yhup.loadmore.LoadMoreHandler;
import com.draravia.yhup.loadmore.LoadMoreListViewContainer;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ScreenUtils;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.LoadingBackGround;
import com.draravia.yhup.widget.NoBackGround;
import com.draravia.yhup.widget.TTRefreshHeader;
import com.draravia.yhup.widget.Title;
import com.draravia.yhup.widget.Title.OnIvBackListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 收益明细
 */
public class IncomeDetailActivity extends BaseActivity implements OnClickListener {
	private Title title;
	private ListView lvIncome;
	private LoadMoreListViewContainer listViewContainer;
	private PtrClassicFrameLayout refresh_list_layout;
	private LoadingBackGround loadingBg;
	private NoBackGround noBg;
	private RelativeLayout rlAll;
	private TextView tvMoney, tvAll, tvOne, tvTwo, tvThree;
	/**
	 * Handle of the request in flight; getData cancels it before starting another request.
	 */
	private Callback.Cancelable cancelable;

	/**
	 * Backing list shared with the adapter; rows are cleared only when a page 1 reply succeeds, so
	 * old rows stay visible until new ones arrive.
	 */
	private List<Income> listIncome = new ArrayList<Income>();
	private IncomeDetailAdapter adapter;
	/**
	 * When true, the next getData skips the full-screen loading panel; pull-to-refresh and
	 * load-more set it, and getData resets it to false at once.
	 */
	private boolean isFresh = false;
	/**
	 * 1-based page number sent as the page query parameter, with ten rows asked for per page.
	 */
	private int currPage = 1;
	/**
	 * Filter sent as the level field of the data parameter: "0" for the all tab, "1" to "3" for
	 * the other three tabs.
	 */
	private String level="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incomedetail);
		initUI();
		initListView();
		// The first load runs with isFresh false, so the loading panel covers the screen until a
		// reply comes.
		getData();
	}

	private void initUI() {
		loadingBg = (LoadingBackGround) findViewById(R.id.loading);
		noBg = (NoBackGround) findViewById(R.id.nobg);
		rlAll = (RelativeLayout) findViewById(R.id.rl_goodsoldout);

		tvMoney = (TextView) findViewById(R.id.tv_incomedetail_money);
		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, R.string.income_detail, R.string.next, false);
		title.setIvBackOnClickListener(new OnIvBackListener() {

			@Override
			public void OnClick() {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		tvAll = (TextView) findViewById(R.id.tv_all);
		tvAll.setOnClickListener(this);
		tvOne = (TextView) findViewById(R.id.tv_one);
		tvOne.setOnClickListener(this);
		tvTwo = (TextView) findViewById(R.id.tv_two);
		tvTwo.setOnClickListener(this);
		tvThree = (TextView) findViewById(R.id.tv_three);
		tvThree.setOnClickListener(this);
	}

	private void initListView() {
		refresh_list_layout = (PtrClassicFrameLayout) findViewById(R.id.refresh_list_view_ptr_frame);
		refresh_list_layout.setVisibility(View.VISIBLE);
		listViewContainer = (LoadMoreListViewContainer) findViewById(R.id.list_view_container);
		listViewContainer.useDefaultFooter();
		listViewContainer.setAutoLoadMore(true);
		// Load More
		listViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// The page is advanced before the request is sent; loadMoreFailed moves it back if
				// that request fails.
				isFresh = true;
				currPage++;
				getData();
			}
		});
		lvIncome = (ListView) findViewById(R.id.list_cards);
		adapter = new IncomeDetailAdapter(listIncome, this);
		lvIncome.setAdapter(adapter);
		TTRefreshHeader header = new TTRefreshHeader(this);
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		header.setPadding(0, ScreenUtils.dip2px(this, 15.0F), 0,
				ScreenUtils.dip2px(this, 10.0F));
		refresh_list_layout.setLoadingMinTime(1000);
		refresh_list_layout.setDurationToCloseHeader(800);
		refresh_list_layout.setHeaderView(header);
		refresh_list_layout.addPtrUIHandler(header);
		refresh_list_layout.setPullToRefresh(false);
		refresh_list_layout.isKeepHeaderWhenRefresh();
		refresh_list_layout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Refresh restarts from page 1 but keeps the current level, and does not show the
				// loading panel.
				isFresh = true;
				currPage = 1;
				getData();
				// The header is closed right after the request is started, not when its reply
				// arrives.
				frame.refreshComplete();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull is allowed only when the list itself is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, lvIncome, header);
			}
		});
	}

	/**
	 * Only one request is kept: a pending one is cancelled first, and the empty onCancelled leaves
	 * the screen as it is.
	 */
	private void getData() {
		if (cancelable != null) {
			cancelable.cancel();
		}
		// When offline, the retry panel appears only if no rows are loaded, but the toast shows
		// either way.
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			showNoWifi();
			ToastHelper.showToast(this, getResources().getString(R.string.networkerror), 0);
		} else {
			if (!isFresh) {
				showLoading();
			}
			isFresh = false;
			// 接口参数
			JSONObject obj = new JSONObject();
			String json = "";
			try {
				// Example: the second-level tab gives {"type":"2","level":"2"}, which is
				// URL-encoded into the data parameter; if encoding throws, json stays empty and
				// the request is still sent.
				obj.put("type", "2");
				obj.put("level", level);

				json = URLEncoder.encode(obj.toString(), "utf-8");

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// For currPage 3 the query ends with perPage=10&page=3; the shop id in the path comes
			// from the application object.
			RequestParams params = new RequestParams(COMMONURLUSHOP.INCOME
					+ App.getApplication().getuShopid() + "/income?data="+json+"&perPage=10&page=" + currPage);
			// Each request carries the shop access key, a timestamp, the app version and fixed
			// CallSrc and Language headers.
			params.addHeader("AccessKey", App.getApplication().getuShopaccesskey());
			params.addHeader("Timestamp", App.getApplication().getData());
			params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
			params.addHeader("CallSrc", "1");
			params.addHeader("Language", "CN"); // CN 中文
			// 开始请求数据
			cancelable = x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String result) {
					// A null body goes straight to showNoWifi, which acts only when no rows are
					// loaded.
					if (result == null) {
						showNoWifi();
					} else {
						try {
							Log.i("vip json>>>>>>>>>", result);
							JSONObject jsonObject = new JSONObject(result);
							String retCode = jsonObject.getString("retCode");
							// "data" is read before retCode is checked, so a response without it
							// throws JSONException and is handled like any other retCode below.
							JSONObject objData = jsonObject.getJSONObject("data");
							switch (retCode) {
							case "0":
								if (currPage == 1) {
									listIncome.clear();
								}
								// The total is rewritten from every successful page, not only the
								// first.
								tvMoney.setText(objData.getString("sumIncome"));
								JSONArray jsonArray = objData.getJSONArray("detail");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject detailObj = jsonArray.getJSONObject(i);
									Income income = new Income();
									// Each field is read with getString, so a record missing any
									// of them throws and sends control to the JSONException
									// branch.
									income.setProductName(detailObj.getString("productName"));
									income.setOrderId(detailObj.getString("orderId"));
									income.setOrderTime(detailObj.getString("orderTime"));
									income.setTotalMoney(detailObj.getString("totalMoney"));
									income.setIncomeMoney(detailObj.getString("incomeMoney"));
									listIncome.add(income);
								}
								adapter.notifyDataSetChanged();
								// A page with rows reports that more may follow; an empty page
								// reports that there is no more.
								if (jsonArray.length() > 0) {
									listViewContainer.loadMoreFinish(false, true);
								} else {
									listViewContainer.loadMoreFinish(true, false);
								}

								// showNodata is reached only when the list is still empty after
								// this page, as on page 1 of a level with no records.
								if (listIncome.size() > 0) {
									showData();
									return;
								}
								showNodata();
								return;
							default:
								break;
							}
							// Any other retCode keeps existing rows, or shows the retry view if
							// nothing is loaded; a failed next page is asked for again.
							loadMoreFailed();
							if (listIncome.size() > 0) {
								showData();
							} else {
								showNoWifi();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadMoreFailed();
							if (listIncome.size() > 0) {
								showData();
							} else {
								showNoWifi();
							}
						}
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// Network and server errors take the same path as an unreadable reply.
					loadMoreFailed();
					if (listIncome.size() > 0) {
						showData();
					} else {
						showNoWifi();
					}
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}
			});
		}
	}

	/**
	 * A failed load-more puts the page number back and stops the footer, so reaching the end of
	 * the list asks for the same page again.
	 */
	private void loadMoreFailed() {
		if (currPage > 1) {
			currPage = currPage - 1;
			listViewContainer.loadMoreFinish(false, true);
		}
	}

	private void showNoWifi() {
		// Does nothing once rows are loaded, so a failed refresh or next page never hides rows
		// already shown.
		if (listIncome != null && listIncome.size() == 0) {
			loadingBg.setVisibility(View.GONE);
			noBg.setVisibility(View.VISIBLE);
			noBg.setBgContent(R.drawable.ic_nowifi, R.string.networkerror, true, R.string.loadagain);
			noBg.setBtnOnClickListener(new NoBackGround.OnBtnClickListener() {

				@Override
				public void OnClick() {
					// Retry reuses the current level and currPage; isFresh is false here, so the
					// loading panel shows.
					getData();
				}
			});
			rlAll.setVisibility(View.GONE);
		}
	}

	private void showNodata() {
		if (listIncome != null && listIncome.size() == 0) {
			loadingBg.setVisibility(View.GONE);
			noBg.setVisibility(View.VISIBLE);
			// Same empty-list guard as showNoWifi; this panel gets no button listener.
			noBg.setBgContent(R.drawable.ic_nodata, R.string.nodata, false, R.string.add);
			rlAll.setVisibility(View.GONE);
		}
	}

	private void showData() {
		loadingBg.setVisibility(View.GONE);
		noBg.setVisibility(View.GONE);
		rlAll.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the list area too, so a tab switch blanks the old rows until the reply comes.
	 */
	private void showLoading() {
		loadingBg.setVisibility(View.VISIBLE);
		noBg.setVisibility(View.GONE);
		rlAll.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		// Each tab sets level, reloads from page 1 with the loading panel, then highlights itself.
		// Example: tv_two sets level "2" and colours tvTwo pink and the other three gray.
		switch (view.getId()) {
		case R.id.tv_all:
			level = "0";
			getLevelData();
			setDesc(tvAll, tvOne, tvTwo, tvThree);
			break;
		case R.id.tv_one:
			level = "1";
			getLevelData();
			setDesc(tvOne, tvAll, tvTwo, tvThree);
			break;
		case R.id.tv_two:
			level = "2";
			getLevelData();
			setDesc(tvTwo, tvOne, tvAll, tvThree);
			break;
		case R.id.tv_three:
			level = "3";
			getLevelData();
			setDesc(tvThree, tvOne, tvTwo, tvAll);
			break;
		default:
			break;
		}
	}
	
	/**
	 * tv1 is the selected tab and turns pink; the other three turn gray2, so the argument order
	 * decides the highlight.
	 */
	private void setDesc(TextView tv1, TextView tv2, TextView tv3, TextView tv4) {
		tv1.setTextColor(getResources().getColor(R.color.pink));
		tv2.setTextColor(getResources().getColor(R.color.gray2));
		tv3.setTextColor(getResources().getColor(R.color.gray2));
		tv4.setTextColor(getResources().getColor(R.color.gray2));
	}

	private void getLevelData(){
		currPage = 1;
		getData();
	}
}
