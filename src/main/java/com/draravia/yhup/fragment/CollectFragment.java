/*
 * Lists the user's favourite products with pull-to-refresh and automatic load-more. Every load
 * goes through getData, which cancels any running request and fetches one page of 20 items.
 * successData then parses that page into the shared list behind CollectAdapter. The fields isFresh
 * and currPage decide whether a full-screen loading view appears and which page is asked for.
 * Whichever of three panels fits the outcome is shown: loading, the list, or a no-network or
 * no-data panel. The fragment also listens on EventBus for "collectupdate" to redraw the list.
 */
package com.draravia.yhup.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.adapter.CollectAdapter;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.Collect;
import com.draravia.yhup.common.COMMONURLYHUP;
import de.greenrobot.event.EventBus;
import com.draravia.yhup.loadmore.LoadMoreContainer;
import com.draravia.yhup.loadmore.LoadMoreHandler;
import com.draravia.yhup.loadmore.LoadMoreListViewContainer;
import com.draravia.yhup.ui.shopping.GoodDetailActivity;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CollectFragment extends Fragment {
	private View view;

	private LoadingBackGround loadingBg;
	private NoBackGround noBg;
	private RelativeLayout rlAll;

	/**
	 * Holds the request in flight so that a new getData call or onDestroy can cancel it.
	 */
	private Callback.Cancelable cancelable;

	private PtrClassicFrameLayout ptrHeader;
	private LoadMoreListViewContainer llvMore;
	private ListView lvContent;
	private List<Collect> list = new ArrayList<>();
	private CollectAdapter adapter;

	/**
	 * When false, getData shows the full-screen loading view. getData resets it to false on each
	 * networked call, so only the call right after a refresh, load-more or resume skips that view.
	 */
	private boolean isFresh = false; // 是否要刷新数据
	/**
	 * Pages start at 1. A refresh or onResume resets it to 1, load-more raises it by one, and
	 * loadMoreFailed lowers it again.
	 */
	private int currPage = 1; // 当前页号

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_order, container, false);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		initUI();

		initListView();

		// onResume also calls getData right after this, so the request started here is cancelled
		// by that later call.
		getData();

		// Paired with unregister in onDestroy; onCreateView runs again on the same instance.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		
		return view;
	}

	private void initUI() {

		loadingBg = (LoadingBackGround) view.findViewById(R.id.loading);
		noBg = (NoBackGround) view.findViewById(R.id.nobg);
		rlAll = (RelativeLayout) view.findViewById(R.id.rl_content);
	}

	private void initListView() {
		ptrHeader = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_header);

		ptrHeader.setVisibility(View.VISIBLE);
		llvMore = (LoadMoreListViewContainer) view.findViewById(R.id.llv_loadmore);
		llvMore.useDefaultFooter();
		llvMore.setAutoLoadMore(true);
		llvMore.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Raising the page here means successData appends the items rather than clearing
				// the list.
				isFresh = true;
				currPage = currPage + 1;

				getData();
			}
		});
		lvContent = (ListView) view.findViewById(R.id.lv_content);
		adapter = new CollectAdapter(list, getActivity());
		lvContent.setAdapter(adapter);
		ptrHeader.setPullToRefresh(true);
		TTRefreshHeader header = new TTRefreshHeader(getActivity());
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		header.setPadding(0, ScreenUtils.dip2px(getActivity(), 15), 0, ScreenUtils.dip2px(getActivity(), 10));
		// Keeps the refresh header up for at least 1000 ms and closes it over 800 ms.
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

				// The header is released right away, while the request started by getData is still
				// running.
				frame.refreshComplete();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull is allowed only when lvContent is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, lvContent, header);
			}
		});

		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes list directly, which holds because no header views are added to
				// lvContent.
				String productId = list.get(position).getProdId();
			Intent intent = new Intent(getActivity(), GoodDetailActivity.class);
			intent.putExtra("productId", productId);
			startActivity(intent);
			}
		});
	}

	private void getData(){
		// Cancelling the earlier request keeps an older page from landing after a newer one.
		if(cancelable != null){
			cancelable.cancel();
		}

		// With no network, nothing is requested. The no-network panel appears only if the list is
		// empty (see showNoWifi); otherwise only the toast is shown.
		if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
			showNoWifi();
			ToastHelper.showToast(getActivity(), R.string.networkerror,
					Toast.LENGTH_SHORT);
		} else {
			if(!isFresh){
				showLoading();
			}
			isFresh = false;
			// For page 2 the URL ends in "/favorite?&page=2&perPage=20".
			String url = COMMONURLYHUP.FAVORITE + App.getApplication().getId() + "/favorite" + "?&page=" + currPage + "&perPage=20";
			RequestParams params = new RequestParams(url);
			params.addHeader("AccessKey", App.getApplication().getAccesskey());
			params.addHeader("Timestamp", App.getApplication().getData());
			params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
			params.addHeader("CallSrc", "5");
			params.addHeader("Language", "CN");

			cancelable = x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					successData(result);
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// On error, already loaded items stay visible; the error screen appears only
					// when the list is empty. A failed load-more is asked for again.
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

	private void successData(String result){
		try{
			JSONObject jsonObject = new JSONObject(result);
			String retCode = jsonObject.getString("retCode");
			// Only retCode "0" is handled inside the switch. Any other code skips it and falls
			// through to the failure handling below.
			switch (retCode){
				case "0":
					// A first-page response replaces the list; later pages are added after the
					// existing items.
					if(currPage == 1){
						list.clear();
					}

					JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("favList");

					for(int i = 0; i < jsonArray.length(); i++){
						JSONObject objs = jsonArray.getJSONObject(i);
						Collect collect = new Collect();

						collect.setFavId(objs.getString("favId"));
						collect.setProdId(objs.getString("prodId"));
						collect.setProdName(objs.getString("prodName"));
						// prodImg is stored as a full address by putting COMMON_PIC in front of
						// it.
						collect.setProdImg(COMMONURLYHUP.COMMON_PIC + objs.getString("prodImg"));
						collect.setProdPrice(objs.getString("prodPrice"));
						collect.setSellNum(objs.getString("sellNum"));
						collect.setExpire(objs.getString("expire"));
						collect.setFavTime(objs.getString("favTime"));


						list.add(collect);
					}
					adapter.notifyDataSetChanged();

					// A page that returned items reports (false, true) to the footer. An empty
					// page reports (true, false).
					if (jsonArray.length() > 0) {
						llvMore.loadMoreFinish(false, true);
					} else {
						llvMore.loadMoreFinish(true, false);
					}

					// With a non-empty list, showData also hides any loading view put up by
					// getData.
					if (list.size()>0) {
						showData();
					}else{
						showNodata();
					}
					return;
			}
			loadMoreFailed();
			if (list.size() > 0) {
				showData();
			} else {
				showNoWifi();
			}

		}catch(JSONException e){
			// A malformed response is handled like a network failure.
			e.printStackTrace();
			loadMoreFailed();
			if (list.size() > 0) {
				showData();
			} else {
				showNoWifi();
			}
		}
	}

	/**
	 * A failed load-more puts the page number back and stops the footer, so reaching the end of
	 * the list asks for the same page again.
	 */
	private void loadMoreFailed() {
		// Page 1 is never lowered, so a failed first load or refresh leaves currPage at 1.
		// Example: a failed load-more of page 3 sets it back to 2, and the next load-more asks for
		// page 3 again.
		if (currPage > 1) {
			currPage = currPage - 1;
			llvMore.loadMoreFinish(false, true);
		}
	}

	private void showNoWifi(){
		if(list != null){
			// The no-network panel never covers items that are already loaded.
			if(list.size() == 0){
				loadingBg.setVisibility(View.GONE);
				noBg.setVisibility(View.VISIBLE);
				noBg.setBgContent(R.drawable.ic_nowifi, R.string.networkerror, true, R.string.loadagain);
				noBg.setBtnOnClickListener(new NoBackGround.OnBtnClickListener() {
					@Override
					public void OnClick() {
						// Because isFresh is false by now, this retry shows the full-screen
						// loading view.
						getData();
					}
				});
				rlAll.setVisibility(View.GONE);
			}
		}
	}

	private void showNodata() {
		if (list != null) {
			if (list.size() == 0) {
				loadingBg.setVisibility(View.GONE);
				noBg.setVisibility(View.VISIBLE);
				noBg.setBgContent(R.drawable.ic_nodata, R.string.nodata, false, R.string.app_name);
				rlAll.setVisibility(View.GONE);
			}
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

	/**
	 * EventBus delivers String events to this onEvent method. "collectupdate" redraws the adapter
	 * from the current list and switches to the no-data panel once the list is empty.
	 */
	public void onEvent(String message) {
		if(message.equals("collectupdate")){
			adapter.notifyDataSetChanged();

			if(list.size() == 0){
				showNodata();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Registration lasts as long as the fragment instance, not its view, so it ends here.
		EventBus.getDefault().unregister(this);
		if (cancelable != null) {
			cancelable.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to this screen reloads page 1 without the full-screen loading view.
		isFresh = true;
		currPage = 1;

		getData();
	}
}
