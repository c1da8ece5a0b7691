/*
 * Shows a paged list of orders filtered by one order type, with pull-to-refresh, automatic
 * load-more and a tap that opens an order's detail screen. Each load goes through getData, which
 * sends a GET request for the page in currPage; successData parses the reply into OrderItem
 * objects, each holding its OrderGoods lines, and adds them to the list the adapter displays.
 * Load-more, pull-to-refresh and a matching EventBus String event each set currPage and isFresh
 * before calling getData. The show methods switch between a loading cover, a no-data or
 * network-error cover, and the list itself.
 */
package com.draravia.yhup.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.draravia.yhup.R;
import com.draravia.yhup.adapter.OrderItemAdapter;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.OrderGoods;
import com.draravia.yhup.bean.OrderItem;
import com.draravia.yhup.common.COMMONURLYHUP;
import de.greenrobot.event.EventBus;
import com.draravia.yhup.loadmore.LoadMoreContainer;
import com.draravia.yhup.loadmore.LoadMoreHandler;
import com.draravia.yhup.loadmore.LoadMoreListViewContainer;
import com.draravia.yhup.ui.my.MyOrderActivity;
import com.draravia.yhup.ui.my.NopayOrderInfoActivity;
import com.draravia.yhup.ui.my.OrderInfoActivity;
import com.draravia.yhup.utils.AnimUtils;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ScreenUtils;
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

public class OrderFragment extends Fragment {

	/**
	 * Kept across onCreateView calls, so the layout is inflated only once per fragment instance.
	 */
	private View view;

	private OrderItemAdapter adapter;

	private ListView lvContent;

	/**
	 * Shared with the adapter. successData clears it only for page 1 and otherwise appends, then
	 * notifies the adapter.
	 */
	private List<OrderItem> list = new ArrayList<OrderItem>();

	private PtrClassicFrameLayout ptrHeader;

	private LoadMoreListViewContainer llvMore;

	/**
	 * Handle of the latest request, cancelled before a new one is sent and in onDestroy.
	 */
	private Callback.Cancelable cancelable;

	/**
	 * When true, the next getData skips the full-screen loading cover because a refresh or footer
	 * indicator is already visible. getData resets it to false.
	 */
	private boolean isFresh = false;


	private LoadingBackGround loadingBg;
	private NoBackGround noBg;
	private RelativeLayout rlAll;
	private String orderType;

	/**
	 * Page number sent to the server, starting at 1. Load-more adds one, refresh and the event
	 * reset it to 1, and loadMoreFailed takes one back.
	 */
	private int currPage = 1;

	public OrderFragment() {}

	/**
	 * orderType is sent as the search value and decides which detail screen a click opens. It is
	 * kept in the arguments, so a fragment the system recreates gets it back.
	 */
	public OrderFragment(String orderType) {
		Bundle args = new Bundle();
		args.putString("orderType", orderType);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_order, container, false);
		}
		orderType = getArguments().getString("orderType");
		// The cached view may still be attached to the container from an earlier call. A view can
		// have only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// These run on every onCreateView, so views are looked up again and a new adapter is built
		// over the same list. getData then requests the current page.
		initUI();
		initListView();
		getData();
		// This is paired with the unregister in onDestroy; onCreateView runs again on the same
		// instance.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return view;
	}


	/**
	 * 初始化控件
	 */
	private void initUI() {
		loadingBg = (LoadingBackGround) view.findViewById(R.id.loading);
		noBg = (NoBackGround) view.findViewById(R.id.nobg);
		// Setting a listener makes the cover clickable, so taps on it stop there. Retry is handled
		// by the button listener set in showNoWifi.
		noBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});
		rlAll = (RelativeLayout) view
				.findViewById(R.id.rl_content);
	}

	/**
	 * 初始化ListView
	 */
	private void initListView(){
		ptrHeader = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_header);
		ptrHeader.setVisibility(View.VISIBLE);
		
		//加载更多
		llvMore = (LoadMoreListViewContainer) view
				.findViewById(R.id.llv_loadmore);
		llvMore.useDefaultFooter();
		llvMore.setAutoLoadMore(true);
		llvMore.setLoadMoreHandler(new LoadMoreHandler() {
			
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Keeps the loading cover hidden while the footer shows progress. If the request
				// fails, loadMoreFailed steps the page back.
				isFresh = true;
				currPage++;
				getData();
			}
		});
		
		lvContent = (ListView) view.findViewById(R.id.lv_content);
		adapter = new OrderItemAdapter(list, getActivity(), orderType,getActivity());
		lvContent.setAdapter(adapter);
		
		ptrHeader.setPullToRefresh(true);
		TTRefreshHeader header = new TTRefreshHeader(getActivity());
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		header.setPadding(0,
				ScreenUtils.dip2px(getActivity(), 15),
				0,
				ScreenUtils.dip2px(getActivity(), 10));
		// The header stays visible for at least one second and then takes 800 ms to close.
		ptrHeader.setLoadingMinTime(1000);
		ptrHeader.setDurationToCloseHeader(800);
		ptrHeader.setHeaderView(header);
		ptrHeader.addPtrUIHandler(header);
		ptrHeader.setPullToRefresh(false);
		ptrHeader.isKeepHeaderWhenRefresh();
		ptrHeader.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				isFresh = true;
				currPage = 1;
				getData();
				// Called right after the request is sent, so the header closes on its own timer.
				// The list updates later, when the response arrives.
				frame.refreshComplete();
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
											 View content, View header) {
				// The test uses lvContent, so a pull starts a refresh only when the list is
				// scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						lvContent, header);
			}
		});
		
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Unpaid orders open NopayOrderInfoActivity and every other type opens
				// OrderInfoActivity. Both receive the tapped OrderItem as a Serializable extra
				// under "orderItem".
				if(orderType.equals(MyOrderActivity.ORDERTYPE_NOPAY)){
					Intent intent = new Intent(getActivity(), NopayOrderInfoActivity.class);
					Bundle bundle = new Bundle();
					// No header views are added to lvContent, so position indexes list directly.
					bundle.putSerializable("orderItem", list.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
					AnimUtils.slideLeft(getActivity());
				}else{
					Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("orderItem", list.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
					AnimUtils.slideLeft(getActivity());
				}


			}
		});
	}

	/**
	 * 获取订单列表
	 */
	private void getData() {
		// Stops any earlier request, so two page requests do not run at the same time.
		if(cancelable != null){
			cancelable.cancel();
		}
		// With no network nothing is sent. showNoWifi changes the screen only when no orders are
		// loaded yet.
		if(!NetWorkUtil.isNetworkAvailable(getActivity())){
			showNoWifi();//无网络显示
		}else{
			if(!isFresh){
				showLoading();
			}
			isFresh = false;
			JSONObject obj = new JSONObject();
			String json = "";
			try {
				JSONArray arrays = new JSONArray();
				JSONObject objs = new JSONObject();
				objs.put("searchValue", orderType);
				objs.put("searchType","3");
				arrays.put(objs);
				obj.put("searchList", arrays);
				// The filter travels as URL-encoded JSON in the data parameter:
				// {"searchList":[{"searchValue":orderType,"searchType":"3"}]}. If building or
				// encoding fails, json stays empty and the request is still sent.
				json = URLEncoder.encode(obj.toString(), "utf-8");
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}

			// Pages hold 20 orders each. Page 3, for example, asks for orders 41 to 60.
			RequestParams params = new RequestParams(COMMONURLYHUP.ORDERS+"?data="+json+"&page="+currPage+"&perPage=20");
			params.addHeader("AccessKey",App.getApplication().getAccesskey());
			params.addHeader("Timestamp",App.getApplication().getData());
			params.addHeader("Version",String.valueOf(App.getApplication().getCurrentVersion()));
			params.addHeader("CallSrc", "5");
			params.addHeader("Language", "CN");

			cancelable = x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
				@Override public void onSuccess(String result) {
					successData(result);
				}
				@Override public void onError(Throwable ex, boolean isOnCallback) {
					// On a request error, orders already loaded stay visible, and a failed
					// load-more is asked for again.
					loadMoreFailed();
					if(list.size() > 0){
						showData();
					}else{
						showNoWifi();//无网络显示
					}
				}
				@Override public void onCancelled(Callback.CancelledException cex) {

				}

				@Override public void onFinished() {

				}
			});
		}
	}

	/**
	 * 数据解析
	 * @param result
	 */
	private void successData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String retCode = jsonObject.getString("retCode");
			// Only retCode "0" counts as success. Any other code leaves the switch and takes the
			// same failure path as a parse error.
			switch (retCode) {
				case "0":
					// Page 1 replaces the list and later pages append to it. This is why refresh
					// and the event both reset currPage to 1.
					if (currPage == 1) {
						list.clear();
					}

					JSONObject obj = jsonObject.getJSONObject("data");
					JSONArray jsonArray = obj.getJSONArray("orderList");
					for(int i = 0 ; i < jsonArray.length();i++){
						JSONObject objs = jsonArray.getJSONObject(i);
						OrderItem order = new OrderItem();
						order.setOrderNO(objs.getString("orderNO"));
						order.setCreateTime(objs.getString("createTime"));
						order.setUserID(objs.getString("userID"));
						order.setUserName(objs.getString("userName"));
						order.setBusiID(objs.getString("busiID"));
						order.setBusiName(objs.getString("busiName"));
						order.setTotalPrice(objs.getString("totalPrice"));
						order.setStatus(objs.getString("status"));

						order.setBusiName(objs.getString("busiName"));
						order.setOrderNO(objs.getString("orderNO"));
						order.setLinkMan(objs.getString("linkMan"));
						order.setAddress(objs.getString("address"));
						order.setUserName(objs.getString("userName"));
						order.setTelephone(objs.getString("telephone"));
						order.setOrderDesc(objs.getString("orderDesc"));
						order.setAddressId(objs.getString("addressId"));
						order.setCouponId(objs.getString("couponId"));
						order.setInitPrice(objs.getString("initPrice"));
						order.setPayTime(objs.getString("payTime"));
						order.setLastTime(objs.getString("lastTime"));
						order.setNonReturnable(objs.getString("nonReturnable"));
						JSONArray detailArray = objs.getJSONArray("detailList");
						List<OrderGoods> detailList = new ArrayList<>();
						for(int j = 0 ; j < detailArray.length();j++){
							JSONObject objDetail = detailArray.getJSONObject(j);
							OrderGoods item = new OrderGoods();
							item.setId(objDetail.getString("id"));
							item.setProductID(objDetail.getString("productID"));
							item.setProductName(objDetail.getString("productName"));
							// The picture path from the server is prefixed with COMMON_PIC to form
							// the full image address.
							item.setProductPic(COMMONURLYHUP.COMMON_PIC+objDetail.getString("productPic"));
							item.setProductPrice(objDetail.getDouble("productPrice"));
							item.setBuyNum(objDetail.getString("buyNum"));
							item.setTotalMoney(objDetail.getDouble("totalMoney"));
							item.setLogisticsID(objDetail.getString("logisticsID"));
							item.setLogisticsCompany(objDetail.getString("logisticsCompany"));
							item.setLogisticsNO(objDetail.getString("logisticsNO"));
							item.setStatus(objDetail.getString("status"));
							item.setStandValue(objDetail.getString("standValue"));
							// standValue is split on "#", with color before it and size after it.
							// For example, "Red#XL" gives color Red and size XL; a value with no
							// "#" has no size.
							String [] temp = item.getStandValue().split("#");
							item.setColor(temp[0]);
							item.setSize(temp.length > 1 ? temp[1] : "");
							// Each goods line copies the order's address, contact, phone and
							// creation time, so a line can be shown without its order.
							item.setAddress(order.getAddress());
							item.setLinkMan(order.getLinkMan());
							item.setTelephone(order.getTelephone());
							item.setTime(order.getCreateTime());
							detailList.add(item);
						}
						order.setList(detailList);
						list.add(order);
					}

					adapter.notifyDataSetChanged();
					// A page with orders ends the footer in a state that allows another page. An
					// empty page passes the other flag pair, so no further page is requested.
					if(jsonArray.length()>0){
						llvMore.loadMoreFinish(false, true);
					}else{
						llvMore.loadMoreFinish(true, false);
					}
					if(list.size() > 0){
						showData();
					}else{
						// Reached only when the first page comes back empty, because later pages
						// add to a non-empty list.
						showNodata();
					}
					return;
				default:
					break;
			}

			loadMoreFailed();
			if(list.size() > 0){
				showData();
			}else{
				showNoWifi();//无网络显示
			}
		} catch (JSONException e) {
			e.printStackTrace();
			loadMoreFailed();
			if(list.size() > 0){
				showData();
			}else{
				showNoWifi();//无网络显示
			}
		}

	}

	/**
	 * A failed load-more puts the page number back and stops the footer, so reaching the end of
	 * the list asks for the same page again.
	 */
	private void loadMoreFailed() {
		if (currPage > 1) {
			currPage = currPage - 1;
			llvMore.loadMoreFinish(false, true);
		}
	}

	private void showNoWifi() {
		// When orders are already listed, the error cover is not shown and the list stays as it
		// is.
		if(list.size() == 0){
			loadingBg.setVisibility(View.GONE);
			noBg.setVisibility(View.VISIBLE);
			noBg.setBgContent(R.drawable.ic_nowifi, R.string.networkerror,
					true, R.string.loadagain);
			noBg.setBtnOnClickListener(new NoBackGround.OnBtnClickListener() {

				@Override
				public void OnClick() {
					// Retry calls getData with the current currPage. isFresh is false here, so the
					// loading cover appears.
					getData();
				}
			});
			rlAll.setVisibility(View.GONE);
		}

	}

	private void showNodata() {
		// Like showNoWifi, this changes nothing when the list already holds orders. It shows the
		// empty-data image with no button.
		if(list.size() == 0){
			loadingBg.setVisibility(View.GONE);
			noBg.setVisibility(View.VISIBLE);
			noBg.setBgContent(R.drawable.ic_nodata, R.string.nodata, false,
					R.string.app_name);
			rlAll.setVisibility(View.GONE);
		}

	}

	private void showData() {
		loadingBg.setVisibility(View.GONE);
		noBg.setVisibility(View.GONE);
		rlAll.setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		loadingBg.setVisibility(View.VISIBLE);
		noBg.setVisibility(View.GONE);
		rlAll.setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the fragment from EventBus and cancelling the pending request stops both from
		// calling back into a destroyed fragment.
		EventBus.getDefault().unregister(this);
		if(cancelable != null){
			cancelable.cancel();
		}
	}

	/**
	 * Called by EventBus for each posted String. Only an event equal to this fragment's type
	 * reloads page 1 without the loading cover.
	 */
	public void onEvent(String orderTypes) {
		// String.valueOf turns a null orderType into "null" instead of throwing, so the comparison
		// cannot fail on a null type.
		String type = String.valueOf(orderType);
		if(type.equals(orderTypes)){
			isFresh = true;
			currPage = 1;
			getData();
		}
	}
}
