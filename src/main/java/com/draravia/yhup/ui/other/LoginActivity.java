/*
 * Logs a user in with a phone number and password, then routes them according to the "from" extra
 * the screen was opened with. The credentials are packed into JSON, URL-encoded and sent as a GET
 * query. A reply code of "0" saves the returned user through AccountUtils. When "from" is "ushop"
 * and the user type is "2", a second request to another service follows; its keys are stored and
 * UShopActivity is opened. Both requests share one cancelable handle, so each new request, the
 * progress dialog's cancel and onDestroy all stop whatever is in flight.
 */
package com.draravia.yhup.ui.other;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.UShopUser;
import com.draravia.yhup.bean.User;
import com.draravia.yhup.common.COMMONURLUSHOP;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.ui.my.AccountActivity;
import com.draravia.yhup.ui.my.JoinShopActivity;
import com.draravia.yhup.ui.my.DealActivity;
import com.draravia.yhup.ui.my.MyOrderActivity;
import com.draravia.yhup.ui.my.ServerActivity;
import com.draravia.yhup.ui.ushop.UShopActivity;
import com.draravia.yhup.utils.AccountUtils;
import com.draravia.yhup.utils.AnimUtils;
import com.draravia.yhup.utils.Base64Encrypt;
import com.draravia.yhup.utils.EventBusUtils;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.CustomProgressDialog;
import com.draravia.yhup.widget.Title;
import com.draravia.yhup.widget.Title.OnIvBackListener;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 登陆界面
 */

public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initUI();
	}

	/**
	 * 初始化界面上的控件信息
	 */

	private void initUI() {

		// "from" may be null, in which case comefrom routes nowhere. It is also forwarded to the
		// register screen.
		from = getIntent().getStringExtra("from");
		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, R.string.login_title, 0, false);
		title.setIvBackOnClickListener(new OnIvBackListener() {

			@Override
			public void OnClick() {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

			}
		});
		tvForget = (TextView) findViewById(R.id.tv_forget);
		tvForget.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(LoginActivity.this, RegisterORPasswordActivity.class);

				// RegisterORPasswordActivity handles both links; this link passes 2 and the
				// register link passes 1.
				intent.putExtra("registerOrPassword", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});

		etPhone = (EditText) findViewById(R.id.et_phone);
		etPassword = (EditText) findViewById(R.id.et_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				login();

			}
		});
		tvRegister = (TextView) findViewById(R.id.tv_register);

		tvRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(LoginActivity.this, RegisterORPasswordActivity.class);

				intent.putExtra("registerOrPassword", 1);
				intent.putExtra("from", from);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

			}
		});

	}

	/**
	 * 登陆流程
	 */

	private void login() {
		// Cancelling the earlier request keeps only one login in flight. Its onCancelled is empty,
		// and its onFinished still hides that request's own dialog.
		if (cancelable != null) {
			cancelable.cancel();
		}
		if (NetWorkUtil.isNetworkAvailable(LoginActivity.this)) {

			if (!TextUtils.isEmpty(etPhone.getText().toString())) {
				if (!TextUtils.isEmpty(etPassword.getText().toString())) {
					// The password has to be at least 6 characters long. A shorter one gets the
					// same prompt as an empty one.
					if (etPassword.getText().length() >= 6) {
						JSONObject obj = new JSONObject();
						String json = "";
						try {
							obj.put("account", etPhone.getText().toString());
							// The password goes through Base64Encrypt.getBase64 before it is put
							// into the JSON body.
							obj.put("password", Base64Encrypt.getBase64(etPassword.getText().toString()));
							// Encoding is needed because the JSON is appended as a query value. If
							// building or encoding fails, json stays "" and the request is still
							// sent with an empty data value.
							json = URLEncoder.encode(obj.toString(), "utf-8");
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(LoginActivity.this);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setMessage(R.string.login_inthelogin);
						// Touching outside the dialog is disabled, so only a dialog cancel such as
						// the back key aborts the login request.
						progressDialog.setOnCancelListener(new OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {
								if (cancelable != null) {
									cancelable.cancel();
								}
							}
						});

						RequestParams params = new RequestParams(COMMONURLYHUP.USER + "?data=" + json);
						params.addHeader("AccessKey", "111");
						params.addHeader("Timestamp", App.getApplication().getData());
						params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
						params.addHeader("CallSrc", "5");
						params.addHeader("Language", "CN");

						// The handle is kept so that a second tap, the dialog's cancel, loginUshop
						// or onDestroy can stop this request.
						cancelable = x.http().request(HttpMethod.GET, params, new CommonCallback<String>() {

							@Override
							public void onSuccess(String result) {

								try {
									JSONObject jsonObject = new JSONObject(result);
									Log.i("success>>>>>>>>>>>>>>", jsonObject.optString("retCode"));

									String retCode = jsonObject.getString("retCode");

									switch (retCode) {
									case "0":
										// Only the first entry of data.users is read. Any missing
										// field makes getString throw, which lands in the catch
										// below with the login_failed toast. AccountUtils.saveData
										// is never reached in that case, so no partial user is
										// saved.
										JSONObject obj = jsonObject.getJSONObject("data").getJSONArray("users").getJSONObject(0);

										User user = new User();
										user.setBusId(obj.getString("busiId"));
										user.setAccesskey(obj.getString("accessKey"));
										user.setLoginTime(obj.getString("loginTime"));
										user.setSex(obj.getString("sex"));
										user.setNickName(obj.getString("nickname"));
										// The image value is stored as a full URL by prefixing
										// COMMONURLYHUP.COMMON_PIC.
										user.setImageUrl(COMMONURLYHUP.COMMON_PIC + obj.getString("img"));
										user.setPhoneStatus(obj.getString("phoneStatus"));
										user.setEmailStatus(obj.getString("emailStatus"));
										user.setUserId(obj.getString("id"));
										user.setAddress(obj.getString("address"));
										user.setEmail(obj.getString("email"));
										user.setIncome(obj.getString("income"));
										user.setEndTime(obj.getString("validEndTime"));
										user.setMobile(obj.getString("mobile"));
										user.setOpenId(obj.getString("openId"));
										user.setUserType(obj.getString("userType"));

										// The user is saved before comefrom runs, so the screens
										// opened from there start after the new login is stored.
										AccountUtils.saveData(user);

										comefrom();

										// 商家登录成功后自己关闭本页，在它答复前关闭会取消它
										if (!"ushop".equals(from) || !"2".equals(App.getApplication().getUserType())) {
											finish();
										}

										break;
									// "208" shows the password-error message. Every other non-"0"
									// code falls to the generic login_failed toast.
									case "208":
										ToastHelper.showToast(LoginActivity.this, R.string.login_passworderror, Toast.LENGTH_SHORT);

										break;

									default:
										ToastHelper.showToast(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT);

										break;
									}

								} catch (JSONException e) {
									e.printStackTrace();
									ToastHelper.showToast(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT);
								}
							}

							@Override
							public void onError(Throwable arg0, boolean arg1) {
								ToastHelper.showToast(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT);
								Log.i("onError>>>>>>>>>>>>>>", arg0.toString());

							}

							@Override
							public void onCancelled(CancelledException arg0) {

							}

							// onFinished runs after success, error and cancel alike, so the dialog
							// is hidden on every path.
							@Override
							public void onFinished() {
								progressDialog.hideProgressDialog();

							}
						});
						progressDialog.show();
					} else {
						ToastHelper.showToast(LoginActivity.this, R.string.login_inputpassword, Toast.LENGTH_SHORT);
					}
				} else {
					ToastHelper.showToast(LoginActivity.this, R.string.login_inputpassword, Toast.LENGTH_SHORT);
				}
			} else {
				ToastHelper.showToast(this, R.string.login_inputaccount, Toast.LENGTH_SHORT);
			}
		} else {
			ToastHelper.showToast(this, R.string.networkerror, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Maps the "from" extra to what follows a successful login. An unknown value does nothing and
	 * a null one is skipped. Except for the "ushop" merchant path, the caller then finishes this
	 * screen, so the opened screen replaces the login.
	 */
	private void comefrom() {
		if (from != null) {
			switch (from) {
			case "ushop":
				// The null check comes first, so a missing user type goes to JoinShopActivity
				// instead of throwing.
				if (App.getApplication().getUserType() != null && App.getApplication().getUserType().equals("2")) {
					loginUshop();
				} else {
					// 不是商家用户，跳转到申请页面
					Intent intent = new Intent(LoginActivity.this, JoinShopActivity.class);
					startActivity(intent);
				}
				break;

			// "gooddetail" opens no screen; it only posts an update event and then the login
			// screen closes.
			case "gooddetail":
				// 刷新商品详情的人数
				EventBusUtils.notifyGooddetailUpdate();
				break;
			case "myorder":
				startActivity(new Intent(LoginActivity.this, MyOrderActivity.class));
				break;

			case "account":
				startActivity(new Intent(LoginActivity.this, AccountActivity.class));
				break;

			case "server":
				startActivity(new Intent(LoginActivity.this, ServerActivity.class));
				break;
			case "deal":
				startActivity(new Intent(LoginActivity.this, DealActivity.class));
				break;

			default:
				break;
			}
		}
	}

	// 登录商家版
	private void loginUshop() {
		// This second request uses values held by App rather than the typed fields: the phone as
		// account, an empty password, and the access key as endUserKey.
		if (NetWorkUtil.isNetworkAvailable(activity)) {
			// 复位
			if (cancelable != null) {
				// Cancelling here also stops the first login request if it has not fully finished.
				cancelable.cancel();
			}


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

			final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(activity);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {

					if (cancelable != null) {
						cancelable.cancel();
					}
				}
			});


			// The encoded JSON is appended directly to COMMONURLUSHOP.WSUSERS, without the
			// "?data=" key the first request adds.
			RequestParams params = new RequestParams(COMMONURLUSHOP.WSUSERS + json);
			params.addHeader("AccessKey", "ss");
			params.addHeader("Timestamp", App.getApplication().getData());
			params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
			params.addHeader("CallSrc", "1");
			params.addHeader("Language", "CN");
			cancelable = x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {

				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {

					ToastHelper.showToast(activity, "获取商家信息失败", Toast.LENGTH_SHORT);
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

						String retCode = jsonObject.getString("retCode");

						switch (retCode) {
						case "0":


							// Here "data" is a single object, unlike the users array in the first
							// login's reply.
							JSONObject obj = jsonObject.getJSONObject("data");
							UShopUser user = new UShopUser();
							user.setUserId(obj.getString("id"));
							user.setBusId(obj.getString("busiId"));
							user.setMobile(obj.getString("mobile"));
							user.setImageUrl(COMMONURLUSHOP.COMMON_PIC + obj.getString("img"));
							user.setEmail(obj.getString("email"));
							user.setSex(obj.getString("sex"));
							user.setEmailStatus(obj.getString("emailStatus"));
							user.setPhoneStatus(obj.getString("phoneStatus"));
							user.setLoginTime(obj.getString("loginTime"));
							user.setAccesskey(obj.getString("accessKey"));
							user.setEndTime(obj.getString("validEndTime"));

							// The keys are written to shared preferences with commit, which is
							// synchronous, and also set on App. The "phone" key is overwritten
							// with the mobile number from this reply.
							SharedPreferences.Editor editor = App.getApplication().getSharedPreferences().edit();
							editor.putString("uShopaccesskey", user.getAccesskey());
							editor.putString("uShopbusiid", user.getBusId());
							editor.putString("uShopid", user.getUserId());
							editor.putString("phone", user.getMobile());
							editor.commit();

							App.getApplication().setuShopaccesskey(user.getAccesskey());
							App.getApplication().setuShopbusiid(user.getBusId());
							App.getApplication().setuShopid(user.getUserId());
							App.getApplication().setPhone(user.getMobile());
							// 跳转到商家首页
							Intent intentShop = new Intent(activity, UShopActivity.class);
							// Opening UShopActivity with the left-slide animation is the only way
							// this path leaves the login screen.
							startActivity(intentShop);
							// 动画
							AnimUtils.slideLeft(activity);

							// Finishing happens here, after the merchant reply, which is why
							// login's success branch skips finish for this case.
							LoginActivity.this.finish();
							break;
						// A non-"0" code or a JSON error only shows a toast and leaves the login
						// screen open, so the user can try again.
						default:
							ToastHelper.showToast(activity, "获取商家信息失败", Toast.LENGTH_SHORT);

							break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
						ToastHelper.showToast(activity, "获取商家信息失败", Toast.LENGTH_SHORT);
					}

				}
			});
			progressDialog.show();
		} else {
			ToastHelper.showToast(activity, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A request still running when the screen is destroyed is cancelled here.
		if (cancelable != null) {
			cancelable.cancel();
		}
	}

	private Title title;

	private TextView tvForget;

	private EditText etPhone;

	private EditText etPassword;

	private Button btnLogin;

	private TextView tvRegister;

	private String from;// 来自哪个界面
	/**
	 * One handle is shared by the login and merchant requests, and it is replaced each time either
	 * request starts.
	 */
	private Cancelable cancelable;
}
