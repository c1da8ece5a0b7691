/*
 * Second step of the Alipay flow: verifies the account owner by an SMS code sent to the user's
 * stored phone number. Tapping the code text requests a code through CodeRequest.getCode, which
 * receives the 60-second countdown timer; while it runs, further taps are ignored. The next button
 * sends the typed code to CodeRequest.checkCode. The move to BindStepThreeActivity happens only
 * when EventBus delivers the String "correctcode" to onEvent, which is why the activity registers
 * in initUI and unregisters in onDestroy.
 */
package com.draravia.yhup.ui.ushop;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import de.greenrobot.event.EventBus;
import com.draravia.yhup.request.CodeRequest;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.widget.Title;
import com.draravia.yhup.widget.Title.OnIvBackListener;

import org.xutils.common.Callback.Cancelable;

/**
 * 绑定支付宝第二步
 */
public class BindStepTwoActivity extends BaseActivity {
	private Title title;
	private EditText etCode;
	private TextView tvPhone;
	private TextView tvCode;
	private Button btnNext;
	private Cancelable cancelableCode;// 得到验证码

	private String account;// 支付宝账号
	private String name;// 姓名
	private CountDownTimer mCountDownTimer;
	/**
	 * Padding in pixels for the code button, read once from R.dimen.space_10 and reapplied on
	 * every tick and on finish.
	 */
	private int space10;
	private int type;//判断是绑定还是更换支付宝
	/**
	 * Arrives as 0 when started from step one; it is only forwarded to step three.
	 */
	private int hastitleName;
	/**
	 * Gate for the code button: onTick sets it false and onFinish sets it true, so a new code can
	 * be requested only when no countdown is running.
	 */
	private boolean isClick = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindsteptwo);
		initUI();
	}

	/**
	 * 初始化控件事件
	 */
	private void initUI() {
		// Registration must come before a checkCode result can arrive; it is undone in onDestroy.
		EventBus.getDefault().register(this);
		hastitleName = getIntent().getIntExtra("hastitleName", 0);
		type = getIntent().getIntExtra("type", 0);
		space10 = getResources().getDimensionPixelSize(
				R.dimen.space_10);
		account = getIntent().getStringExtra("account");
		name = getIntent().getStringExtra("name");
		title = (Title) findViewById(R.id.title);
		if (hastitleName == 1) {
			title.setTitle(R.drawable.ic_back,
					R.string.bindalipay_changepassword, 0, false);
		}else {
			title.setTitle(R.drawable.ic_back, R.string.bindalipay_title, 0, false);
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
		etCode = (EditText) findViewById(R.id.et_code);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		String phone = App.getApplication().getPhone();
		// Assumes the stored phone has at least 7 characters: for an 11-digit number the first 3
		// and last 4 digits stay and "****" replaces the middle 4.
		tvPhone.setText(phone.substring(0, 3) + "****" + phone.substring(7));
		tvCode = (TextView) findViewById(R.id.tv_code);
		tvCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isClick) {
					getCode();
				}
			}
		});
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only sends the check; nothing advances here unless the "correctcode" event later
				// reaches onEvent.
				CodeRequest request = new CodeRequest(activity,
						cancelableCode);
				request.checkCode(App.getApplication().getPhone(), etCode
						.getText().toString(), "3", App.getApplication()
						.getuShopaccesskey(), "1");
			}
		});
		// 获取验证码倒计时
		mCountDownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Seconds come from integer division: 42500 ms left shows "重新获取(42)".
				tvCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
				tvCode.setBackgroundColor(getResources().getColor(
						R.color.background));
				tvCode.setTextColor(getResources().getColor(R.color.gray3));
				isClick = false;
				tvCode.setPadding(space10, space10, space10, space10);
			}

			@Override
			public void onFinish() {
				tvCode.setText("重新获取");
				tvCode.setBackgroundColor(getResources().getColor(R.color.pink));
				tvCode.setTextColor(getResources().getColor(R.color.white));
				isClick = true;
				tvCode.setPadding(space10, space10, space10, space10);
			}
		};
	}

	/**
	 * 获取验证码
	 */
	private void getCode(){
		// The purpose argument "3" and the trailing "1" match the values sent with checkCode for
		// this flow.
		CodeRequest request = new CodeRequest(activity, cancelableCode);
		request.getCode(App.getApplication().getPhone(), "3", App
				.getApplication().getuShopaccesskey(), "1",
				mCountDownTimer);
	}
	
	/**
	 * EventBus发送的消息,收到对应消息信息则进行对应操作
	 * 
	 * @param msg
	 *            EventBus发送过来的信息
	 */
	public void onEvent(String msg) {
		// Any other String event is ignored; the typed code is read again here and passed on as
		// "code" together with the values from step one.
		if (msg.equals("correctcode")) {
			Intent intent = new Intent(BindStepTwoActivity.this, BindStepThreeActivity.class);
			intent.putExtra("account", account);
			intent.putExtra("name", name);
			intent.putExtra("type", type);
			intent.putExtra("code", etCode.getText().toString());
			intent.putExtra("hastitleName", hastitleName);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Stops the countdown so onTick does not keep updating the views after the screen is gone.
		mCountDownTimer.cancel();
	}
}
