/*
 * Runs the verification step before the bound phone number can be changed. It shows the current
 * number with four digits masked and requests a code for that number. A 60-second countdown stops
 * a new request until it runs out. The entered code is checked through CodeRequest. The fragment
 * then waits for the EventBus message "correctcode", which opens ModifyBindPhoneActivity and
 * finishes the host activity. onDestroy unregisters from EventBus, stops the countdown and cancels
 * both pending requests.
 */
package com.draravia.yhup.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import de.greenrobot.event.EventBus;
import com.draravia.yhup.request.CodeRequest;
import com.draravia.yhup.ui.my.ModifyBindPhoneActivity;

import org.xutils.common.Callback;

public class ModifyBindPhoneFragment extends Fragment {
	private View view;
	private TextView tvPhone;
	private TextView tvCode;
	private EditText etCode;

	private TextView tvNext;

	private int space_8;
	/**
	 * True while a code may be requested. Each countdown tick sets it to false and onFinish sets
	 * it back to true.
	 */
	private boolean isClick = true;

	private CountDownTimer mCountDownTimer;

	/**
	 * The code request and the code check each keep their own handle, so onDestroy can cancel
	 * whichever is still running.
	 */
	private Callback.Cancelable cancelableCode;
	private Callback.Cancelable cancelableCodeCheck;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_modifybindphone, container, false);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		initUI();

		return view;
	}

	private void initUI() {
		// Registered here once (onCreateView runs again on the same fragment) and unregistered in
		// onDestroy.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

        tvPhone = (TextView) view.findViewById(R.id.et_phone);
		String phone = App.getApplication().getPhone();
		// mask the four middle digits of the phone number
		tvPhone.setText(phone.substring(0, 3) + "****" + phone.substring(7));
		etCode = (EditText) view.findViewById(R.id.et_code);
        tvCode = (TextView) view.findViewById(R.id.tv_code);
		tvNext = (TextView) view.findViewById(R.id.tv_next);
		tvNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkCode();
			}
		});

		// space_8 is read once here and used as padding, because setBackgroundResource may replace
		// the padding.
		space_8 = getResources().getDimensionPixelSize(R.dimen.space_8);

        tvCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
				// Taps do nothing while the countdown runs.
				if (isClick) {
					getCode();
				}
            }
        });

		// Ticks come every 1000 ms over 60000 ms, and each shows the whole seconds left. Example:
		// 42000 ms left shows "(42)". The timer is only built here; it is passed to getCode, and
		// nothing in this file starts it.
		mCountDownTimer = new CountDownTimer(60*1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Ticks may still arrive after the fragment leaves its activity, so they update
				// the views only while one is attached.
				if(getActivity()!=null){
				tvCode.setText(getActivity().getResources().getString(R.string.getcodeagain) + "(" + millisUntilFinished / 1000 + ")");
				tvCode.setBackgroundResource(R.drawable.bg_allgray);
				tvCode.setTextColor(getResources().getColor(R.color.gray3));
				isClick = false;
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

	private void checkCode(){
		CodeRequest request = new CodeRequest(getActivity(), cancelableCodeCheck);
		// The phone number comes from App, not from tvPhone, which only shows the masked form.
		cancelableCodeCheck = request.checkCode(App.getApplication().getPhone(), etCode.getText().toString(), "4", App.getApplication().getAccesskey(), "5");
	}

	private void getCode() {
		CodeRequest request = new CodeRequest(getActivity(), cancelableCode);
		cancelableCode = request.getCode(App.getApplication().getPhone(), "4", App.getApplication().getAccesskey(), "5", mCountDownTimer);
	}

	public void onEvent(String message) {
		// The host activity is finished after starting the next screen, so going back does not
		// return to this step.
		if (message.equals("correctcode")) {
			Intent intent = new Intent(getActivity(), ModifyBindPhoneActivity.class);
			startActivity(intent);
			getActivity().finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Cancelling the timer stops ticks and onFinish from touching the views after the fragment
		// is destroyed.
		mCountDownTimer.cancel();

		if (cancelableCode != null) {
			cancelableCode.cancel();
		}
		if(cancelableCodeCheck != null) {
			cancelableCodeCheck.cancel();
		}
	}
}
