/*
 * Shows a paged list of a shop's users, ten per request, where pull-to-refresh reloads the first
 * page and scrolling to the bottom fetches the next one. Every load goes through getData: the
 * first load, a refresh, a load-more and the retry button. getData reads the shared fields
 * currPage and isFresh that its callers set. Its response callback fills listVip, notifies the
 * adapter and picks one of three views to show: the loading view, the no-data or no-network panel,
 * or the list container. A failed page request rolls currPage back, so the same page is asked for
 * again.
 */
package com.draravia.yhup.ui.ushop;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.adapter.VipAdapter;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.Vip;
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
import com.draravia.yhup.widget.NoBackGround.OnBtnClickListener;
import com.draravia.yhup.widget.TTRefreshHeader;
import com.draravia.yhup.widget.Title;
import com.draravia.yhup.widget.Title.OnIvBackListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout.LayoutParams;
import in.srain.cube.views.ptr.PtrHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VIPActivity extends BaseActivity{
	
	private ListView lvVip;
	 
	/**
	 * Backing list handed to VipAdapter; rows are added and cleared in place and the adapter is
	 * notified, so this instance must stay the one the adapter holds.
	 */
	private List<Vip> listVip = new ArrayList<Vip>();
	
	private VipAdapter adapter;
	
	private Title title;
	
	private LoadingBackGround loadingBg;
    private NoBackGround noBg;
	private RelativeLayout rlAll;
	
	/**
	 * True when the next getData call comes from refresh or load-more, so the full-screen loading
	 * view is skipped; getData resets it once read, so a later retry shows the loading view again.
	 */
	private boolean isFresh = false;
	/**
	 * One-based page number sent with each request; load-more raises it before the request and
	 * loadMoreFailed lowers it on failure, e.g. a failed load of page 3 leaves it at 2.
	 */
	private int currPage = 1;
	
	private PtrClassicFrameLayout refresh_list_layout;
	private LoadMoreListViewContainer listViewContainer;
	/**
	 * Handle of the request in flight; getData cancels it before starting another, so a refresh
	 * and a load-more never both append to listVip.
	 */
	private Cancelable cancelable;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip);
		
		// Order matters: initListView creates the adapter and footer container that getData's
		// callback uses.
		initUI();
		initListView();
		getData();
	}
	

	/**
	 * 初始化标题
	 */
	private void initUI() {
		loadingBg =  (LoadingBackGround) findViewById(R.id.loading);
		noBg = (NoBackGround) findViewById(R.id.nobg);
		rlAll = (RelativeLayout) findViewById(R.id.rl_goodsoldout);
		
		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, R.string.main_vip, 0, false);
		
		title.setIvBackOnClickListener(new OnIvBackListener() {
			
			@Override
			public void OnClick() {
				VIPActivity.this.finish();
				VIPActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
	}
	//初始化ListView
	private void initListView() {
		
		 refresh_list_layout = (PtrClassicFrameLayout) findViewById(R.id.refresh_list_view_ptr_frame); 
		 refresh_list_layout.setVisibility(View.VISIBLE);
		 
		 listViewContainer = (LoadMoreListViewContainer) findViewById(R.id.list_view_container);  
		 listViewContainer.useDefaultFooter();  
		 listViewContainer.setAutoLoadMore(true);
		 listViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Rows are already on screen, so the loading view is not shown for the next page.
				isFresh = true;
				currPage = currPage + 1;
				getData();
			}
		});
		lvVip = (ListView) findViewById(R.id.list_cards);
		adapter = new VipAdapter(listVip, VIPActivity.this);
		lvVip.setAdapter(adapter);
		
		refresh_list_layout.setPullToRefresh(true);
		
		TTRefreshHeader header = new TTRefreshHeader(this);
		header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		header.setPadding(0, ScreenUtils.dip2px(this, 15), 0,ScreenUtils.dip2px(this, 10));
		refresh_list_layout.setLoadingMinTime(1000);
		refresh_list_layout.setDurationToCloseHeader(800);
		refresh_list_layout.setHeaderView(header);
		refresh_list_layout.addPtrUIHandler(header);
		refresh_list_layout.setPullToRefresh(false);
		refresh_list_layout.isKeepHeaderWhenRefresh();
		refresh_list_layout.setPtrHandler(new PtrHandler(){
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Restarting from page 1 makes the response callback clear listVip before filling
				// it, so refreshed rows replace the old ones.
				isFresh = true;
				currPage = 1;
				getData();	
				// Runs right after the request is started, so the header closes without waiting
				// for the response.
				frame.refreshComplete();
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,	View content, View header) {
				// Pulling down is allowed only while the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, lvVip, header);
			}
			
		});
	}


	private void getData() {
		if(cancelable != null){
			cancelable.cancel();
		}
		// Offline, a pending load-more page is rolled back, and the no-network panel appears only
		// when no rows are shown.
		if(!NetWorkUtil.isNetworkAvailable(VIPActivity.this)){
			loadMoreFailed();
			showNoWifi();
			ToastHelper.showToast(this, this.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
		}else{
			if(!isFresh){
				showLoading();
			}
			// Cleared here so the flag affects only this one call.
			isFresh = false;
			JSONObject obj = new JSONObject();
			String json = "";
			try {
				// The query is a JSON object with busiID and type "1", URL-encoded; if building or
				// encoding fails, json stays empty and the request is still sent.
				obj.put("busiID", App.getApplication().getuShopbusiid());
				obj.put("type", "1");
				json = URLEncoder.encode(obj.toString(), "utf-8");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// For page 2 this is ENDUSERS followed by the encoded JSON and "&perPage=10&page=2".
			RequestParams params = new RequestParams(COMMONURLUSHOP.ENDUSERS + json+"&perPage=10"+"&page="+currPage);
			params.addHeader("AccessKey", App.getApplication().getuShopaccesskey());
			params.addHeader("Timestamp", App.getApplication().getData());
			params.addHeader("Version", App.getApplication().getCurrentVersion()+"");
			params.addHeader("CallSrc", "1");
			params.addHeader("Language", "CN");
			cancelable = x.http().request(HttpMethod.GET, params, new CommonCallback<String>() {
				
				@Override
				public void onSuccess(String result) {
					if(result == null){
						showNoWifi();
					}else{
						try {
							JSONObject jsonObject = new JSONObject(result);
							String retCode = jsonObject.getString("retCode");
							switch (retCode) {
							case "0":
								// An empty-string data field means no users and is handled like an
								// empty page.
								if(!jsonObject.getString("data").equals("")){
									JSONObject objData = jsonObject.getJSONObject("data");
									
									// Only page 1 clears, so later pages append to what is shown.
									if (currPage == 1) {
										listVip.clear();
									}
									JSONArray jsonArray = objData.getJSONArray("users");
									for(int i = 0; i < jsonArray.length(); i++){
										JSONObject objs = jsonArray.getJSONObject(i);
										Vip vip = new Vip();
										vip.setId(objs.getString("id"));
										vip.setBusiId(objs.getString("busiId"));
										vip.setOpenId(objs.getString("openId"));
										vip.setNickName(objs.getString("nickname"));
										vip.setMobile(objs.getString("mobile"));
										vip.setEmail(objs.getString("email"));
										vip.setSex(objs.getString("sex"));
										vip.setEmailStatus(objs.getString("emailStatus"));
										vip.setPhoneStatus(objs.getString("phoneStatus"));
										vip.setLoginTime(objs.getString("loginTime"));
										vip.setAccessKey(objs.getString("accessKey"));
										vip.setValidEndTime(objs.getString("validEndTime"));
										// The img value is joined to COMMON_HEAD to form the
										// avatar address.
										vip.setImageUrl(COMMONURLUSHOP.COMMON_HEAD+objs.getString("img"));
										vip.setAddress(objs.getString("address"));
										vip.setIncome(objs.getDouble("income"));
										listVip.add(vip);
									}
									adapter.notifyDataSetChanged();  
									// Reports the page to the footer: a page with users gets
									// (false, true), an empty page (true, false).
									if(jsonArray.length()>0){
										listViewContainer.loadMoreFinish(false, true); 
									}else{
										listViewContainer.loadMoreFinish(true, false);
									}
								}else{
									listViewContainer.loadMoreFinish(true, false);
								}
								// After a successful response the list is shown if any rows exist,
								// otherwise the no-data panel.
								if (listVip.size() > 0) {
									showData();
								} else {
									showNodata();
								}
								// Returns so the failure handling below runs only for a retCode
								// other than "0".
								return;
							default:
								break;
							}
							
							// Any other retCode undoes the page step and keeps existing rows
							// visible; the no-network panel appears only when the list is empty.
							loadMoreFailed();
							if (listVip.size() > 0) {
								showData();
							} else {
								showNoWifi();
							}
							
						} catch (JSONException e) {
							// A malformed response, or one missing a field, is treated like a
							// non-zero retCode.
							e.printStackTrace();
							loadMoreFailed();
							if (listVip.size() > 0) {
								showData();
							} else {
								showNoWifi();
							}
						}
						
					}
				}
				
				@Override
				public void onFinished() {
				}
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// Transport errors get the same handling as a bad retCode.
					loadMoreFailed();
					if (listVip.size() > 0) {
						showData();
					} else {
						showNoWifi();
					}
				}
				
				@Override
				public void onCancelled(CancelledException cex) {
				}
			});
		}
	}
	
	/**
	 * Only load-more requests (page above 1) are rolled back; a failed first page leaves currPage
	 * at 1 and the footer untouched.
	 */
	private void loadMoreFailed() {
		if (currPage > 1) {
			currPage = currPage - 1;
			listViewContainer.loadMoreFinish(false, true);
		}
	}

	private void showNoWifi() {
        // Acts only on an empty list, so a failed refresh or load-more never hides rows already
        // shown.
        if (listVip != null && listVip.size() == 0) {
            loadingBg.setVisibility(View.GONE);
            noBg.setVisibility(View.VISIBLE);
            noBg.setBgContent(R.drawable.ic_nowifi,R.string.networkerror,true,R.string.loadagain);
            noBg.setBtnOnClickListener(new OnBtnClickListener() {
				
				@Override
				public void OnClick() {
					// isFresh is false here, so the retry shows the full-screen loading view.
					getData();
				}
			});           
            rlAll.setVisibility(View.GONE);
        }
    }

    private void showNodata() {
        if (listVip != null && listVip.size() == 0) {
            loadingBg.setVisibility(View.GONE);
            noBg.setVisibility(View.VISIBLE);
            // Unlike the no-network panel, this one gets no click listener here.
            noBg.setBgContent(R.drawable.ic_nodata,R.string.nodata,false,R.string.add);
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
}
