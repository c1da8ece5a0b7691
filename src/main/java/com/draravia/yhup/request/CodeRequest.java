/*
 * Requests and verifies verification codes at the AUTOCODE endpoint, reporting results through
 * toasts, a countdown timer and an EventBus notification. getCode POSTs the account and code type
 * as a JSON body and starts the caller's countdown when the server accepts. checkCode sends
 * account, code and type as URL-encoded JSON in a data query parameter via GET, and posts
 * CORRECTCODE on success. Both methods share one cancelable field, cancel any pending request
 * before sending and show a cancellable progress dialog. Both return the current handle so the
 * caller can keep it.
 */
package com.draravia.yhup.request;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.utils.EventBusUtils;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.CustomProgressDialog;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 获取验证码
 * 
 */
public class CodeRequest {
	private Activity activity;
	/**
	 * This starts as the handle passed in. Each request that is actually sent replaces it, and
	 * both methods return it.
	 */
	private Callback.Cancelable cancelable;

	public CodeRequest(Activity activity, Callback.Cancelable cancelable) {
		this.activity = activity;
		this.cancelable = cancelable;
	}

	/**
	 * 注册时获取验证码
	 * 
	 * @param phone
	 * @param codeType
	 * @param accesskey
	 * @param callsrc
	 * @param mCountDownTimer
	 */
	public Callback.Cancelable getCode(String phone, String codeType, String accesskey,
			String callsrc,final CountDownTimer mCountDownTimer) {
		// The phone is checked before the network, so an empty phone gets its toast even offline.
		// In either failure case nothing is sent and the handle passed in is returned unchanged.
		if (TextUtils.isEmpty(phone)) {
			ToastHelper.showToast(activity, R.string.login_phone,
					Toast.LENGTH_SHORT);
		} else if (!NetWorkUtil.isNetworkAvailable(activity)) {
			ToastHelper.showToast(activity, R.string.networkerror,
					Toast.LENGTH_SHORT);
		} else {
			if (cancelable != null) {
				cancelable.cancel();
			}
			JSONObject obj = new JSONObject();
			String json = "";
			// If building the JSON fails, json stays empty and the empty body is still sent.
			try {
				obj.put("account", phone);
				obj.put("type", codeType);
				json = obj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			final CustomProgressDialog progressDialog = CustomProgressDialog
					.createDialog(activity);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(R.string.getcode);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (cancelable != null) {
						cancelable.cancel();
					}
				}
			});
			RequestParams params = new RequestParams(COMMONURLYHUP.AUTOCODE);
			// AccessKey and CallSrc come from the arguments here rather than from App.
			params.addHeader("AccessKey", accesskey);
			params.addHeader("Timestamp", App.getApplication().getData());
			params.addHeader("Version", App.getApplication().getCurrentVersion()
					+ "");
			params.addHeader("CallSrc", callsrc);
			params.addHeader("Language", "CN");
			params.setBodyContent(json);
			cancelable = x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
						@Override
						public void onSuccess(String result) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String retCode = jsonObject
										.getString("retCode");
								switch (retCode) {
								// Code "0" shows success and starts the caller's timer, so the
								// countdown runs only after an accepted request. "106" and "204"
								// each show their own message. Every other code falls through to
								// the generic failure toast.
								case "0":
									ToastHelper.showToast(activity, R.string.getcodeok,
											Toast.LENGTH_SHORT);
									// 开始计时
									mCountDownTimer.start();
									return;
								case "106":
									ToastHelper.showToast(activity, R.string.codeover,
											Toast.LENGTH_SHORT);
									return;
								// 已注册
								case "204":
									ToastHelper.showToast(activity, R.string.register_hasregister,
											Toast.LENGTH_SHORT);
									return;
								default:
									break;
								}
								ToastHelper.showToast(activity, R.string.getcodefaile,
										Toast.LENGTH_SHORT);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							ToastHelper.showToast(activity, R.string.getcodefaile,
									Toast.LENGTH_SHORT);
						}

						@Override
						public void onCancelled(Callback.CancelledException cex) {
						}

						@Override
						public void onFinished() {
							progressDialog.hideProgressDialog();
						}
					});
			progressDialog.show();
		}
		// This is reached after the request is queued, so the caller gets the new handle; the
		// early branches return the old one.
		return cancelable;
	}

	/**
	 * 验证验证码
	 * 
	 * @param phone
	 * @param code
	 * @param type
	 * @param accesskey
	 * @param callsrc
	 */
	public Callback.Cancelable checkCode(String phone, String code, String type,
			String accesskey, String callsrc) {
		// Unlike getCode, the network is checked first and the phone is not checked for emptiness;
		// only an empty code is rejected.
		if (!NetWorkUtil.isNetworkAvailable(activity)) {
			ToastHelper.showToast(activity, R.string.networkerror,
					Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(code)) {
			ToastHelper.showToast(activity, R.string.register_code,
					Toast.LENGTH_SHORT);
		} else {
			if (cancelable != null) {
				cancelable.cancel();
			}
			JSONObject obj = new JSONObject();
			String json = "";
			try {
				obj.put("account", phone);
				obj.put("authCode", code);
				obj.put("type", type);
				// The JSON is URL-encoded as UTF-8 because it travels in the query string, so
				// braces and quotes become percent escapes.
				json = URLEncoder.encode(obj.toString(), "utf-8");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			final CustomProgressDialog progressDialog = CustomProgressDialog
					.createDialog(activity);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(R.string.modifybind_check);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (cancelable != null) {
						cancelable.cancel();
					}
				}
			});
			// The URL is AUTOCODE, then "?data=", then the encoded JSON; this GET sets no body.
			RequestParams params = new RequestParams(COMMONURLYHUP.AUTOCODE
					+ "?data=" + json);
			params.addHeader("AccessKey", accesskey);
			params.addHeader("Timestamp", App.getApplication().getData());
			params.addHeader("Version", App.getApplication().getCurrentVersion()
					+ "");
			params.addHeader("CallSrc", callsrc);
			params.addHeader("Language", "CN");
			cancelable = x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
						@Override
						public void onSuccess(String result) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String retCode = jsonObject
										.getString("retCode");
								switch (retCode) {
								// On code "0" the dialog is hidden and CORRECTCODE is posted. Any
								// other code hides it and shows the wrong-code toast instead.
								case "0":
									progressDialog.hideProgressDialog();
									// 下一步
									EventBusUtils.notifyCode(EventBusUtils.CORRECTCODE);
									return;
								default:
									break;
								}
								progressDialog.hideProgressDialog();
								ToastHelper.showToast(activity, R.string.register_errorcode,
										Toast.LENGTH_SHORT);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							// Transport errors show the same wrong-code toast as a rejected code.
							ToastHelper.showToast(activity, R.string.register_errorcode,
									Toast.LENGTH_SHORT);
						}

						@Override
						public void onCancelled(Callback.CancelledException cex) {
						}

						@Override
						public void onFinished() {
							progressDialog.hideProgressDialog();
						}
					});
			progressDialog.show();
		}
		return cancelable;
	}
}
