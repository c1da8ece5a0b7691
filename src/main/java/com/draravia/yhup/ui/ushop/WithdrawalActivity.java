/*
 * Lets the user withdraw part of an available balance to the Alipay account fetched from the
 * server on start. The balance arrives through the "withdrawalMoney" intent extra. The amount
 * field is checked as the user types, and a leading or extra decimal point, a third decimal digit
 * or an amount above the balance is trimmed away. The withdraw button needs at least 10, then
 * opens a password dialog; once the password reaches full length, the dialog calls withdraw to
 * send the POST. getData and withdraw share one cancelable, so starting a withdrawal cancels an
 * account fetch still in progress.
 */
package com.draravia.yhup.ui.ushop;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.AlipayAccount;
import com.draravia.yhup.common.COMMONURLUSHOP;
import com.draravia.yhup.password.GridPasswordView.OnPasswordChangedListener;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.utils.Base64Encrypt;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.StringUtils;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.CustomProgressDialog;
import com.draravia.yhup.widget.PasswordDialog;
import com.draravia.yhup.widget.Title;
import com.draravia.yhup.widget.Title.OnIvBackListener;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WithdrawalActivity extends BaseActivity{
	
	private Title title;
	
	private EditText etMoney;
	private Button btnGet;
	private TextView tvAll;
	private TextView tvAccount;
	
	/**
	 * Upper bound for the typed amount; it defaults to 0 when the extra is missing, so any
	 * positive amount is then trimmed.
	 */
	private double withdrawalMoney;
	
	private Cancelable cancelable;



	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal);
		
		initUI();
		
		getData();
		
	}

	/**
	 * 初始化标题
	 */
	private void initUI() {
		withdrawalMoney = getIntent().getDoubleExtra("withdrawalMoney", 0);
		
		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, R.string.income_withdrawal, 0, false);
		
		title.setIvBackOnClickListener(new OnIvBackListener() {
			
			@Override
			public void OnClick() {
				WithdrawalActivity.this.finish();
				WithdrawalActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		
		tvAccount = (TextView) findViewById(R.id.tv_account);
		
		tvAll = (TextView) findViewById(R.id.tv_all);
		tvAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Fills in the whole balance with two decimals; Locale.US keeps a dot as the
				// separator, which the watcher and Double.valueOf expect.
				etMoney.setText(String.format(Locale.US, "%.2f", withdrawalMoney));
				etMoney.setSelection(etMoney.getText().length());
			}
		});
		etMoney = (EditText) findViewById(R.id.et_money);
		etMoney.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Each setText below fires this watcher again, so every trim is checked again on
				// the shorter text.
				int point = 0; //小数点的数量

				String money = etMoney.getText().toString();
				
				if(!money.equals("")){
					// A lone dot, or a dot in first position, clears the field, e.g. ".5" becomes
					// empty.
					if(money.equals(".")){
						etMoney.setText("");
						return;
					}
					if(money.substring(0, 1).equals(".")){ //第一位为小数点
						etMoney.setText("");
						return;
					}
					int pos = 0; //小数点的位置
					
					// Counts the dots and records the position of the last one.
					for(int i=0; i<money.length(); i++){
						char temp = money.charAt(i);
						if(String.valueOf(temp).equals(".")){   //判断是否为小数点
							point++;
							pos = i;
						}
						
						// A second dot drops the last character, which is the new dot when typing
						// at the end, e.g. "1.2." becomes "1.2".
						if(point > 1){  //判断是否有2个以上小数点
							money = money.substring(0, money.length() - 1); //把输入的提币金额的最后一位去掉
							etMoney.setText(money);
							etMoney.setSelection(etMoney.getText().length());
						}
					}
					
					// Limits input to two decimals: for "12.345" the dot is at 2 and the length 6
					// is over 5, so the last digit is dropped, giving "12.34".
					if(pos > 0 && money.length() > pos + 3){
						money = money.substring(0, etMoney.length() - 1); //把输入的提币金额的最后一位去掉
						etMoney.setText(money);
						etMoney.setSelection(etMoney.getText().length());
					}
					
					// Amounts above the balance lose their last character, e.g. with a balance of
					// 50, typing "501" goes back to "50".
					if(Double.valueOf(money)>withdrawalMoney){
						ToastHelper.showToast(WithdrawalActivity.this, "已超过可提现金额", Toast.LENGTH_SHORT);
						money = money.substring(0, etMoney.length() - 1); //把输入的提币金额的最后一位去掉
						etMoney.setText(money);
						etMoney.setSelection(etMoney.getText().length());
					}
				}
			}
		});
		btnGet = (Button) findViewById(R.id.btn_get);
		btnGet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Empty input or anything under 10 only shows a toast; the dialog opens only for
				// 10 or more.
				if(etMoney.getText().toString().length()>0&&Double.valueOf(etMoney.getText().toString())>=10){
					final PasswordDialog dialog = new PasswordDialog(WithdrawalActivity.this);
					dialog.builder();
					// This display string uses the default locale; the amount sent to the server
					// is formatted separately with Locale.US.
					dialog.setMoney(String.format("%.2f", Double.valueOf(etMoney.getText().toString())));
					dialog.setOnPasswordChangedListener(new OnPasswordChangedListener() {
				
							@Override
							public void onMaxLength(String psw) {
								// The dialog is closed before the request starts, and the amount
								// is read again from the field.
								dialog.dismiss();
								withdraw(String.format(Locale.US, "%.2f", Double.valueOf(etMoney.getText().toString())),psw);
								
							}
							
							@Override
							public void onChanged(String psw) {
								
							}
						}).show();
					
					// After 50 ms the soft keyboard is toggled for the dialog just shown; the
					// timer cancels itself from its task so its thread ends.
					final Timer timer = new Timer();  
					timer.schedule(new TimerTask() {  
					    @Override  
					    public void run() {  
					        InputMethodManager inputManager =  
					        (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
					        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); //切换软键盘显示
					        timer.cancel();
					    }  
					}, 50);  
				}else{
					ToastHelper.showToast(WithdrawalActivity.this, "请输入10元以上金额", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
/**
 * Fetches the linked Alipay account; network errors and cancellations are ignored, leaving
 * tv_account unchanged.
 */
private void getData() {
		
		if(cancelable != null){
			cancelable.cancel();
		}
		if(!NetWorkUtil.isNetworkAvailable(WithdrawalActivity.this)){
		 
			ToastHelper.showToast(this, this.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
		}else{
			
			RequestParams params = new RequestParams(COMMONURLUSHOP.ALIPAY+App.getApplication().getuShopid()+"/alipay");
			params.addHeader("AccessKey", App.getApplication().getuShopaccesskey());
			params.addHeader("Timestamp", App.getApplication().getData());
			params.addHeader("Version", App.getApplication().getCurrentVersion()+"");
			params.addHeader("CallSrc", "1");
			params.addHeader("Language", "CN");
			cancelable = x.http().request(HttpMethod.GET, params, new CommonCallback<String>() {
				
				@Override
				public void onSuccess(String result) {
					if(result != null){
						try {
							Log.i("vip json>>>>>>>>>", result);
							JSONObject jsonObject = new JSONObject(result);
							String retCode = jsonObject.getString("retCode");
							// Read before retCode is checked, so a response without data ends in
							// the catch and nothing is shown.
							JSONObject objData = jsonObject.getJSONObject("data");
							switch (retCode) {
							case "0":
								// A static flag on InComeActivity, set only by a successful
								// lookup.
								InComeActivity.isWithdrawal = true;
								AlipayAccount account = new AlipayAccount();
								account.setAlipayAccount(objData.getString("alipayAccount"));
								account.setAlipayCompay(objData.getString("alipayCompay"));
								account.setAlipayName(objData.getString("alipayName"));
								// Only the account number is shown, masked by
								// StringUtils.hidePhone; the company and name are stored in the
								// object but not displayed.
								tvAccount.setText("取出至(支付宝"+StringUtils.hidePhone(account.getAlipayAccount())+")");
								
								break;
							default:
								break;
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
				
				@Override
				public void onFinished() {
				}
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					
				}
				
				@Override
				public void onCancelled(CancelledException cex) {
				}
			});
		}
	}
	
/**
 * Sends the withdrawal; money is the amount with two decimals and password is the text from the
 * password dialog.
 */
private void withdraw(String money,String password) {
		
		if(cancelable != null){
			cancelable.cancel();
		}
		if(!NetWorkUtil.isNetworkAvailable(WithdrawalActivity.this)){
			ToastHelper.showToast(this, this.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
		}else{
			JSONObject obj = new JSONObject();
			String json = "";
			try {
				obj.put("money", money);
				// The password is Base64-encoded inside the JSON, which is then URL-encoded as a
				// whole.
				obj.put("payPassword", Base64Encrypt.getBase64(password));
				json = URLEncoder.encode(obj.toString(), "utf-8");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			// Cancelling the progress dialog also cancels the POST.
			progressDialog.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if(cancelable!=null){
						cancelable.cancel();
					}
					
				}
			});
			
			RequestParams params = new RequestParams(COMMONURLUSHOP.ALIPAY+App.getApplication().getuShopid()+"/withdrawsCash");
			params.addHeader("AccessKey", App.getApplication().getuShopaccesskey());
			params.addHeader("Timestamp", App.getApplication().getData());
			params.addHeader("Version", App.getApplication().getCurrentVersion()+"");
			params.addHeader("CallSrc", "1");
			params.addHeader("Language", "CN");
			// The encoded JSON is sent as the POST body.
			params.setBodyContent(json);
			cancelable = x.http().request(HttpMethod.POST, params, new CommonCallback<String>() {
				
				@Override
				public void onSuccess(String result) {
					if(result == null){
						ToastHelper.showToast(WithdrawalActivity.this, "提现失败，请重试", Toast.LENGTH_SHORT);
					}else{
						try {
							JSONObject jsonObject = new JSONObject(result);
							Log.i("success>>>>>>>>>>>>>>", jsonObject.toString());
							String retCode = jsonObject.getString("retCode");
							switch (retCode) {
							// Success closes the screen; retCode "209" means a wrong password and
							// keeps the screen open so the user can try again.
							case "0":
								ToastHelper.showToast(WithdrawalActivity.this, "提现成功", Toast.LENGTH_SHORT);
								WithdrawalActivity.this.finish();
								return;
							case "209":
								ToastHelper.showToast(WithdrawalActivity.this, "提现密码错误", Toast.LENGTH_SHORT);
								return;
							default:
								break;
							}
							// Any other retCode gets the generic failure toast, as do a null or
							// unparseable response.
							ToastHelper.showToast(WithdrawalActivity.this, "提现失败，请重试", Toast.LENGTH_SHORT);
						} catch (JSONException e) {
							e.printStackTrace();
							ToastHelper.showToast(WithdrawalActivity.this, "提现失败，请重试", Toast.LENGTH_SHORT);
						}
					}
				}
				
				@Override
				public void onFinished() {
					// Runs after success, error or cancellation, so the progress dialog is hidden
					// in each case.
					progressDialog.hideProgressDialog();
				}
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					ToastHelper.showToast(WithdrawalActivity.this, "提现失败，请重试", Toast.LENGTH_SHORT);
				}
				
				@Override
				public void onCancelled(CancelledException cex) {
				}
			});
			
			// Shown only after the request has been started; onFinished hides it.
			progressDialog.show();
		}
		
	}
	
}
