/*
 * Shows a shop owner's income screen. On creation it fetches the month, total and withdrawable
 * amounts with a GET request. When that response marks an Alipay account as bound, it chains a
 * second request for the account details. Taps route to the detail, withdrawal or binding screens,
 * but changes to the binding first pass a password dialog whose login request must return code 0.
 * Each of the three requests keeps its Cancelable in a field so a repeat call cancels the earlier
 * one, and response values stored in isBind, withdrawalMoney and account decide what later taps
 * do.
 */
package com.draravia.yhup.ui.ushop;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.AlipayAccount;
import com.draravia.yhup.common.COMMONURLUSHOP;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.utils.Base64Encrypt;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.StringUtils;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.CustomProgressDialog;
import com.draravia.yhup.widget.PromoteNameDialog;
import com.draravia.yhup.widget.Title;
import com.draravia.yhup.widget.Title.OnIvBackListener;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Registers itself as the click listener for each tappable view in initUI, so onClick dispatches
 * purely by view id.
 */
public class InComeActivity extends BaseActivity implements OnClickListener{

	private Title title;
	private TextView tvDetail,tvAlipay,tvMonth,tvAll,tvWithdrawal,tvWithdrawals,tvPhone,tvChange;
	private RelativeLayout rlHasBind;
	/**
	 * Static so it outlives this instance; onStart reloads income when it is true and then clears
	 * it, and nothing in this class sets it true.
	 */
	public static boolean isWithdrawal=false;
	/**
	 * Copied from bindAlipay in the income response, where 1 means bound; it stays 0 until that
	 * response arrives, so a withdrawal tap before then opens the binding flow.
	 */
	private int isBind;
	/**
	 * Withdrawable amount from the income response, handed to WithdrawalActivity as an extra.
	 */
	private double withdrawalMoney;
	/**
	 * Filled only by a successful getAuthor response and null until then, which onClick checks
	 * before opening the password-change screen.
	 */
	private AlipayAccount account;
	/**
	 * The code constants must stay compile-time constants because login uses them as switch case
	 * labels, each paired with the message shown for it.
	 */
	private final static String LOGIN_FAILED_STRING = "验证失败，请重试。";
    private final static String LOGIN_FAILED_CODE = "1004";
    private final static String LOGIN_PASSWORDERROR_STRING = "密码错误";
    private final static String LOGIN_PASSWORDERROR_CODE = "208";
    /**
     * One handle per request kind; each request method cancels its own previous call before
     * starting a new one.
     */
    private Callback.Cancelable cancelableMoney,cancelableAuthor,cancelableLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_income);
    	// Views must be bound before getData, since its callback writes straight into them.
    	initUI();
    	getData();
    }

	private void initUI() {
		title=(Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, R.string.main_income, 0, false);
		// The back arrow closes the screen with a right slide, the reverse of the left slide used
		// when opening screens from here.
		title.setIvBackOnClickListener(new OnIvBackListener() {
			@Override
			public void OnClick() {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);			
			}
		});
		
		tvDetail=(TextView) findViewById(R.id.tv_income_detail);
		tvDetail.setOnClickListener(this);
		tvAlipay=(TextView) findViewById(R.id.tv_income_alipay);
		tvAlipay.setOnClickListener(this);
		tvMonth=(TextView) findViewById(R.id.tv_income_month);
		tvAll=(TextView) findViewById(R.id.tv_income_all);
		tvWithdrawal=(TextView) findViewById(R.id.tv_income_withdrawal);
		tvWithdrawal.setOnClickListener(this);
		tvWithdrawals=(TextView) findViewById(R.id.tv_income_withdrawals);
		tvWithdrawals.setOnClickListener(this);
		rlHasBind=(RelativeLayout) findViewById(R.id.rl_income_hasbind);
		rlHasBind.setOnClickListener(this);
		tvPhone=(TextView) findViewById(R.id.tv_income_phone);
		tvChange=(TextView) findViewById(R.id.tv_income_withdrawalspassword);
		tvChange.setOnClickListener(this);
	}

	private void getData() {
		if(cancelableMoney!=null){
			cancelableMoney.cancel();
		}
		// When offline, only a toast is shown and fields keep whatever values they already had.
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastHelper.showToast(this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
			return;
		}else{
			JSONObject obj = new JSONObject();
			// If encoding throws, json stays empty and the request is still sent with an empty
			// data parameter.
			String json = "";
			try {
				obj.put("type", "1");
				// The JSON goes into a query string, so it is URL-encoded: {"type":"1"} becomes
				// %7B%22type%22%3A%221%22%7D.
				json = URLEncoder.encode(obj.toString(), "utf-8");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// URL is the base, then the shop id, then "/income?data=" and the encoded JSON.
			RequestParams params=new RequestParams(COMMONURLUSHOP.INCOME+App.getApplication().getuShopid()+"/income?data="+json);
			// The same five headers are added to every request in this class.
			params.addHeader("AccessKey", App.getApplication().getuShopaccesskey());
			params.addHeader("Timestamp", App.getApplication().getData());
			params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
			params.addHeader("CallSrc", "1");
			params.addHeader("Language", "CN");
			cancelableMoney=x.http().request(HttpMethod.GET, params, new CommonCallback<String>(){

				// Cancel, error and finish do nothing, so a failed load leaves the views at their
				// layout defaults with no message.
				@Override
				public void onCancelled(CancelledException cex) {
					
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					
				}

				@Override
				public void onFinished() {

				}

				@Override
				public void onSuccess(String result) {
					if(result!=null){
						try {
							Log.i("vip json>>>>>>>>>", result);
							JSONObject jsonObject = new JSONObject(result);
							// A missing retCode or data key throws JSONException, caught below,
							// leaving the screen unchanged; any retCode other than "0" is ignored.
							String retCode = jsonObject.getString("retCode");
							JSONObject objData=jsonObject.getJSONObject("data");
							switch (retCode) {
							case "0":
								isBind=objData.getInt("bindAlipay");
								tvMonth.setText(objData.getString("monthIncome"));
								tvAll.setText(objData.getString("sumIncome"));
								withdrawalMoney=objData.getDouble("canWithdraw");
								// Shown with two decimals, so 12.5 displays as 12.50.
								tvWithdrawal.setText(String.format("%.2f", withdrawalMoney));
								// Bound: show the account row and password-change link, hide the
								// bind prompt, and fetch the account so tvPhone can be filled.
								if(isBind==1){
									rlHasBind.setVisibility(View.VISIBLE);
									tvChange.setVisibility(View.VISIBLE);
									tvAlipay.setVisibility(View.GONE);
									getAuthor();
								}else{
									rlHasBind.setVisibility(View.GONE);
									tvChange.setVisibility(View.GONE);
									tvAlipay.setVisibility(View.VISIBLE);
								}
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}	
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_income_detail:
			Intent intentDetail = new Intent(this,IncomeDetailActivity.class);
			startActivity(intentDetail);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		// Tapping the bound account row checks the password with isAdd false, which leads to
		// BindAlipayActivity.
		case R.id.rl_income_hasbind:
			checkPassword(false);
			break;
		// The bind prompt checks the password with isAdd true, which leads to BindStepOneActivity.
		case R.id.tv_income_alipay:
			checkPassword(true);
			break;
		case R.id.tv_income_withdrawalspassword:
			// account is still null if getAuthor has not succeeded; it is requested again and the
			// user must tap once more after it arrives.
			if(account==null){
				getAuthor();
				ToastHelper.showToast(this, "获取支付宝账号", Toast.LENGTH_SHORT);
			}else{
				Intent intents=new Intent(this,BindStepTwoActivity.class);
				intents.putExtra("type", 1);
		    	intents.putExtra("account", account.getAlipayAccount());
		    	intents.putExtra("name", account.getAlipayName());
		    	intents.putExtra("hastitleName", 1);
				startActivity(intents);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
			break;
		case R.id.tv_income_withdrawals:
			// Uses isBind from the latest income response to choose between withdrawing and
			// binding first.
			if(isBind==1){
				Intent intent=new Intent(this,WithdrawalActivity.class);
				intent.putExtra("withdrawalMoney", withdrawalMoney);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}else{
				Intent intent=new Intent(this,BindStepOneActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);				
			}
			break;
		default:
			break;
		}		
	}

	private void getAuthor() {
		if(cancelableAuthor!=null){
			cancelableAuthor.cancel();
		}
		// Unlike getData, being offline here returns without any message.
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			
			return;
		}else{
			RequestParams params=new RequestParams(COMMONURLUSHOP.ALIPAY+App.getApplication().getuShopid()+"/alipay");
			params.addHeader("AccessKey", App.getApplication().getuShopaccesskey());
			params.addHeader("Timestamp", App.getApplication().getData());
			params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
			params.addHeader("CallSrc", "1");
			params.addHeader("Language", "CN");
			cancelableAuthor=x.http().request(HttpMethod.GET, params, new CommonCallback<String>(){
				@Override
				public void onCancelled(CancelledException cex) {

				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					
				}
				@Override
				public void onFinished() {

				}
				@Override
				public void onSuccess(String result) {
					try {
						Log.i("vip json>>>>>>>>>", result);
						JSONObject jsonObject = new JSONObject(result);
						String retCode = jsonObject.getString("retCode");
						JSONObject objData=jsonObject.getJSONObject("data");
						switch (retCode) {
						case "0":
							account=new AlipayAccount();
							// All three keys must be present; a missing one throws and skips the
							// tvPhone update.
							account.setAlipayAccount(objData.getString("alipayAccount"));
							account.setAlipayCompay(objData.getString("alipayCompay"));
							account.setAlipayName(objData.getString("alipayName"));
							// The account is displayed masked through StringUtils.hidePhone.
							tvPhone.setText(StringUtils.hidePhone(account.getAlipayAccount()));
							break;
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}		
	}
	
	private void checkPassword(final boolean isAdd) {
		final PromoteNameDialog dialog=new PromoteNameDialog(this);
		dialog.builder();
		dialog.setTitle("请输入账户密码");
		dialog.setInputType();
		// The button set through setPositiveButton has an empty listener; whether tapping it
		// closes the dialog is decided by PromoteNameDialog.
		dialog.setPositiveButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		dialog.setNegativeButton("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input shorter than 6 characters keeps the dialog open with a toast; 5 characters
				// is rejected, 6 goes on to login.
				if(dialog.getData().length()<6){
					ToastHelper.showToast(InComeActivity.this, "请输入账户密码", Toast.LENGTH_SHORT);
				}else{
					// The dialog is passed along so login can read the password and dismiss it
					// only on success.
					login(dialog,isAdd);
				}
			}
		});
		dialog.show();		
	}

	private void login(final PromoteNameDialog dialog,final boolean isAdd) {
		if(cancelableLogin!=null){
			cancelableLogin.cancel();
		}
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastHelper.showToast(this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
			return;
		} else {
			JSONObject obj = new JSONObject();
			String json = "";
			try {
				// Sends the app's stored phone as the account with the Base64 form of the typed
				// password, URL-encoded the same way as in getData.
				obj.put("account", App.getApplication().getPhone());
				obj.put("password", Base64Encrypt.getBase64(dialog.getData()));
				json = URLEncoder.encode(obj.toString(), "utf-8");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(R.string.checking);
			// Cancelling the progress dialog cancels the request; onCancelled is empty, and
			// onFinished still hides the dialog.
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (cancelableLogin != null) {
						cancelableLogin.cancel();
					}				
				}
			});
			// The whole encoded JSON is appended directly to the WSUSERS URL.
			RequestParams params = new RequestParams(COMMONURLUSHOP.WSUSERS + json);
			params.addHeader("AccessKey", App.getApplication().getuShopaccesskey());
			params.addHeader("Timestamp", App.getApplication().getData());
			params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
			params.addHeader("CallSrc", "1");
			params.addHeader("Language", "CN");
			cancelableLogin = x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Log.i("success>>>>>>>>>>>>>>", jsonObject.toString());
						String retCode = jsonObject.getString("retCode");
						// Code "0" dismisses the password dialog and opens the screen chosen by
						// isAdd; the two known error codes show their own message and return; any
						// other code falls through to the generic failure toast. On failure the
						// password dialog stays open for another try.
						switch (retCode) {
						case "0":
							dialog.dismiss();
							if(isAdd){
								Intent intentAlipay = new Intent(InComeActivity.this, BindStepOneActivity.class);
								startActivity(intentAlipay);
								overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
							}else{
								Intent intent = new Intent(InComeActivity.this, BindAlipayActivity.class);
								intent.putExtra("type", 1);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
							}		
							return;
						case LOGIN_PASSWORDERROR_CODE:
							ToastHelper.showToast(InComeActivity.this, LOGIN_PASSWORDERROR_STRING, Toast.LENGTH_SHORT);
							return;
						case LOGIN_FAILED_CODE:
							// Appends the code to the message, so the toast ends with 1004.
							ToastHelper.showToast(InComeActivity.this, LOGIN_FAILED_STRING +LOGIN_FAILED_CODE, Toast.LENGTH_SHORT);
							return;
						}
						ToastHelper.showToast(InComeActivity.this, LOGIN_FAILED_STRING, Toast.LENGTH_SHORT);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// A network or server error gets the generic failure toast and leaves the
					// password dialog open.
					ToastHelper.showToast(InComeActivity.this, LOGIN_FAILED_STRING, Toast.LENGTH_SHORT);
					return;
				}

				@Override
				public void onCancelled(CancelledException cex) {

				}
				@Override
				public void onFinished() {
					// Runs after success, error or cancel, so the progress dialog is hidden in
					// every case.
					progressDialog.hideProgressDialog();
				}
			});
			// Shown after the request is queued; the handle is already stored, so cancelling this
			// dialog can reach the request.
			progressDialog.show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reload the income figures once a withdrawal has been made
		if(tvAll!=null&&isWithdrawal){
			getData();
			isWithdrawal=false;
		}
	}
}
