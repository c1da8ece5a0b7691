/*
 * Runs one screen for three account flows, picked by the "registerOrPassword" intent extra:
 * registering, a forgotten password and a password change. Tapping the code text calls ifSignup,
 * which asks the server whether the phone number is registered and, when that fits the mode, calls
 * getCode to request a verification code. getCode hands the shared 60-second countdown to
 * CodeRequest. The OK button checks every field, then either POSTs a registration or PUTs a
 * password reset. A successful registration saves the user, closes login screens and opens the
 * page named by the "from" extra. Each request's Cancelable is kept in a field so a repeat, a
 * dialog cancel or onDestroy can stop it.
 */
package com.draravia.yhup.ui.other;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.User;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.request.CodeRequest;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.ui.my.AccountActivity;
import com.draravia.yhup.ui.my.DealActivity;
import com.draravia.yhup.ui.my.MyOrderActivity;
import com.draravia.yhup.ui.my.ServerActivity;
import com.draravia.yhup.utils.AccountUtils;
import com.draravia.yhup.utils.AppManager;
import com.draravia.yhup.utils.Base64Encrypt;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.StringUtils;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.CustomProgressDialog;
import com.draravia.yhup.widget.Title;
import com.draravia.yhup.widget.Title.OnIvBackListener;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.net.URLEncoder;

public class RegisterORPasswordActivity extends BaseActivity {
	private Title title;
	private EditText etPhone,etPassword,etPasswordAgain,etCode;
	/**
	 * Defaults to 0 when the extra is absent; then no title is set and the OK button runs
	 * modifyPassword.
	 */
	private int registerOrPassword;//1注册，2忘记，3修改
	private Button btnOk;
	private String from;
	/**
	 * Each field holds the handle of the latest request of its kind, so that request can be
	 * cancelled before a new one starts or when its progress dialog is cancelled.
	 */
	private Callback.Cancelable cancelableRegister,cancelableModifypassword,cancelableIfSignup,cancelableCode;
	private TextView tvCode;
	/**
	 * Gates taps on tvCode. It starts true, the countdown sets it false on every tick and sets it
	 * back to true when it finishes.
	 */
	private boolean isClick=true;
	/**
	 * Re-applied after each background change, because setting a background resource can reset the
	 * view's padding.
	 */
	private int space_8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		initUI();
	}
	private void initUI() {
		// May be null, in which case comefrom opens nothing after registering.
		from=getIntent().getStringExtra("from");
		space_8=getResources().getDimensionPixelSize(R.dimen.space_8);
		registerOrPassword=getIntent().getIntExtra("registerOrPassword", 0);
		title=(Title) findViewById(R.id.title);
		// Any value other than 1, 2 or 3 leaves the title as the layout set it.
		if(registerOrPassword==1) title.setTitle(R.drawable.ic_back, R.string.register_title, 0,false);
		else if(registerOrPassword==2) title.setTitle(R.drawable.ic_back, R.string.password_forget, 0,false);
		else if(registerOrPassword==3) title.setTitle(R.drawable.ic_back, R.string.password_change, 0, false);
		title.setIvBackOnClickListener(new OnIvBackListener() {
			@Override
			public void OnClick() {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		
		etPhone=(EditText) findViewById(R.id.et_phone);
		etPassword=(EditText) findViewById(R.id.et_password);
		etPasswordAgain=(EditText) findViewById(R.id.et_passwordagain);
		etCode=(EditText) findViewById(R.id.et_code);
		
		btnOk=(Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Mode 1 registers; modes 2 and 3, and the default 0, all go through the password
				// reset.
				if(registerOrPassword==1) register();
				else modifyPassword();
			}
		});
		
		tvCode=(TextView) findViewById(R.id.tv_code);
		tvCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Taps during the countdown are ignored, so a new code cannot be requested before
				// it ends.
				if(isClick) ifSignup();
			}
		});
		// Runs 60000 ms and ticks every 1000 ms. The label shows whole seconds by integer
		// division, for example 59999 ms becomes "(59)". It is not started here; getCode passes it
		// to CodeRequest.
		mCountDownTimer =new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				tvCode.setText(getResources().getString(R.string.getcodeagain)+"("+millisUntilFinished/1000+")");
				tvCode.setBackgroundResource(R.drawable.bg_allgray);
				tvCode.setTextColor(getResources().getColor(R.color.gray3));
				isClick=false;
				tvCode.setPadding(space_8, space_8, space_8, space_8);
			}
			@Override
			public void onFinish() {
				tvCode.setText(R.string.getcodeagain);
				tvCode.setBackgroundResource(R.drawable.btn_pink);
				tvCode.setTextColor(getResources().getColor(R.color.white));
				isClick=true;
				tvCode.setPadding(space_8, space_8, space_8, space_8);
			}
		};
	}
	
	//注册
	private void register(){
		// Checks run in order and the first failure shows its toast and stops. Both password
		// fields need at least 6 characters, must match and must pass StringUtils.isPass, and the
		// code must be non-empty.
		if(!StringUtils.isMobile(etPhone.getText().toString())){
			ToastHelper.showToast(activity,R.string.login_inputaccount,Toast.LENGTH_SHORT);
		}else if(TextUtils.isEmpty(etPassword.getText().toString())||(etPassword.getText().length()<6)){
			ToastHelper.showToast(this,R.string.login_inputpassword,Toast.LENGTH_SHORT);
		}else if(TextUtils.isEmpty(etPasswordAgain.getText().toString())||(etPasswordAgain.getText().length()<6)){
			ToastHelper.showToast(this,R.string.register_passwordagain,Toast.LENGTH_SHORT);
		}else if(!etPasswordAgain.getText().toString().equals(etPassword.getText().toString())){
			ToastHelper.showToast(this,R.string.noequal,Toast.LENGTH_SHORT);
		}else if(!StringUtils.isPass(etPassword.getText().toString())){
			ToastHelper.showToast(activity, R.string.group, Toast.LENGTH_SHORT);
		}else if(TextUtils.isEmpty(etCode.getText().toString())){
			ToastHelper.showToast(this,R.string.register_code,Toast.LENGTH_SHORT);
		}else{
			// Any earlier registration request is cancelled first, even if the network check below
			// then fails.
			if(cancelableRegister!=null){
				cancelableRegister.cancel();
			}

			if(!NetWorkUtil.isNetworkAvailable(this)){
				ToastHelper.showToast(this, R.string.networkerror, Toast.LENGTH_SHORT);
			}else{
				// Fields this flow does not use are sent as empty strings. If building the JSON
				// throws, json stays "" and an empty body is posted.
				JSONObject obj = new JSONObject();
				String json="";
				try {
					obj.put("account", etPhone.getText().toString());
					// The password passes through Base64Encrypt.getBase64 before it is sent.
					obj.put("password",Base64Encrypt.getBase64(etPassword.getText().toString()));
					obj.put("inviter","");
					obj.put("nickname","");
					obj.put("authCode",etCode.getText().toString());
					obj.put("clientIP","");
					obj.put("imgSrc","");
					obj.put("sex", "");
					json=obj.toString();
				}catch (JSONException e){
					e.printStackTrace();
				}catch (Exception e){
					e.printStackTrace();
				}
				// Touches outside the dialog do not dismiss it. Cancelling it by other means, such
				// as the back key, cancels the request.
				final CustomProgressDialog progressDialog= CustomProgressDialog.createDialog(this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(R.string.register);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if(cancelableRegister!=null){
							cancelableRegister.cancel();
						}
					}
				});

				RequestParams params=new RequestParams(COMMONURLYHUP.USER);
				// A fixed AccessKey of "11" is sent here, unlike modifyPassword, which uses the
				// app's stored key.
				params.addHeader("AccessKey","11");
				params.addHeader("Timestamp", App.getApplication().getData());
				params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
				params.addHeader("CallSrc", "5");
				params.addHeader("Language", "CN");
				params.setBodyContent(json);
				// onFinished hides the dialog after success, error or cancel, so no branch has to
				// hide it itself.
				cancelableRegister= x.http().request(HttpMethod.POST, params, new CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						successData(result);
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						ToastHelper.showToast(RegisterORPasswordActivity.this, R.string.register_failed, Toast.LENGTH_SHORT);
					}

					@Override
					public void onCancelled(CancelledException cex) {

					}

					@Override
					public void onFinished() {
						progressDialog.hideProgressDialog();
					}
				});
				progressDialog.show();
			}
		}
	}
	/**
	 * Handles the registration response by retCode: "0" stores the returned user, "113" reports a
	 * wrong code, "204" reports an already registered number, and anything else is a failure.
	 * getString throws when a key is missing, so an incomplete "data" object ends in the failure
	 * toast.
	 */
	private void successData(String result){
		JSONObject obj = null;
		try {

			obj = new JSONObject(result);
			String ret = obj.getString("retCode");

			if("0".equals(ret)){
				obj = obj.getJSONObject("data");
				User user=new User();
				user.setBusId(obj.getString("busiId"));
				user.setAccesskey(obj.getString("accessKey"));
				user.setLoginTime(obj.getString("loginTime"));
				user.setSex(obj.getString("sex"));
				user.setNickName(obj.getString("nickname"));
				// The returned "img" value is a path joined onto the COMMON_PIC base.
				user.setImageUrl(COMMONURLYHUP.COMMON_PIC+obj.getString("img"));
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
				AccountUtils.saveData(user);
				// Finishes every stacked activity whose toString contains "LoginActivity", so
				// finishing this screen does not return to a login page.
				Stack<Activity> stack=AppManager.getActivityStack();
				if(stack!=null){
					for (int i=0;i<stack.size();i++){
						if(stack.get(i).toString().indexOf("LoginActivity")!=-1){
							stack.get(i).finish();
						}
					}
				}
				// The target page is started before this activity finishes.
				comefrom();
				finish();
			}else if("113".equals(ret)){
				ToastHelper.showToast(this, R.string.register_errorcode, Toast.LENGTH_SHORT);
			}else if("204".equals(ret)){
				ToastHelper.showToast(this, R.string.register_hasregister, Toast.LENGTH_SHORT);
			}else{
				ToastHelper.showToast(this, R.string.register_failed, Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastHelper.showToast(this, R.string.register_failed, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Checks the network and the phone format first. It then sends the same JSON shape as
	 * registration, with only the account filled, in a GET query.
	 */
	private void ifSignup() {//里面实现了获取验证码
		if(!NetWorkUtil.isNetworkAvailable(this)){
			ToastHelper.showToast(this, R.string.networkerror, Toast.LENGTH_SHORT);
		}else if(!StringUtils.isMobile(etPhone.getText().toString())){
			ToastHelper.showToast(activity,R.string.login_inputaccount,Toast.LENGTH_SHORT);
		}else{
			if(cancelableIfSignup!=null){
				cancelableIfSignup.cancel();
			}
			JSONObject obj = new JSONObject();
			String json="";
			try {
				obj.put("account", etPhone.getText().toString());
				obj.put("password","");
				obj.put("inviter","");
				obj.put("nickname","");
				obj.put("authCode","");
				obj.put("clientIP","");
				obj.put("imgSrc","");
				obj.put("sex", "");
				// URL-encoded because the JSON goes into the "data" query parameter, not the body.
				json=URLEncoder.encode(obj.toString(),"utf-8");
			}catch (JSONException e){
				e.printStackTrace();
			}catch (Exception e){
				e.printStackTrace();
			}
			final CustomProgressDialog progressDialog= CustomProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(R.string.register_ifregister);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if(cancelableIfSignup!=null){
						cancelableIfSignup.cancel();
					}
				}
			});

			RequestParams params=new RequestParams(COMMONURLYHUP.USER+"?data="+json);
			params.addHeader("AccessKey","11");
			params.addHeader("Timestamp", App.getApplication().getData());
			params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
			params.addHeader("CallSrc", "5");
			params.addHeader("Language", "CN");
			cancelableIfSignup= x.http().request(HttpMethod.GET, params, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					JSONObject obj = null;
					try {
						obj = new JSONObject(result);
						Log.i("success>>>>>>>>>>>>>>", obj.toString());
						String ret = obj.getString("retCode");
						// Hidden here before branching; onFinished hides it again when the call
						// ends.
						progressDialog.hideProgressDialog();
						// Mode 1 only asks for a code when the number is not registered, and the
						// other modes only when it is. Any retCode other than "204" counts as not
						// registered.
						if("204".equals(ret)){//已注册
							if(registerOrPassword==1){
								ToastHelper.showToast(activity,R.string.modifybind_hasregister,Toast.LENGTH_SHORT);
							}else{
								getCode();
							}
						}else{
							if(registerOrPassword==1){
								getCode();
							}else{
								ToastHelper.showToast(activity,R.string.modifybind_notregister,Toast.LENGTH_SHORT);
							}
						}
					}catch (JSONException e){
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// Transport failures toast and never reach getCode.
					ToastHelper.showToast(activity,R.string.getcodefaile,Toast.LENGTH_SHORT);
				}

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onFinished() {
					progressDialog.hideProgressDialog();
				}
			});
			progressDialog.show();
		}
	}

	/**
	 * regType is "1" when registering and "2" for both password modes. "11" and "5" match the
	 * AccessKey and CallSrc header values used in the other requests.
	 */
	private void getCode(){
		String regType;
		if(registerOrPassword==1){
			regType="1";
		}else{
			regType="2";
		}
		CodeRequest request=new CodeRequest(activity,cancelableCode);
		// The returned handle replaces the field so onDestroy can cancel the latest code request.
		cancelableCode=request.getCode(etPhone.getText().toString(), regType, "11", "5", mCountDownTimer);
	}
	
	//修改密码
	private void modifyPassword(){
		// Uses the same validation chain and messages as register.
		if(!StringUtils.isMobile(etPhone.getText().toString())){
			ToastHelper.showToast(activity,R.string.login_inputaccount,Toast.LENGTH_SHORT);
		}else if(TextUtils.isEmpty(etPassword.getText().toString())||(etPassword.getText().length()<6)){
			ToastHelper.showToast(this,R.string.login_inputpassword,Toast.LENGTH_SHORT);
		}else if(TextUtils.isEmpty(etPasswordAgain.getText().toString())||(etPasswordAgain.getText().length()<6)){
			ToastHelper.showToast(this,R.string.register_passwordagain,Toast.LENGTH_SHORT);
		}else if(!etPasswordAgain.getText().toString().equals(etPassword.getText().toString())){
			ToastHelper.showToast(this,R.string.noequal,Toast.LENGTH_SHORT);
		}else if(!StringUtils.isPass(etPassword.getText().toString())){
			ToastHelper.showToast(activity, R.string.group, Toast.LENGTH_SHORT);
		}else if(TextUtils.isEmpty(etCode.getText().toString())){
			ToastHelper.showToast(this,R.string.register_code,Toast.LENGTH_SHORT);
		}else{
			if(cancelableModifypassword!=null){
				cancelableModifypassword.cancel();
			}
			if(!NetWorkUtil.isNetworkAvailable(this)){
				ToastHelper.showToast(this, R.string.networkerror, Toast.LENGTH_SHORT);
			}else{
				JSONObject obj = new JSONObject();
				String json="";
				try {
					// The account is sent under "mobile" here, not "account" as in registration.
					obj.put("mobile", etPhone.getText().toString());
					obj.put("password",Base64Encrypt.getBase64(etPassword.getText().toString()));
					obj.put("authCode", etCode.getText().toString());
					json=obj.toString();
				}catch (JSONException e){
					e.printStackTrace();
				}catch (Exception e){
					e.printStackTrace();
				}
				final CustomProgressDialog progressDialog=CustomProgressDialog.createDialog(this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(R.string.modify);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if(cancelableModifypassword!=null){
							cancelableModifypassword.cancel();
						}
					}
				});

				RequestParams params=new RequestParams(COMMONURLYHUP.RESETPWD);
				// Uses the access key held by the application object, not the fixed "11".
				params.addHeader("AccessKey",App.getApplication().getAccesskey());
				params.addHeader("Timestamp", App.getApplication().getData());
				params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
				params.addHeader("CallSrc", "5");
				params.addHeader("Language", "CN");
				params.setBodyContent(json);
				// retCode "0" closes the screen with no toast; "113" means the verification code
				// was wrong, and any other code or a parse error shows the modify-failed toast.
				cancelableModifypassword= x.http().request(HttpMethod.PUT, params, new CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						JSONObject jsonObject=null;
						try {
							jsonObject=new JSONObject(result);
							String ret = jsonObject.getString("retCode");
							if("0".equals(ret)){
								finish();
							}else if("113".equals(ret)){
								ToastHelper.showToast(RegisterORPasswordActivity.this, R.string.register_errorcode, Toast.LENGTH_SHORT);
							}else{
								ToastHelper.showToast(RegisterORPasswordActivity.this, R.string.modifyfaile, Toast.LENGTH_SHORT);
							}
						}catch (JSONException e){
							e.printStackTrace();
							ToastHelper.showToast(RegisterORPasswordActivity.this, R.string.modifyfaile, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						ToastHelper.showToast(RegisterORPasswordActivity.this, R.string.modifyfaile, Toast.LENGTH_SHORT);
					}

					@Override
					public void onCancelled(CancelledException cex) {

					}

					@Override
					public void onFinished() {
						progressDialog.hideProgressDialog();
					}
				});
				progressDialog.show();
			}
		}
	}

	/**
	 * Maps the "from" extra to the page to open after registering. A null value or any value not
	 * listed opens nothing.
	 */
	private void comefrom(){
		if(from!=null){
			switch (from) {
			case "account":
				 startActivity(new Intent(activity, AccountActivity.class));
				break;
			case "server":
				startActivity(new Intent(activity, ServerActivity.class));
				break;
			case "deal":
				startActivity(new Intent(activity, DealActivity.class));
				break;
			case "myorder":
				startActivity(new Intent(activity, MyOrderActivity.class));
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending register, password and code requests so their callbacks do not run against
		// a destroyed activity.
		if(cancelableRegister!=null){
			cancelableRegister.cancel();
		}
		if(cancelableModifypassword!=null){
			cancelableModifypassword.cancel();
		}
		if(cancelableCode!=null){
			cancelableCode.cancel();
		}
		// Not null here, since initUI always assigns it during onCreate.
		mCountDownTimer.cancel();
	}
	
	/**
	 * Its null initializer runs at construction, before onCreate calls initUI and assigns the
	 * timer, so the order of declaration does not matter.
	 */
	private CountDownTimer mCountDownTimer=null;
}
