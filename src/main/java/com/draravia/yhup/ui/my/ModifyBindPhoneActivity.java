/*
 * Lets the user replace the phone number bound to the account in two steps. Tapping the code
 * button checks the number and asks CodeRequest for a verification code, passing the countdown
 * timer that locks the button. Tapping next checks the number and code and asks CodeRequest to
 * verify them. When a "correctcode" String event arrives over EventBus, modifyBindPhone sends a
 * PUT with the new number, old number and code, and on success saves the returned account and
 * email to shared preferences and App, then closes. The three request handles are kept in fields
 * so onDestroy can cancel them.
 */
package com.draravia.yhup.ui.my;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.common.COMMONURLYHUP;
import de.greenrobot.event.EventBus;
import com.draravia.yhup.request.CodeRequest;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.utils.StringUtils;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.CustomProgressDialog;
import com.draravia.yhup.widget.Title;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ModifyBindPhoneActivity extends BaseActivity {

	private Title title;
	private EditText etPhone,etCode;
	private TextView tvCode,tvNext;
	/**
	 * Gates the code button: true at start and after the countdown finishes, false while it ticks,
	 * so taps during the 60-second wait do nothing.
	 */
	private boolean isClick = true;
	private org.xutils.common.Callback.Cancelable cancelableCode,cancelableBind,cancelableCodeCheck;
	//上下左右Pixels大小
	private int space8;
	private CountDownTimer mCountDownTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifybindphone);
		initUI();
	}

	private void initUI() {
		// Registering here pairs with the unregister in onDestroy; without it onEvent would not
		// receive "correctcode" and modifyBindPhone would not run.
		EventBus.getDefault().register(this);
		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, R.string.modifybind_title, 0, false);
		title.setIvBackOnClickListener(new Title.OnIvBackListener() {
			
			@Override
			public void OnClick() {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		etPhone = (EditText) findViewById(R.id.et_phone);
		etCode = (EditText) findViewById(R.id.et_code);
		tvCode = (TextView) findViewById(R.id.tv_code);
		tvNext = (TextView) findViewById(R.id.tv_next);
		tvNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				check();
			}
		});
		space8 = getResources().getDimensionPixelSize(R.dimen.space_8);
		tvCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (isClick) {
					getCode();
				}
			}
		});
		// Runs for 60 seconds with a tick each second; the label shows whole seconds left by
		// integer division, e.g. 59500 ms left gives "(59)".
		mCountDownTimer = new CountDownTimer(60*1000, 1000) {
		    @Override
		    public void onTick(long millisUntilFinished) {
		        tvCode.setText(getResources().getString(R.string.getcodeagain)+"("+millisUntilFinished/1000+")");
		        tvCode.setBackgroundResource(R.drawable.bg_allgray);
		        tvCode.setTextColor(getResources().getColor(R.color.gray3));
		        isClick = false;
		        // Padding is set again after each background swap because setBackgroundResource
		        // can replace the view's padding with the drawable's own.
		        tvCode.setPadding(space8, space8, space8, space8);
		    }

		    @Override
		    public void onFinish() {
		        tvCode.setText(R.string.getcodeagain);
		        tvCode.setBackgroundResource(R.drawable.btn_pink);
		        tvCode.setTextColor(getResources().getColor(R.color.white));
		        isClick = true;
		        tvCode.setPadding(space8, space8, space8, space8);
		    }
		};
	}

	private void getCode() {
		// An empty field and a malformed number show the same prompt; only a number that passes
		// StringUtils.isMobile reaches the request.
		if (TextUtils.isEmpty(etPhone.getText().toString())) {
			ToastHelper.showToast(this, R.string.login_inputaccount, Toast.LENGTH_SHORT);
		}else if (!StringUtils.isMobile(etPhone.getText().toString())) {
			ToastHelper.showToast(this, R.string.login_inputaccount, Toast.LENGTH_SHORT);
		}else {
			CodeRequest codeRequest = new CodeRequest(activity, cancelableCode);
			// The returned handle replaces cancelableCode so onDestroy cancels the latest code
			// request.
			cancelableCode = codeRequest.getCode(etPhone.getText().toString(), "2", App.getApplication().getAccesskey(), "5", mCountDownTimer);
		}
	}
	
	private void check() {
		if (!StringUtils.isMobile(etPhone.getText().toString())) {
			ToastHelper.showToast(activity, R.string.login_inputaccount, Toast.LENGTH_SHORT);
		}else if (TextUtils.isEmpty(etCode.getText().toString())) {
			ToastHelper.showToast(this, R.string.register_code, Toast.LENGTH_SHORT);
		}else {
			CodeRequest codeRequest = new CodeRequest(activity, cancelableCodeCheck);
			// The bind itself is not sent here; modifyBindPhone runs only when onEvent receives
			// "correctcode".
			cancelableCodeCheck = codeRequest.checkCode(etPhone.getText().toString(), etCode.getText().toString(), "2", App.getApplication().getAccesskey(), "5");
		}
	}

	private void modifyBindPhone() {
		// Cancelling any earlier bind first keeps at most one PUT from this screen in flight.
		if (cancelableBind != null) {
			cancelableBind.cancel();
		}
		// Only mobile, oldMobile and authCode carry values; the other profile keys go as empty
		// strings. If building the JSON throws, json stays "" and the request is still sent with
		// that empty body.
		JSONObject obj = new JSONObject();
		String json = "";
		try {
			obj.put("nickname", "");
			obj.put("sex", "");
			obj.put("email", "");
			obj.put("mobile", etPhone.getText().toString());
			obj.put("oldMobile", App.getApplication().getPhone());
			obj.put("latitude", "");
			obj.put("longitude", "");
			obj.put("authCode", etCode.getText().toString());
			obj.put("userName", "");
			obj.put("idCard", "");
			obj.put("eduBackgroup", "");
			obj.put("monthWage", "");
			obj.put("isMarry", "");
			obj.put("areaId", "");
			obj.put("userAddress", "");
			obj.put("userTelephone", "");
			json = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		final CustomProgressDialog mPd = CustomProgressDialog.createDialog(this);
		mPd.setCanceledOnTouchOutside(false);
		mPd.setMessage(R.string.modify);
		// Backing out of the dialog cancels the request, and touching outside it does not dismiss
		// it.
		mPd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (cancelableBind != null) {
					cancelableBind.cancel();
				}
			}
		});
		// The target is the current user's resource, addressed by App's id, with the access key,
		// timestamp, version and call source sent as headers.
		RequestParams para=new RequestParams(COMMONURLYHUP.USER + "/"+ App.getApplication().getId());
		para.addHeader("AccessKey", App.getApplication().getAccesskey());
		para.addHeader("Timestamp", App.getApplication().getData());
		para.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
		para.addHeader("CallSrc", "5");
		para.addHeader("Language", "CN");
		para.setBodyContent(json);
		cancelableBind = x.http().request(HttpMethod.PUT, para, new org.xutils.common.Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// retCode is compared as a string: "0" stores the returned account and email,
					// "204" means the number is already registered, and anything else is a generic
					// failure.
					switch (jsonObject.getString("retCode")) {
					case "0":
						JSONObject data = jsonObject.getJSONObject("data");
						String email = data.getString("email");
						String account = data.getString("account");
						SharedPreferences.Editor editor = App.getApplication()
								.getSharedPreferences().edit();
						editor.putString("phone", account);
						editor.putString("email", email);
						// commit writes synchronously before App's in-memory copies are updated
						// and the screen closes.
						editor.commit();
						App.getApplication().setPhone(account);
						App.getApplication().setEmail(email);
						ModifyBindPhoneActivity.this.finish();
						break;
					case "204":
						ToastHelper.showToast(ModifyBindPhoneActivity.this, R.string.modifybind_hasregisters, Toast.LENGTH_SHORT);
						break;
					default:
						ToastHelper.showToast(ModifyBindPhoneActivity.this, R.string.modifybind_modifyfaile, Toast.LENGTH_SHORT);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				ToastHelper.showToast(ModifyBindPhoneActivity.this, R.string.modifybind_modifyfaile, Toast.LENGTH_SHORT);
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {
			}

			// xUtils calls this after success, error or cancellation, so the dialog is hidden
			// whichever way the request ends.
			@Override
			public void onFinished() {
				mPd.hideProgressDialog();
			}
		});
		// The dialog is shown after the request starts; its cancel listener reads cancelableBind,
		// which is already set by then.
		mPd.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so no "correctcode" event reaches a destroyed activity, stops the countdown,
		// then cancels whichever requests are non-null.
		EventBus.getDefault().unregister(this);
		mCountDownTimer.cancel();
		if (cancelableCode != null) {
			cancelableCode.cancel();
		}
		if (cancelableBind != null) {
			cancelableBind.cancel();
		}
		if (cancelableCodeCheck != null) {
			cancelableCodeCheck.cancel();
		}
	}
	
	public void onEvent(String event) {
		 // Any other String posted on the bus is ignored.
		 if (event.equals("correctcode")) {
			 modifyBindPhone();
		 }
	}
	
}
