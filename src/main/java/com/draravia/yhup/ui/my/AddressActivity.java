/*
 * Loads the user's shipping addresses from the server into a list shared with AddressAdapter, and
 * shows one of three panels: loading, data, or an empty or no-network background. The list loads
 * on creation and is re-fetched whenever an "addressaddormodifyupdate" string event arrives. That
 * event sets isClean so the next successful response replaces the list instead of appending to it.
 * When opened from the order flow (from == 1), tapping an address returns it as the activity
 * result; otherwise taps do nothing.
 */
package com.draravia.yhup.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.adapter.AddressAdapter;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.Address;
import com.draravia.yhup.bean.Provincialcity;
import com.draravia.yhup.common.COMMONURLYHUP;
import de.greenrobot.event.EventBus;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.ui.shopping.BalanceCenterActivity;
import com.draravia.yhup.utils.AnimUtils;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.widget.LoadingBackGround;
import com.draravia.yhup.widget.NoBackGround;
import com.draravia.yhup.widget.Title;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 收获地址
 */
public class AddressActivity extends BaseActivity {

	private Title title;
	private ListView lvContent;
	private AddressAdapter adapter;
	/**
	 * The same List instance is handed to the adapter, so changing it and calling
	 * notifyDataSetChanged is enough to redraw.
	 */
	private List<Address> list = new ArrayList<Address>();
	private LoadingBackGround loadBg;
	private NoBackGround noBg;
	private RelativeLayout rlAll;
	private TextView tvAdd;
	private int from; //从哪里进入收获地址管理===订单页面  --  1
	private Callback.Cancelable cancelable;
	/**
	 * Set by the add-or-modify event so the next successful load clears old entries first. Without
	 * it a refresh would append duplicates.
	 */
	private boolean isClean = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		initUI();
		getData();
		EventBus.getDefault().register(this);
	}

	private void initUI() {
		from = getIntent().getIntExtra("fromorder", 0);
		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, R.string.address_title, 0, false);
		title.setIvBackOnClickListener(new Title.OnIvBackListener() {
			
			@Override
			public void OnClick() {
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		});
		tvAdd = (TextView) findViewById(R.id.tv_add);
		tvAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddressActivity.this,AddORModifyAddressActivity.class);
				startActivity(intent);
			}
		});
		loadBg = (LoadingBackGround) findViewById(R.id.loading);
		noBg = (NoBackGround) findViewById(R.id.nobg);
		rlAll = (RelativeLayout) findViewById(R.id.rl_content);
		lvContent = (ListView) findViewById(R.id.lv_content);
		adapter = new AddressAdapter(list, this,from);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only in the order flow: the chosen Address goes back under "address" with
				// RESULT_OK.
				if(from==1){
					Intent intent = new Intent(AddressActivity.this, BalanceCenterActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("address", list.get(position));
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					finish();
					AnimUtils.slideRight(AddressActivity.this);
				}
			}
		});
	}
	
	/**
	 * 获取收获列表数据
	 */
	private void getData(){
		// Cancels a previous load so two responses cannot both append to the list.
		if(cancelable!=null){
			cancelable.cancel();
		}
		if(!NetWorkUtil.isNetworkAvailable(this)){
			showNoWifi();
		}else{
			showLoading();
			RequestParams params = new RequestParams(new StringBuilder().append(COMMONURLYHUP.ADDRESSES)
					.append(App.getApplication().getId()).append("/addresses").toString());
			params.addHeader("AccessKey", App.getApplication().getAccesskey());
			params.addHeader("Timestamp", App.getApplication().getData());
			params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
			params.addHeader("CallSrc", "5");
			params.addHeader("Language", "CN");
			cancelable = x.http().request(HttpMethod.GET, params, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					System.out.print(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						String retCode = jsonObject.getString("retCode");
						switch (retCode) {
						case "0":
							// Clearing happens only once a success response has arrived, so a
							// failed refresh keeps the old entries on screen.
							if(isClean){
								list.clear();
								isClean = false;
							}
							JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("addresses");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject objs = jsonArray.getJSONObject(i);
								Address address = new Address();
								address.setAddress(objs.getString("address"));
								Provincialcity provin = new Provincialcity();
								Provincialcity city = new Provincialcity();
								Provincialcity area = new Provincialcity();
								// areaName and areaId must each hold at least three '#'-separated
								// parts in province, city, county order. For example "P#C#A" gives
								// province "P", city "C" and county "A", with ids split the same
								// way.
								String[] tempName = objs.getString("areaName").split("#");
								String[] tempId = objs.getString("areaId").split("#");
								provin.setAreaName(tempName[0]);
								provin.setAreaID(tempId[0]);
								city.setAreaName(tempName[1]);
								city.setAreaID(tempId[1]);
								area.setAreaName(tempName[2]);
								area.setAreaID(tempId[2]);
								address.setProvin(provin);
								address.setCity(city);
								address.setArea(area);
								address.setId(objs.getString("id"));
								address.setIsDis(objs.getString("isDis"));
								// The server's "1"/"0" default flag is mirrored into the boolean
								// check state, which AddORModifyAddressActivity uses to pre-set
								// its checkbox.
								if(address.getIsDis().equals("1")){
									address.setCheck(true);
								}else{
									address.setCheck(false);
								}
								address.setPutMobile(objs.getString("putMobile"));
								address.setPutName(objs.getString("putName"));
								list.add(address);
							}
							adapter.notifyDataSetChanged();
							if(list.size()>0){
								showData();
							}else{
								showNodata();
							}
							break;
						default:
							// On a non-zero retCode, a parse failure or a network error, existing
							// entries stay visible, and only an empty list falls back to the
							// no-network panel with a retry button.
							if(list.size()>0){
								showData();
							}else{
								showNoWifi();
							}
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if(list.size()>0){
							showData();
						}else{
							showNoWifi();
						}
					}
				}
				@Override
				public void onFinished() {
					
				}
				
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					if(list.size()>0){
						showData();
					}else{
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
	 * 网络连接失败，或者超时{网络没有链接}
	 */
	private void showNoWifi() {
		// Both background helpers act only when the list is empty, so a failure never hides data
		// already loaded.
		if(list!=null&&list.size()==0){
			loadBg.setVisibility(View.GONE);
			noBg.setVisibility(View.VISIBLE);
			noBg.setBgContent(R.drawable.ic_nowifi, R.string.networkerror, true, R.string.loadagain);
			noBg.setBtnOnClickListener(new NoBackGround.OnBtnClickListener() {

				@Override
				public void OnClick() {
					// The retry button calls getData again, which shows the loading panel and
					// refetches.
					getData();
				}
			});
			rlAll.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 无数据展示
	 */
	private void showNodata() {
		if(list!=null&&list.size()==0){
			loadBg.setVisibility(View.GONE);
			noBg.setVisibility(View.VISIBLE);
			noBg.setBgContent(R.drawable.ic_nodata, R.string.nodata, true,R.string.address_add);
			noBg.setBtnOnClickListener(new NoBackGround.OnBtnClickListener() {

				@Override
				public void OnClick() {
					Intent intent = new Intent(AddressActivity.this,AddORModifyAddressActivity.class);
					startActivity(intent);
				}
			});
			rlAll.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示数据
	 */
	private void showData() {
		loadBg.setVisibility(View.GONE);
		noBg.setVisibility(View.GONE);
		rlAll.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 加载中
	 */
	private void showLoading() {
		loadBg.setVisibility(View.VISIBLE);
		noBg.setVisibility(View.GONE);
		rlAll.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if(cancelable != null){
			cancelable.cancel();
		}
	}
	
	/**
	 * 地址删除、新增或修改通知
	 */
	public void onEvent(String message) {
		if(message.equals("addressdeleteupdate")){
			adapter.notifyDataSetChanged();
			if(list.size()==0){
				showNodata();
			}
		}
		if(message.equals("addressaddormodifyupdate")){
			isClean = true;
			getData();
		}
	}
}
