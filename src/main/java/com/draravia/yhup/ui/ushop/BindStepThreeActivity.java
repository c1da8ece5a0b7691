/*
 * Final step of binding or changing the Alipay account: the user sets a password twice, and the
 * account, name and verification code from the earlier steps are sent to the server. bindAlipay
 * validates the two fields, builds a JSON body and sends it with a POST for a new bind or a PUT
 * for a change. A progress dialog covers the request and can cancel it. On retCode "0" it finishes
 * the step one and step two screens found in AppManager's activity stack, then finishes itself.
 * The hastitleName extra only switches wording between "modify" and "bind" texts.
 */
package com.draravia.yhup.ui.ushop;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.common.COMMONURLUSHOP;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.utils.AppManager;
import com.draravia.yhup.utils.Base64Encrypt;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.CustomProgressDialog;
import com.draravia.yhup.widget.Title;
import com.draravia.yhup.widget.Title.OnIvBackListener;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 绑定支付宝第3步
 */
public class BindStepThreeActivity extends BaseActivity {
	private Title title;
	private EditText etPassword;// 密码
	private EditText etPasswordAgain;// 重复密码
	private Button btnSure;
	/**
	 * Handle of the pending save request; cancelled before a resend and when the progress dialog
	 * is cancelled.
	 */
	private org.xutils.common.Callback.Cancelable cancelableAdd;

	private String account;// 支付宝账号
	private String name;// 支付宝姓名
	private String code;// 验证码
	private int type;// 绑定支付宝还是更换支付宝
	/**
	 * When 1, the title, the dialog message and the result toasts use the modify wording; any
	 * other value, including a missing extra, uses the bind wording.
	 */
	private int hastitleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindstepthree);
		initUI();
	}

	/**
	 * 初始化控件事件
	 */
	private void initUI() {
		hastitleName = getIntent().getIntExtra("hastitleName", 0);
		type = getIntent().getIntExtra("type", 0);
		account = getIntent().getStringExtra("account");
		name = getIntent().getStringExtra("name");
		code = getIntent().getStringExtra("code");
		title = (Title) findViewById(R.id.title);
		if (hastitleName == 1) {
			title.setTitle(R.drawable.ic_back,
					R.string.bindalipay_changepassword, 0, false);
		} else {
			title.setTitle(R.drawable.ic_back, R.string.bindalipay_title, 0,
					false);
		}
		title.setIvBackOnClickListener(new OnIvBackListener() {
			@Override
			public void OnClick() {
				// 返回时关闭当前窗口
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		});
		etPassword = (EditText) findViewById(R.id.et_password);
		etPasswordAgain = (EditText) findViewById(R.id.et_passworda);
		btnSure = (Button) findViewById(R.id.btn_sure);
		btnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				bindAlipay();
			}
		});
	}

	/**
	 * 绑定支付宝
	 */
	private void bindAlipay() {
		// Checks run in order: first field empty, then second empty, then mismatch; only the first
		// failure is reported.
		if (TextUtils.isEmpty(etPassword.getText().toString())) {
			ToastHelper.showToast(this, "请输入密码", 0);
		} else if (TextUtils.isEmpty(etPasswordAgain.getText().toString())) {
			ToastHelper.showToast(this, "请再次输入密码", 0);
		} else if (!etPassword.getText().toString()
				.equals(etPasswordAgain.getText().toString())) {
			ToastHelper.showToast(this, "两次输入密码不一致", 0);
		} else {
			// Drops a previous save still running, so a second tap does not leave two requests in
			// flight.
			if (cancelableAdd != null) {
				cancelableAdd.cancel();
			}
			if (!NetWorkUtil.isNetworkAvailable(this)) {
				ToastHelper.showToast(this,
						getResources().getString(R.string.networkerror), 0);
			} else {
				// If building the JSON throws, json stays the empty string and the request still
				// goes out with that empty body.
				JSONObject obj = new JSONObject();
				String json = "";
				// 请求json数据拼接
				try {
					obj.put("alipayAccount", account);
					obj.put("alipayName", name);
					// alipayCompay is always sent empty and type is always "1" in the body,
					// whatever the screen's type field holds.
					obj.put("alipayCompay", "");
					// The password is passed through Base64Encrypt.getBase64 before it goes into
					// the body.
					obj.put("payPassword",
							Base64Encrypt.getBase64(etPassword.getText()
									.toString()));// Base64加密
					obj.put("type", "1");
					obj.put("authCode", code);
					json = obj.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 创建进度框
				final CustomProgressDialog progressDialog = CustomProgressDialog
						.createDialog(this);
				progressDialog.setCanceledOnTouchOutside(false);
				if (hastitleName == 1) {
					progressDialog.setMessage(R.string.modify);
				} else {
					progressDialog.setMessage(R.string.bind);
				}
				// Cancelling the dialog, with the back key, since outside touches are disabled,
				// also cancels the network request.
				progressDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (cancelableAdd != null) {
							cancelableAdd.cancel();
						}
					}
				});
				RequestParams params = new RequestParams(COMMONURLUSHOP.ALIPAY
						+ App.getApplication().getuShopid() + "/alipay?data=");
				// 请求头
				params.addHeader("AccessKey", App.getApplication()
						.getuShopaccesskey());
				params.addHeader("Timestamp", App.getApplication().getData());
				params.addHeader("Version",
						String.valueOf(App.getApplication()
								.getCurrentVersion()));
				params.addHeader("CallSrc", "1");
				params.addHeader("Language", "CN");
				// The JSON travels as the request body; the URL ends in "?data=" with no value
				// appended.
				params.setBodyContent(json);
				HttpMethod method;
				// type 1, set when BindAlipayActivity starts a change, selects PUT; every other
				// value, including the default 0, selects POST.
				if (type == 1) {
					method = HttpMethod.PUT;
				} else {
					method = HttpMethod.POST;
				}
				cancelableAdd = x.http().request(method, params,
						new CommonCallback<String>() {

							@Override
							public void onError(Throwable ex, boolean isOnCallback) {
								if (hastitleName == 1) {
									ToastHelper.showToast(BindStepThreeActivity.this, "修改失败", 0);
								}else {
									ToastHelper.showToast(BindStepThreeActivity.this, "绑定失败", 0);
								}
							}

							// The dialog is hidden in onFinished so it closes after success, error
							// and cancellation alike.
							@Override
							public void onFinished() {
								progressDialog.hideProgressDialog();
							}

							@Override
							public void onSuccess(String result) {
								try {
									Log.i("vip json>>>>>>>>>", result);
									JSONObject jsonObject = new JSONObject(
											result);
									String retCode = jsonObject
											.getString("retCode");
									switch (retCode) {
									case "0":
										// Raises InComeActivity's static isWithdrawal flag before
										// leaving.
										InComeActivity.isWithdrawal = true;
										if (hastitleName == 1) {
											ToastHelper.showToast(BindStepThreeActivity.this, "修改成功", 0);
										}else {
											ToastHelper.showToast(BindStepThreeActivity.this, "绑定成功", 0);
										}
										// Walks the shared stack and finishes any activity whose
										// toString contains the step one or step two class name,
										// so the whole flow closes and the user lands on the
										// screen that started it.
										Stack<Activity> stack = AppManager
												.getActivityStack();
										if (stack != null) {
											for (int i = 0; i < stack.size(); i++) {
												if (stack
														.get(i)
														.toString()
														.indexOf(
																"BindStepOneActivity") != -1) {
													stack.get(i).finish();
												}
												if (stack
														.get(i)
														.toString()
														.indexOf(
																"BindStepTwoActivity") != -1) {
													stack.get(i).finish();
												}
											}
										}
										// This activity is finished last, after the earlier steps.
										finish();
										break;
									// retCode "113" gets its own message about an expired or wrong
									// code; every other non-zero code falls to the generic failure
									// toast.
									case "113":
										ToastHelper.showToast(BindStepThreeActivity.this, "验证码失效或错误", 0);
										break;
									default:
										if (hastitleName == 1) {
											ToastHelper.showToast(BindStepThreeActivity.this, "修改失败", 0);
										}else {
											ToastHelper.showToast(BindStepThreeActivity.this, "绑定失败", 0);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onCancelled(CancelledException cex) {
							}
						});
				// The dialog is shown after the request is started.
				progressDialog.show();
			}
		}
	}
}
