/*
 * Asks the user to confirm the current phone with a code before rebinding it. It shows the stored
 * phone masked, requests a code through CodeRequest, and submits the typed code for checking. Taps
 * on the get-code button are accepted only while isClick is true; the 60-second countdown clears
 * it on each tick and sets it again when finished. The timer is passed into getCode, so
 * CodeRequest decides when it starts. The check result arrives as an EventBus string, and
 * onDestroy unregisters, stops the timer and cancels pending requests.
 */
package com.draravia.yhup.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import de.greenrobot.event.EventBus;
import com.draravia.yhup.request.CodeRequest;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.widget.Title;

import org.xutils.common.Callback;

/**
 * 输入验证码页面
 * 
 */
public class PhoneModifyBindActivity extends BaseActivity {
	private Title title;

	private EditText etCode;
	private TextView tvCode;
	private TextView tvPhone;
	private TextView tvNext;

	private CountDownTimer mCountDownTimer;

	/**
	 * Stays true until the countdown's first tick, then false until the countdown finishes.
	 */
	private boolean isClick = true;

	private int space_8;
	private Callback.Cancelable cancelableCode;
	private Callback.Cancelable cancelableCodeCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_phonemodifybind);
		initUI();
	}

	private void initUI() {
		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, R.string.account_bind, 0, false);
		title.setIvBackOnClickListener(new Title.OnIvBackListener() {
			@Override
			public void OnClick() {
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		});
		// Registering here lets onEvent receive the code-check result; onDestroy must unregister
		// to match.
		EventBus.getDefault().register(this);
		tvPhone = (TextView) findViewById(R.id.et_phone);
		String phone = App.getApplication().getPhone();
		// The phone must have at least 7 characters or substring throws. For example,
		// "12345678901" shows as "123****8901": only positions 3 to 6 are masked.
		tvPhone.setText(phone.substring(0, 3) + "****" + phone.substring(7));
		etCode = (EditText) findViewById(R.id.et_code);
		tvCode = (TextView) findViewById(R.id.tv_code);
		tvNext = (TextView) findViewById(R.id.tv_next);
		tvNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkCode();
			}
		});

		//定义padding
		space_8 = getResources().getDimensionPixelSize(R.dimen.space_8);
		// 获取验证码
		tvCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isClick) {
					getCode();
				}
			}
		});

		// 定义倒计时
		mCountDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (activity != null) {
					tvCode.setText(new StringBuilder(getResources().getString(
							R.string.getcodeagain)).append("(")
							.append(millisUntilFinished / 1000).append(")")
							.toString());
					tvCode.setBackgroundResource(R.drawable.bg_allgray);
					tvCode.setTextColor(getResources().getColor(R.color.gray3));
					isClick = false;
					// setBackgroundResource can replace the padding with the new drawable's own,
					// so the padding is set again after each background change.
					tvCode.setPadding(space_8, space_8, space_8, space_8);
				}
			}

			@Override
			public void onFinish() {
				tvCode.setText(R.string.getcodeagain);
				tvCode.setBackgroundResource(R.drawable.btn_pink);
				tvCode.setTextColor(getResources().getColor(R.color.white));
				isClick = true;
				tvCode.setPadding(space_8, space_8, space_8, space_8);
			}
		};
	}

	/**
	 * 核对验证码
	 * 
	 */
	private void checkCode() {
		CodeRequest request = new CodeRequest(activity, cancelableCodeCheck);
		// The previous handle goes into the request, and the returned one is kept so onDestroy
		// cancels the latest check.
		cancelableCodeCheck = request.checkCode(App.getApplication().getPhone(), etCode.getText().toString(),
				"4", App.getApplication().getAccesskey(), "5");
	}

	/**
	 * 获取验证码
	 * 
	 */
	private void getCode() {
		CodeRequest request = new CodeRequest(activity, cancelableCode);
		cancelableCode = request.getCode(App.getApplication().getPhone(), "4", App.getApplication()
				.getAccesskey(), "5", mCountDownTimer);
	}

	/**
	 * Only "correctcode" acts, moving on to ModifyBindPhoneActivity and closing this page; any
	 * other string is ignored.
	 */
	public void onEvent(String message) {
		if (message.equals("correctcode")) {
			Intent intent = new Intent(activity, ModifyBindPhoneActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		mCountDownTimer.cancel();
		if (cancelableCode != null) {
			this.cancelableCode.cancel();
		}
		if (cancelableCodeCheck != null) {
			this.cancelableCodeCheck.cancel();
		}
	}
}
