/*
 * Account management screen: each row tap leads to a sub-screen, a logout confirmation or a
 * merchant login. initUI makes the activity the click listener for every row and shows either the
 * join row or the enter-shop row, based on the user type kept in App. The enter-shop row calls
 * login, which sends a GET with URL-encoded JSON appended to the path. On success it stores the
 * returned merchant keys in shared preferences and in App, opens UShopActivity and finishes
 * matching MainActivity instances. The single cancelable field holds the request in flight, so a
 * repeat tap, a dialog cancel or onDestroy can abort it.
 */
package com.draravia.yhup.ui.my;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.UShopUser;
import com.draravia.yhup.common.COMMONURLUSHOP;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.ui.other.RegisterORPasswordActivity;
import com.draravia.yhup.ui.ushop.UShopActivity;
import com.draravia.yhup.utils.AccountUtils;
import com.draravia.yhup.utils.AnimUtils;
import com.draravia.yhup.utils.AppManager;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.CustomProgressDialog;
import com.draravia.yhup.widget.MyAlertDialog;
import com.draravia.yhup.widget.Title;

import java.net.URLEncoder;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 账户管理
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvAccount;
	private TextView tvAddress;
	private TextView tvBind;
	private TextView tvPassword;
	private Title title;
	private TextView tvLogout;
	private TextView tvJoin;

	/**
	 * Handle of the latest merchant login request; null until login first sends one, then replaced
	 * by each new call.
	 */
	private org.xutils.common.Callback.Cancelable cancelable;
	private TextView tvShop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initUI();

	}

	private void initUI() {
		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, R.string.account_title, 0,false);
		title.setIvBackOnClickListener(new Title.OnIvBackListener() {

			@Override
			public void OnClick() {
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);

			}
		});
		tvLogout = (TextView) findViewById(R.id.tv_logout);
		tvLogout.setOnClickListener(this);
		tvAccount = (TextView) findViewById(R.id.tv_account);
		tvAccount.setOnClickListener(this);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvAddress.setOnClickListener(this);
		tvBind = (TextView) findViewById(R.id.tv_bind);
		tvBind.setOnClickListener(this);
		tvPassword = (TextView) findViewById(R.id.tv_password);
		tvPassword.setOnClickListener(this);
		tvJoin = (TextView) findViewById(R.id.tv_join);
		tvJoin.setOnClickListener(this);
		tvShop = (TextView) findViewById(R.id.tv_shop);
		tvShop.setOnClickListener(this);
		// 商家组，显示进入商家，隐藏加入商家
		if (App.getApplication().getUserType().equals("2")) {
			tvJoin.setVisibility(View.GONE);
			tvShop.setVisibility(View.VISIBLE);
		} else {
			tvJoin.setVisibility(View.VISIBLE);
			tvShop.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_account:
			startActivity(new Intent(AccountActivity.this,
					AccountCenterActivity.class));
			AnimUtils.slideLeft(AccountActivity.this);
			break;
		case R.id.tv_address:
			startActivity(new Intent(AccountActivity.this,
					AddressActivity.class));
			AnimUtils.slideLeft(AccountActivity.this);
			break;
		case R.id.tv_bind:
			startActivity(new Intent(AccountActivity.this,
					BindPhoneActivity.class));
			AnimUtils.slideLeft(AccountActivity.this);
			break;
		case R.id.tv_password:
			Intent intentChange = new Intent(AccountActivity.this,
					RegisterORPasswordActivity.class);
			// The registerOrPassword extra tells RegisterORPasswordActivity which mode to run; the
			// meaning of 3 is decided by that activity.
			intentChange.putExtra("registerOrPassword", 3);
			startActivity(intentChange);
			AnimUtils.slideLeft(AccountActivity.this);
			break;
		case R.id.tv_join:
			Intent intentJoin = new Intent(AccountActivity.this,
					JoinShopActivity.class);
			startActivity(intentJoin);
			// Unlike the other rows, joining also finishes this screen, so it is no longer on the
			// back stack behind JoinShopActivity.
			finish();
			AnimUtils.slideLeft(AccountActivity.this);
			break;
		case R.id.tv_shop:
			login();
			break;
		case R.id.tv_logout:
			// Logout runs only from the positive button. The negative handler is empty, so
			// choosing cancel leaves the session untouched.
			new MyAlertDialog(AccountActivity.this).builder()
					.setTitle(R.string.logout)
					.setPositiveButton(R.string.ok, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 退出登录
							AccountUtils.logOut(AccountActivity.this);
						}
					}).setNegativeButton(R.string.cancle, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}).show();
			break;

		default:
			break;
		}
	}

	/**
	 * 登录
	 */
	private void login() {

		// 判断网络
		if (!NetWorkUtil.isNetworkAvailable(AccountActivity.this)) {
			// With no network the method returns before any request is built or any progress
			// dialog is created.
			ToastHelper.showToast(
					AccountActivity.this,
					getResources().getString(R.string.networkerror),
					Toast.LENGTH_SHORT);
			return;
		}

		// A request still in flight is cancelled first, so only the newest login response can open
		// the shop. The cancelled request's onCancelled does nothing.
		if (cancelable != null) {
			cancelable.cancel();
		}

		// The body is serialized and URL-encoded as UTF-8 so it can be appended to the path. If
		// encoding throws, json stays empty and the request goes to the bare WSUSERS URL.
		JSONObject obj = new JSONObject();
		String json = "";
		try {
			obj.put("account", App.getApplication().getPhone());
			obj.put("password", "");
			obj.put("endUserKey", App.getApplication().getAccesskey());
			json = URLEncoder.encode(obj.toString(), "utf-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The dialog is created before the request but shown only after it is started. Touches
		// outside it are ignored, while cancelling it, for example with back, aborts the request.
		final CustomProgressDialog progressDialog = CustomProgressDialog
				.createDialog(AccountActivity.this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				if (cancelable != null) {
					cancelable.cancel();
				}
			}
		});

		RequestParams params = new RequestParams(COMMONURLUSHOP.WSUSERS + json);

		params.addHeader("AccessKey", "ss");
		params.addHeader("Timestamp", App.getApplication().getData());
		params.addHeader("Version",
				String.valueOf(App.getApplication().getCurrentVersion()));
		params.addHeader("CallSrc", "1");
		params.addHeader("Language", "CN");

		// onFinished hides the progress dialog after success, error or cancellation alike, so no
		// path leaves it on screen.
		cancelable = x.http().request(HttpMethod.GET, params,
				new org.xutils.common.Callback.CommonCallback<String>() {

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						ToastHelper.showToast(AccountActivity.this, "获取商家信息失败",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {
					}

					@Override
					public void onFinished() {
						progressDialog.hideProgressDialog();
					}

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							Log.i("success>>>>>>>>>>>>>>", jsonObject.optString("retCode"));
							// getString throws if retCode is absent, which lands in the catch
							// without a toast. "0" is the only success code; any other value
							// breaks out of the switch to the failure toast below.
							String retCode = jsonObject.getString("retCode");
							switch (retCode) {
							case "0":
								JSONObject obj = jsonObject
										.getJSONObject("data");
								// Every data field is read with getString, so a single missing key
								// throws JSONException before anything is saved or any screen
								// opens.
								UShopUser user = new UShopUser();
								user.setUserId(obj.getString("id"));
								user.setBusId(obj.getString("busiId"));
								user.setMobile(obj.getString("mobile"));
								user.setImageUrl(COMMONURLUSHOP.COMMON_PIC
										+ obj.getString("img"));
								user.setEmail(obj.getString("email"));
								user.setSex(obj.getString("sex"));
								user.setEmailStatus(obj
										.getString("emailStatus"));
								user.setPhoneStatus(obj
										.getString("phoneStatus"));
								user.setLoginTime(obj.getString("loginTime"));
								user.setAccesskey(obj.getString("accessKey"));
								user.setEndTime(obj.getString("validEndTime"));

								// The access key, business id, user id and phone are written with
								// commit, which returns only after the write finishes. They are
								// then copied into App so later in-memory reads see the same
								// values.
								SharedPreferences.Editor editor = App.getApplication()
										.getSharedPreferences().edit();
								editor.putString("uShopaccesskey",
										user.getAccesskey());
								editor.putString("uShopbusiid",
										user.getBusId());
								editor.putString("uShopid",
										user.getUserId());
								editor.putString("phone",
										user.getMobile());
								editor.commit();

								App.getApplication().setuShopaccesskey(
										user.getAccesskey());
								App.getApplication().setuShopbusiid(
										user.getBusId());
								App.getApplication().setuShopid(
										user.getUserId());
								App.getApplication().setPhone(
										user.getMobile());
								Intent intentShop = new Intent(
										AccountActivity.this,
										UShopActivity.class);
								startActivity(intentShop);
								// Any stacked activity whose toString contains MainActivity is
								// finished, so neither it nor this screen stays behind
								// UShopActivity.
								final Stack<Activity> stack = AppManager
										.getActivityStack();
								if (stack != null) {
									for (int i = 0; i < stack.size(); i++) {
										if ((stack.get(i).toString())
												.indexOf("MainActivity") > 0) {
											stack.get(i).finish();
										}
									}
								}
								AnimUtils.slideLeft(AccountActivity.this);
								finish();
								// Returning here skips the failure toast that follows the switch.
								return;
							default:
								break;
							}
							ToastHelper.showToast(AccountActivity.this,
									"获取商家信息失败", Toast.LENGTH_SHORT);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		// Shown last, once the request and callbacks are in place; onFinished hides it.
		progressDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the unfinished request keeps its success path from starting UShopActivity or
		// editing preferences after this screen is destroyed.
		if (cancelable != null) {
			cancelable.cancel();
		}
	}

}
