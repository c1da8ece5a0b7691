/*
 * Shows a form for adding a shipping address or editing an existing one, and sends it to the
 * server. The mode comes from the "addresstype" extra, and in edit mode the form is pre-filled
 * from the passed Address. The province, city and county rows open an AddressDialog for one level
 * at a time, and onEvent stores each pick in provin, city and area. Each pick clears the levels
 * below it, and only a county pick sets areaid. Saving checks the fields, then POSTs a new address
 * or PUTs to the address's own URL, and on success notifies listeners through EventBusUtils and
 * closes.
 */
package com.draravia.yhup.ui.my;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.Address;
import com.draravia.yhup.bean.Provincialcity;
import com.draravia.yhup.common.COMMONURLYHUP;
import de.greenrobot.event.EventBus;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.utils.EventBusUtils;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.AddressDialog;
import com.draravia.yhup.widget.CustomProgressDialog;
import com.draravia.yhup.widget.Title;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 新增或者修改地址
 */
public class AddORModifyAddressActivity extends BaseActivity implements View.OnClickListener{

	private Title title;
	private TextView tvProvince;
	private TextView tvCity;
	private TextView tvArea;
	private TextView tvSave;
	private EditText etName;//收货人
	private EditText etPhone;//手机号码
	private EditText etAddress;//详细地址
	private RelativeLayout rlProvince;
	private RelativeLayout rlCity;
	private RelativeLayout rlArea;
	private CheckBox cbSelection;// 设为默认地址checkbox
	
	private Provincialcity provin;//省
	private Provincialcity city;//市
	private Provincialcity area;//县
	/**
	 * Empty until a county is picked; an empty value means the province–city–county chain is
	 * incomplete and blocks saving.
	 */
	private String areaid = "";//最后一级的Id
	/**
	 * 1 means edit an existing address; any other value, including the default 0, means add.
	 */
	private int addresstype;
	private Address address;
	/**
	 * 1 when opened from the order flow, which makes a successful save also notify the order
	 * confirmation page.
	 */
	private int from;
	/**
	 * Handle of the request in flight, kept so it can be cancelled by a new save, by cancelling
	 * the progress dialog, or in onDestroy.
	 */
	private Callback.Cancelable cancelable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addormodifyaddress);
		initUI();
	}

	private void initUI() {
		from = getIntent().getIntExtra("fromorder", 0);
		// Registered here and unregistered in onDestroy, so onEvent receives Provincialcity picks
		// only while this screen exists.
		EventBus.getDefault().register(this);
		addresstype = getIntent().getIntExtra("addresstype", 0);
		title = (Title) findViewById(R.id.title);
		tvProvince = (TextView) findViewById(R.id.tv_province);
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvArea = (TextView) findViewById(R.id.tv_area);
		tvSave = (TextView) findViewById(R.id.tv_save);
		tvSave.setOnClickListener(this);
		etName = (EditText) findViewById(R.id.et_name);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etAddress = (EditText) findViewById(R.id.et_address);
		rlProvince = (RelativeLayout) findViewById(R.id.rl_province);
		rlProvince.setOnClickListener(this);
		rlCity = (RelativeLayout) findViewById(R.id.rl_city);
		rlCity.setOnClickListener(this);
		rlArea = (RelativeLayout) findViewById(R.id.rl_area);
		rlArea.setOnClickListener(this);
		cbSelection = (CheckBox) findViewById(R.id.cb_selection);
		if(addresstype == 1){//修改
			title.setTitle(R.drawable.ic_back, R.string.address_modifyaddress, 0, false);
			// Edit mode needs the "address" extra with non-null name, province, city and area,
			// because each of them is dereferenced below.
			address = (Address) getIntent().getSerializableExtra("address");
			etName.setText(address.getPutName());
			etName.setSelection(address.getPutName().length());
			etPhone.setText(address.getPutMobile());
			etAddress.setText(address.getAddress());
			provin = address.getProvin();
			city = address.getCity();
			area = address.getArea();
			tvProvince.setText(provin.getAreaName());
			tvCity.setText(city.getAreaName());
			tvArea.setText(area.getAreaName());
			// Pre-filling areaid lets an unchanged address be saved straight away, without picking
			// the region again.
			areaid = area.getAreaID();
			cbSelection.setChecked(address.isCheck());
		}else{//新增
			title.setTitle(R.drawable.ic_back, R.string.address_addaddress, 0, false);
		}
		title.setIvBackOnClickListener(new Title.OnIvBackListener() {
			
			@Override
			public void OnClick() {
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		});
	}
	
	/**
	 * The checks run in order and stop at the first failure, so only one hint toast shows at a
	 * time: name, phone, detail address, then region.
	 */
	private void addorModify(){
		if(TextUtils.isEmpty(etName.getText().toString())){
			ToastHelper.showToast(this,R.string.address_consigneetips,Toast.LENGTH_SHORT);
		}else if(TextUtils.isEmpty(etPhone.getText().toString())){//收货人电话
			ToastHelper.showToast(this, R.string.address_phonetips,Toast.LENGTH_SHORT);
		}else if(TextUtils.isEmpty(etAddress.getText().toString())){//详细地址
			ToastHelper.showToast(this,R.string.address_addresstips,Toast.LENGTH_SHORT);
		}else if(areaid.equals("")){//选择省市县
			ToastHelper.showToast(this,R.string.address_choosepca,Toast.LENGTH_SHORT);
		}else{
			// Drops any earlier save still in flight, so a double tap on save sends only the
			// latest request.
			if(cancelable != null){
				cancelable.cancel();
			}
			if(!NetWorkUtil.isNetworkAvailable(AddORModifyAddressActivity.this)){
				ToastHelper.showToast(AddORModifyAddressActivity.this, R.string.networkerror, Toast.LENGTH_SHORT);
			}else{
				final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(AddORModifyAddressActivity.this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface arg0) {
						// Backing out of the progress dialog cancels the request, so its callbacks
						// do not run.
						if(cancelable != null){
							cancelable.cancel();
						}
					}
				});
				JSONObject obj = new JSONObject();
				// If building the body fails, json stays empty and the request is still sent with
				// that body.
				String json = "";
				try {
					obj.put("areaId", areaid);
					obj.put("address", etAddress.getText().toString());
					obj.put("putName", etName.getText().toString());
					obj.put("putMobile", etPhone.getText().toString());
					// The default flag goes to the server as the string "1" or "0", not as a
					// boolean.
					obj.put("isDis", cbSelection.isChecked() ? "1" : "0");
					json = obj.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				RequestParams params ;
				// Editing targets the address's own URL (list URL plus "/" plus its id). Adding
				// targets the list URL for the current user.
				if(addresstype==1){
					params = new RequestParams(new StringBuilder().append(COMMONURLYHUP.ADDRESSES)
							.append(App.getApplication().getId()).append("/addresses")
							.append("/").append(address.getId()).toString());
					params.setBodyContent(json);
				}else{
					params = new RequestParams(new StringBuilder().append(COMMONURLYHUP.ADDRESSES)
							.append(App.getApplication().getId()).append("/addresses").toString());
					params.setBodyContent(json);
				}
				params.addHeader("AccessKey", App.getApplication().getAccesskey());
				params.addHeader("Timestamp", App.getApplication().getData());
				params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
				// These headers match the ones AddressActivity sends when it loads the list.
				params.addHeader("CallSrc", "5");
				params.addHeader("Language", "CN");
				HttpMethod method;
				if(addresstype==1){
					method = HttpMethod.PUT;
				}else{
					method = HttpMethod.POST;
				}
				cancelable = x.http().request(method, params, new CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						System.out.print(result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							Log.i("success>>>>>>>>>>>>>>", jsonObject.toString());
							String retCode = jsonObject.getString("retCode");
							// Only retCode "0" counts as success. Any other code shows a failure
							// toast and keeps the form open so the user can retry. A response
							// without retCode throws and is only logged.
							switch (retCode) {
							case "0":
								EventBusUtils.notifyAddressModifyupdate();//通知收获地址管理列表页
								if(from==1){
									EventBusUtils.notifyBalanceAddressUpdate();//通知确认订单页面
								}
								AddORModifyAddressActivity.this.finish();
								break;
							default:
								ToastHelper.showToast(AddORModifyAddressActivity.this, R.string.failure, Toast.LENGTH_SHORT);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFinished() {
						// onFinished hides the dialog after success, error and cancel, so no
						// branch needs to hide it itself.
						progressDialog.hideProgressDialog();
					}
					
					
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						System.out.print(ex.toString());
						ToastHelper.showToast(AddORModifyAddressActivity.this, R.string.failure, Toast.LENGTH_SHORT);
					}
					@Override
					public void onCancelled(CancelledException cex) {
						
					}

				});
				progressDialog.show();
			}
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.rl_province://省
			// The number passed to AddressDialog is the level being picked (1 province, 2 city, 3
			// county), and levels 2 and 3 also get the parent already chosen.
			new AddressDialog(this, 1).builder().show();
			break;
		case R.id.rl_city:// 市
			// A city cannot be picked before a province, nor a county before a city, so the parent
			// passed on is never null.
			if(provin==null){
				ToastHelper.showToast(this, R.string.address_choosep, Toast.LENGTH_SHORT);
			}else{
				new AddressDialog(this, 2,provin).builder().show();
			}
			break;
		case R.id.rl_area:// 县
			if(city==null){
				ToastHelper.showToast(this, R.string.address_choosec, Toast.LENGTH_SHORT);
			}else{
				new AddressDialog(this, 3,city).builder().show();
			}
			break;
		case R.id.tv_save://保存
			addorModify();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 选择省市县事件
	 */
	public void onEvent(Provincialcity provincialcity) {
		// Events are dispatched on getType(); types other than 1, 2 and 3 are ignored.
		if(provincialcity!=null){
			switch (provincialcity.getType()) {
			case 1:
				provin = provincialcity;
				// A new province invalidates the city and county below it. For example, picking a
				// province after a complete address leaves areaid empty, and save asks for the
				// region again.
				city = null;
				area = null;
				areaid = "";
				tvProvince.setText(provin.getAreaName());
				tvCity.setText("");
				tvCity.setHint(R.string.address_choose);
				tvArea.setText("");
				tvArea.setHint(R.string.address_choose);
				break;
			case 2:
				city = provincialcity;
				area = null;
				areaid = "";
				tvCity.setText(city.getAreaName());
				tvArea.setText("");
				tvArea.setHint(R.string.address_choose);
				break;
			case 3:
				area = provincialcity;
				tvArea.setText(area.getAreaName());
				// Only a county pick completes the chain and makes the form savable.
				areaid = area.getAreaID();
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if(cancelable !=null){
			cancelable.cancel();
		}
	}
}
