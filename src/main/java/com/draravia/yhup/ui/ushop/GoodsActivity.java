/*
 * Shows a paged product list from the shop service, with pull-to-refresh, automatic load-more and
 * three sort headers (date, sales volume, inventory). getData URL-encodes a JSON query and
 * requests page currPage, 20 items per page. It parses productList into the shared list that
 * GoodsAdapter displays. Page-1 responses replace the list and later pages append, while failures
 * step currPage back through loadMoreFailed. After each response, the list size decides which
 * panel is visible: the loading view, the no-network/no-data view or the list.
 */
package com.draravia.yhup.ui.ushop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.adapter.GoodsAdapter;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.GoodsSale;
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
 * 商品列表
 */
public class GoodsActivity extends BaseActivity implements View.OnClickListener {
	/** 商品集合 **/
	private List<GoodsSale> list = new ArrayList<GoodsSale>();
	/** 获取商品请求 **/
	private Callback.Cancelable cancelable;
	/** 适配器 **/
	private GoodsAdapter adapter;
	/** 商品列表 **/
	private ListView lvGoods;
	/** 下拉刷新控件 **/
	private PtrClassicFrameLayout refresh_list_layout;
	/** 上拉加载控件 **/
	private LoadMoreListViewContainer listViewContainer;
	/** 返回 **/
	private ImageView ivBack;
	/** 搜索 **/
	private ImageView ivSearch;
	/** 按日期 **/
	private TextView tvDate;
	private RelativeLayout rlDate;
	/** 按销量 **/
	private TextView tvVolume;
	private RelativeLayout rlVolume;
	/** 按库存 **/
	private TextView tvInventory;
	private RelativeLayout rlInventory;
	/** 加载框 **/
	private LoadingBackGround loadingBg;
	/** 无网路 无数据 **/
	private NoBackGround noBg;
	/** 参数 ***/
	private String sortValue = "DESC";// 升降序 ASC升 DESC降
	/**
	 * Sort key sent to the server, set by onClick: "1" for date, "2" for volume, "6" for
	 * inventory.
	 */
	private String sortType = "1";// 排序类型
	private RelativeLayout rlAll;
	/**
	 * 1-based page number; a successful page-1 response clears list before adding, any higher page
	 * appends.
	 */
	private int currPage = 1;
	/**
	 * Direction toggles per header: a true volume or inventory flag, or a false date flag, makes
	 * the next click on that header send DESC. Clicking any header sets the other two flags to
	 * true.
	 */
	private boolean date = false;
	private boolean volume = true;
	private boolean inventory = true;
	/**
	 * When true, getData skips the full-screen loading view so existing rows stay visible; each
	 * request that reaches the network resets it to false.
	 */
	private boolean isFresh = false;
	/**
	 * Set by sort clicks and consumed after the next successful parse to jump the list back to its
	 * first row.
	 */
	private boolean scrollToTop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods);
		initUI();
		// getData's callbacks use adapter and listViewContainer, so both views must be set up
		// before the first request.
		initListView();
		getData();
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		ivSearch = (ImageView) findViewById(R.id.iv_goods_search);
		ivSearch.setOnClickListener(this);
		ivSearch.setVisibility(View.GONE);
		tvDate = (TextView) findViewById(R.id.tv_goodsale_date);
		tvVolume = (TextView) findViewById(R.id.tv_goodsale_volume);
		tvInventory = (TextView) findViewById(R.id.tv_goodsale_inventory);
		rlDate = (RelativeLayout) findViewById(R.id.rl_goodsale_date);
		rlDate.setOnClickListener(this);
		rlVolume = (RelativeLayout) findViewById(R.id.rl_goodsale_volume);
		rlVolume.setOnClickListener(this);
		rlInventory = (RelativeLayout) findViewById(R.id.rl_goodsale_inventory);
		rlInventory.setOnClickListener(this);
		loadingBg = (LoadingBackGround) findViewById(R.id.loading);
		noBg = (NoBackGround) findViewById(R.id.nobg);
		rlAll = (RelativeLayout) findViewById(R.id.rl_goodsale);
	}

	/**
	 * 初始化listview
	 */
	private void initListView() {
		// 下拉刷新控件
		refresh_list_layout = (PtrClassicFrameLayout) findViewById(R.id.refresh_list_view_ptr_frame);
		refresh_list_layout.setVisibility(View.VISIBLE);
		// 上拉加载控件
		listViewContainer = (LoadMoreListViewContainer) findViewById(R.id.list_view_container);
		listViewContainer.useDefaultFooter();
		listViewContainer.setAutoLoadMore(true);
		listViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Keeps the current rows on screen while the next page loads; if that page fails,
				// loadMoreFailed takes currPage back down.
				isFresh = true;
				currPage++;
				getData();
			}
		});
		// 商品列表
		lvGoods = (ListView) findViewById(R.id.list_cards);
		adapter = new GoodsAdapter(list, this);
		lvGoods.setAdapter(adapter);
		// 配置刷新header
		refresh_list_layout.setPullToRefresh(true);
		final TTRefreshHeader header = new TTRefreshHeader(this);
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
		// The header stays visible for at least 1000 ms and takes 800 ms to close.
		refresh_list_layout.setLoadingMinTime(1000);
		refresh_list_layout.setDurationToCloseHeader(800);
		refresh_list_layout.setHeaderView(header);
		refresh_list_layout.addPtrUIHandler(header);
		refresh_list_layout.setPullToRefresh(false);
		refresh_list_layout.isKeepHeaderWhenRefresh();
		refresh_list_layout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				isFresh = true;
				currPage = 1;
				getData();
				// getData only starts an asynchronous request, so the header is released before
				// the response arrives.
				frame.refreshComplete();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-to-refresh only starts when the list itself is scrolled to the top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, lvGoods, header);
			}
		});

		lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GoodsActivity.this,UShopGoodsDetailsActivity.class);
				// Position indexes list directly because the adapter is built on that same list.
				intent.putExtra("id", list.get(position).getId());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Cancels an earlier request still in flight, so an older page or sort order cannot arrive
		// after a newer one.
		if (cancelable != null) {
			cancelable.cancel();
		}
		// Without a network the page number rolls back, and the no-network panel appears only if
		// nothing is listed yet.
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			loadMoreFailed();
			showNoWifi();
			ToastHelper.showToast(this, getResources().getString(R.string.networkerror),0);
		} else {
			// A non-fresh request, meaning the first load, a sort click or the retry button,
			// covers the screen with the loading view.
			if (!isFresh) {
				showLoading();
			}
			isFresh = false;
			// Builds
			// {"searchList":[{"searchValue":"","searchType":"","level":"1"}],"sortValue":…,"sortType":…};
			// if encoding throws, json stays empty and the request is still sent.
			JSONObject obj = new JSONObject();
			String json = "";
			try {
				JSONArray array = new JSONArray();
				JSONObject objs = new JSONObject();
				objs.put("searchValue", "");
				objs.put("searchType", "");
				objs.put("level", "1");
				array.put(0, objs);
				obj.put("searchList", array);
				obj.put("sortValue", sortValue);
				obj.put("sortType", sortType);
				json = URLEncoder.encode(obj.toString(), "utf-8");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The encoded JSON is appended straight after PRODUCTS_LIST, followed by the paging
			// parameters; for page 3 the tail is "&perPage=20&page=3".
			RequestParams params = new RequestParams(COMMONURLUSHOP.PRODUCTS_LIST + json + "&perPage=20" + "&page=" + currPage);
			System.out.print(COMMONURLUSHOP.PRODUCTS_LIST + json + "&page=" + currPage + "&perPage=20");
			params.addHeader("AccessKey", App.getApplication().getuShopaccesskey());
			params.addHeader("Timestamp", App.getApplication().getData());
			params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
			params.addHeader("CallSrc", "1");
			params.addHeader("Language", "CN");
			cancelable = x.http().request(HttpMethod.GET, params,new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					// A null body is shown like a network failure, which changes the screen only
					// when the list is empty.
					if (result == null) {
						showNoWifi();
						return;
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String retCode = jsonObject.getString("retCode");
							switch (retCode) {
							// retCode "0" is success; clearing on page 1 makes a refresh or sort
							// change replace the rows instead of appending to them.
							case "0":
								if (currPage == 1)
									list.clear();
								// Every field read below throws JSONException if its key is
								// missing, which sends the whole response to the failure path in
								// the catch block.
								JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("productList");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject objs = jsonArray.getJSONObject(i);
									GoodsSale goodssale = new GoodsSale();
									goodssale.setId(objs.getString("id"));
									goodssale.setCategoryId(objs.getString("categoryID"));
									goodssale.setBrandId(objs.getString("brandID"));
									goodssale.setBrandName(objs.getString("brandName"));
									goodssale.setProductName(objs.getString("productName"));
									goodssale.setPriceShow(objs.getDouble("priceShow"));
									goodssale.setPriceValue(objs.getDouble("priceValue"));
									goodssale.setOnlineTime(objs.getString("onlineTime"));
									goodssale.setSortOrder(objs.getString("sortOrder"));
									goodssale.setSellNum(objs.getString("sellNum"));
									goodssale.setCommission(objs.getString("commission"));
									goodssale.setCollect(objs.getString("fav"));
									goodssale.setInvNum(objs.getString("invNum"));
									// The image URL is the COMMON_PIC prefix followed by the
									// showImg path.
									goodssale.setImageUrl(COMMONURLUSHOP.COMMON_PIC+ objs.getString("showImg"));
									list.add(goodssale);
								}
								adapter.notifyDataSetChanged();
								// 刷新后内容回到顶部
								if (scrollToTop) {
									lvGoods.setSelection(0);
									scrollToTop = false;
								}
								// A non-empty page keeps load-more open for the next page; an
								// empty page is reported with the opposite flags. For example,
								// page 4 returning 0 items ends paging, and the rows already
								// loaded stay shown.
								if (jsonArray.length() > 0) {
									listViewContainer.loadMoreFinish(false, true);
								} else {
									listViewContainer.loadMoreFinish(true, false);
								}
								if (list.size() > 0) {
									showData();
								} else {
									showNodata();
								}
								return;
							// Any other retCode falls through to the same handling as a parse
							// error or onError: roll back the page, then keep the rows or show the
							// no-network panel.
							default:
								break;
							}
							loadMoreFailed();
							if (list.size() > 0) {
								showData();
							} else {
								showNoWifi();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadMoreFailed();
							if (list.size() > 0) {
								showData();
							} else {
								showNoWifi();
							}
						}
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					loadMoreFailed();
					if (list.size() > 0) {
						showData();
					} else {
						showNoWifi();
					}
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回
		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
			break;
		// 按日期
		case R.id.rl_goodsale_date:
			// Each header click sets its sort key, flips its own direction and resets the other
			// two flags. It then reloads from page 1 with the loading view and jumps back to the
			// top.
			sortType = "1";
			isFresh = false;
			scrollToTop = true;
			volume = true;
			inventory = true;
			if (date) {
				date = false;
				sortValue = "DESC";
				setDesc(tvDate, tvVolume, tvInventory);
			} else {
				sortValue = "ASC";
				date = true;
				setAsc(tvDate, tvVolume, tvInventory);
			}
			currPage = 1;
			getData();
			break;
		// 按销量
		case R.id.rl_goodsale_volume:
			// Volume starts with its flag true, so the first click sends DESC.
			sortType = "2";
			isFresh = false;
			scrollToTop = true;
			date = true;
			inventory = true;
			if (volume) {
				sortValue = "DESC";
				volume = false;
				setDesc(tvVolume, tvDate, tvInventory);
			} else {
				sortValue = "ASC";
				volume = true;
				setAsc(tvVolume, tvDate, tvInventory);
			}
			currPage = 1;
			getData();
			break;
		// 按库存
		case R.id.rl_goodsale_inventory:
			// Inventory uses sortType "6" and starts with its flag true, so the first click also
			// sends DESC.
			sortType = "6";
			isFresh = false;
			scrollToTop = true;
			volume = true;
			date = true;
			if (inventory) {
				sortValue = "DESC";
				inventory = false;
				setDesc(tvInventory, tvVolume, tvDate);
			} else {
				sortValue = "ASC";
				inventory = true;
				setAsc(tvInventory, tvVolume, tvDate);
			}
			currPage = 1;
			getData();
			break;
		}
	}

	/**
	 * Colours the selected header pink and the other two gray2; setAsc applies the same colours,
	 * so text colour does not show the sort direction.
	 */
	private void setDesc(TextView tv1, TextView tv2, TextView tv3) {
		tv1.setTextColor(getResources().getColor(R.color.pink));
		tv2.setTextColor(getResources().getColor(R.color.gray2));
		tv3.setTextColor(getResources().getColor(R.color.gray2));
	}

	private void setAsc(TextView tv1, TextView tv2, TextView tv3) {
		tv1.setTextColor(getResources().getColor(R.color.pink));
		tv2.setTextColor(getResources().getColor(R.color.gray2));
		tv3.setTextColor(getResources().getColor(R.color.gray2));
	}

	/**
	 * 加载更多失败：页码退回，底部提示条停止，再滑到底部时重新请求这一页
	 */
	private void loadMoreFailed() {
		// A failure on page 1 leaves currPage at 1, so the retry button and pull-to-refresh ask
		// for page 1 again.
		if (currPage > 1) {
			currPage--;
			listViewContainer.loadMoreFinish(false, true);
		}
	}

	/**
	 * 无网络
	 */
	private void showNoWifi() {
		// Replaces the content only when nothing is listed; otherwise the rows already loaded stay
		// visible after a failure.
		if (list != null && list.size() == 0) {
			loadingBg.setVisibility(View.GONE);
			noBg.setVisibility(View.VISIBLE);
			noBg.setBgContent(R.drawable.ic_nowifi, R.string.networkerror,true, R.string.loadagain);
			noBg.setBtnOnClickListener(new NoBackGround.OnBtnClickListener() {
				@Override
				public void OnClick() {
					// Retries with the current sort settings and currPage.
					getData();
				}
			});
			rlAll.setVisibility(View.GONE);
		}
	}

	/**
	 * 无数据
	 */
	private void showNodata() {
		// Same empty-list guard as showNoWifi, but the empty-data panel is set up without a retry
		// button.
		if (list != null && list.size() == 0) {
			loadingBg.setVisibility(View.GONE);
			noBg.setVisibility(View.VISIBLE);
			noBg.setBgContent(R.drawable.ic_nodata, R.string.nodata, false,R.string.add);
			rlAll.setVisibility(View.GONE);
		}
	}

	/**
	 * 有数据
	 */
	private void showData() {
		// Hides both placeholder views and shows the list area; it is called whenever list is
		// non-empty after a response.
		loadingBg.setVisibility(View.GONE);
		noBg.setVisibility(View.GONE);
		rlAll.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载中
	 */
	private void showLoading() {
		// Covers the list area and hides the empty/no-network panel until a response decides what
		// to show.
		loadingBg.setVisibility(View.VISIBLE);
		noBg.setVisibility(View.GONE);
		rlAll.setVisibility(View.GONE);
	}
}
