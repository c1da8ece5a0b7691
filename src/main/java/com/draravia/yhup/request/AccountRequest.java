/*
 * Loads and updates the user profile on two backends, the mall and the U shop, chosen by a fromApp
 * flag of 1 or anything else. Each public call first checks the network, then cancels the request
 * held in the shared cancelable field, so a new call replaces any earlier one still running.
 * Fetched profiles are parsed into User or UShopUser objects and posted on the default EventBus. A
 * successful update runs changed, which may close the activity with a result. addHeaders picks the
 * access key and CallSrc for each backend.
 */
package com.draravia.yhup.request;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.UShopUser;
import com.draravia.yhup.bean.User;
import com.draravia.yhup.common.COMMONURLUSHOP;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.utils.EventBusUtils;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.CustomProgressDialog;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 用户资料：获取商城、U店用户资料，修改资料
 */
public class AccountRequest {
	/** 修改类型：昵称 */
	private static final int TYPE_NICKNAME = 1;
	/** 修改类型：性别 */
	private static final int TYPE_SEX = 2;
	/** 修改类型：身份证号码 */
	private static final int TYPE_IDCARD = 3;
	/** 修改类型：真实姓名 */
	private static final int TYPE_REALNAME = 4;
	/** 修改类型：邮箱 */
	private static final int TYPE_EMAIL = 6;
	/** 来自商城（否则来自U店） */
	private static final int FROMAPP_YHUP = 1;

	private Activity activity;
	private Callback.Cancelable cancelable;

	/**
	 * cancelable may be null; a handle passed in here is cancelled by the first request this
	 * object starts.
	 */
	public AccountRequest(Activity activity, Callback.Cancelable cancelable) {
		this.activity = activity;
		this.cancelable = cancelable;
	}

	/**
	 * 获取商城用户资料，结果以User发到EventBus
	 */
	public Callback.Cancelable getShoppingMallAccountInfo() {
		if (!NetWorkUtil.isNetworkAvailable(activity)) {
			ToastHelper.showToast(activity, R.string.networkerror, Toast.LENGTH_SHORT);
			// Without network the currently held handle is returned as is, which may be null or an
			// earlier request.
			return cancelable;
		}
		if (cancelable != null) {
			cancelable.cancel();
		}
		RequestParams params = new RequestParams(COMMONURLYHUP.USER + "/" + App.getApplication().getId());
		addHeaders(params, FROMAPP_YHUP);
		// Storing the handle lets the next call of any method here, or the progress dialog, cancel
		// this request.
		cancelable = x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// retCode is compared as a string; only "0" is success, and any other code
					// shows a failure toast.
					switch (jsonObject.getString("retCode")) {
					case "0":
						JSONObject obj = jsonObject.getJSONObject("data");
						User user = new User();
						// getString throws when a key is absent, so one missing field skips the
						// post entirely and only logs the JSONException.
						user.setMobile(obj.getString("account"));
						user.setNickName(obj.getString("nickname"));
						user.setRealName(obj.getString("userName"));
						user.setSex(obj.getString("sex"));
						user.setEmail(obj.getString("email"));
						user.setAddress(obj.getString("userAddress"));
						user.setUserTelephone(obj.getString("userTelephone"));
						user.setBirthday(obj.getString("birthday"));
						user.setMonthWage(obj.getString("monthWage"));
						user.setIsMarry(obj.getString("isMarry"));
						// Subscribers receive the User by its type; nothing is returned to the
						// caller.
						EventBus.getDefault().post(user);
						break;
					default:
						ToastHelper.showToast(activity, R.string.failure, Toast.LENGTH_SHORT);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastHelper.showToast(activity, R.string.failure, Toast.LENGTH_SHORT);
			}

			// A request cancelled by a newer call ends silently, with no toast.
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
		return cancelable;
	}

	/**
	 * 获取U店用户资料，结果以UShopUser发到EventBus
	 */
	public void getUShopAccountInfo() {
		if (!NetWorkUtil.isNetworkAvailable(activity)) {
			ToastHelper.showToast(activity, R.string.networkerror, Toast.LENGTH_SHORT);
			return;
		}
		if (cancelable != null) {
			cancelable.cancel();
		}
		RequestParams params = new RequestParams(COMMONURLUSHOP.USER + "/" + App.getApplication().getuShopid());
		// Passing 0 selects the U shop headers; addHeaders treats any value other than 1 the same
		// way.
		addHeaders(params, 0);
		cancelable = x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					switch (jsonObject.getString("retCode")) {
					case "0":
						JSONObject obj = jsonObject.getJSONObject("data");
						UShopUser user = new UShopUser();
						user.setRealName(obj.getString("userName"));
						user.setSex(obj.getString("sex"));
						user.setTelphone(obj.getString("userTelephone"));
						user.setIdcard(obj.getString("idCard"));
						user.setBusiName(obj.getString("busiName"));
						// Posted as UShopUser, so only subscribers of that type see it, apart from
						// the mall User events.
						EventBus.getDefault().post(user);
						break;
					default:
						ToastHelper.showToast(activity, R.string.uuserdata_failed, Toast.LENGTH_SHORT);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastHelper.showToast(activity, R.string.uuserdata_failed, Toast.LENGTH_SHORT);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 修改用户资料
	 *
	 * @param type 修改类型：1昵称 2性别 3身份证 4真实姓名 5U店名称 6邮箱 7地址 8生日 9月收入/婚姻 11电话
	 * @param user 只有要修改的项有值，其余为""（未设置的项不发送）
	 * @param fromApp 1商城，0U店
	 */
	public Callback.Cancelable changeUserInfo(final int type, final User user, int fromApp) {
		if (!NetWorkUtil.isNetworkAvailable(activity)) {
			ToastHelper.showToast(activity, R.string.networkerror, Toast.LENGTH_SHORT);
			return cancelable;
		}
		if (cancelable != null) {
			cancelable.cancel();
		}
		// Every profile field is put, and type tells the server which one applies; org.json's put
		// with a null value removes the key, so null getters are left out.
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", String.valueOf(type));
			obj.put("nickname", user.getNickName());
			obj.put("userName", user.getUserName());
			obj.put("sex", user.getSex());
			obj.put("idCard", user.getIdcard());
			obj.put("busiName", user.getBusiName());
			obj.put("email", user.getEmail());
			obj.put("userAddress", user.getAddress());
			obj.put("birthday", user.getBirthday());
			obj.put("monthWage", user.getMonthWage());
			obj.put("isMarry", user.getIsMarry());
			obj.put("userTelephone", user.getUserTelephone());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(activity);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(R.string.modify);
		// The field is read when the dialog is cancelled, so back cancels whichever request is
		// current at that moment.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (cancelable != null) {
					cancelable.cancel();
				}
			}
		});
		// fromApp 1 targets the mall user by the app id; any other value targets the U shop user
		// by its shop id.
		RequestParams params = new RequestParams(fromApp == FROMAPP_YHUP
				? COMMONURLYHUP.USER + "/" + App.getApplication().getId()
				: COMMONURLUSHOP.USER + "/" + App.getApplication().getuShopid());
		addHeaders(params, fromApp);
		// The JSON object goes as the raw PUT body.
		params.setBodyContent(obj.toString());
		cancelable = x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					switch (new JSONObject(result).getString("retCode")) {
					case "0":
						// changed runs only on retCode "0" and uses the same user object whose
						// values were sent.
						changed(type, user);
						break;
					default:
						ToastHelper.showToast(activity, R.string.failure, Toast.LENGTH_SHORT);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastHelper.showToast(activity, R.string.failure, Toast.LENGTH_SHORT);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				progressDialog.hideProgressDialog();
			}
		});
		// The dialog is shown only after the request has started, so cancelling it always has a
		// handle to cancel.
		progressDialog.show();
		return cancelable;
	}

	/**
	 * 修改成功：邮箱同时更新本地保存；昵称、性别、身份证、姓名的修改界面带结果关闭；通知用户信息更新
	 */
	private void changed(int type, User user) {
		Intent intent = new Intent();
		// Types 1 to 4 send the new value back to the calling screen and close this one; type 6
		// only saves the email locally; any other type changes nothing here. Nickname and real
		// name share the extra key name, so the receiving screen must know which one it asked for.
		switch (type) {
		case TYPE_NICKNAME:
			intent.putExtra("name", user.getNickName());
			finish(intent);
			break;
		case TYPE_SEX:
			intent.putExtra("sex", user.getSex());
			finish(intent);
			break;
		case TYPE_IDCARD:
			intent.putExtra("card", user.getIdcard());
			finish(intent);
			break;
		case TYPE_REALNAME:
			intent.putExtra("name", user.getUserName());
			finish(intent);
			break;
		case TYPE_EMAIL:
			SharedPreferences.Editor editor = App.getApplication().getSharedPreferences().edit();
			editor.putString("email", user.getEmail());
			// commit writes synchronously, and the App copy is updated too, so readers of either
			// see the new email.
			editor.commit();
			App.getApplication().setEmail(user.getEmail());
			break;
		default:
			break;
		}
		// This still runs after finish, which only requests the close.
		EventBusUtils.notifyUserinfoUpdate();
	}

	private void finish(Intent intent) {
		// The result must be set before finish to reach the caller; the transition override comes
		// right after finish so the slide applies to this close.
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * 商城请求用商城的accesskey，U店请求用U店的
	 */
	private void addHeaders(RequestParams params, int fromApp) {
		if (fromApp == FROMAPP_YHUP) {
			params.addHeader("AccessKey", App.getApplication().getAccesskey());
			params.addHeader("CallSrc", "5");
		} else {
			params.addHeader("AccessKey", App.getApplication().getuShopaccesskey());
			params.addHeader("CallSrc", "1");
		}
		// Timestamp, Version and Language are sent the same way to both backends.
		params.addHeader("Timestamp", App.getApplication().getData());
		params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
		params.addHeader("Language", "CN");
	}
}
