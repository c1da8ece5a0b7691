/*
 * Shows the user's phone number in masked form and opens ModifyBindActivity to change it,
 * refreshing the text in onResume so a number changed there appears on return.
 */
package com.draravia.yhup.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.utils.AnimUtils;
import com.draravia.yhup.utils.StringUtils;
import com.draravia.yhup.widget.Title;

/**
 * 绑定手机号码
 */
public class BindPhoneActivity extends BaseActivity {

	private Title title;
	private TextView tvPhone;
	private TextView tvUnbind;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindphone);
		initUI();
	}
	
	/**
	 * 初始化
	 */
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
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvUnbind = (TextView) findViewById(R.id.tv_unbind);
		tvUnbind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BindPhoneActivity.this,ModifyBindActivity.class);
				startActivity(intent);
				AnimUtils.slideLeft(BindPhoneActivity.this);
			}
		});
		setData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs again after initUI's call so that returning from ModifyBindActivity shows the
		// current number.
		setData();
	}
	
	/**
	 * 设置数据
	 */
	private void setData(){
		// The number from App is masked by StringUtils.hidePhone before it is appended to the
		// label.
		tvPhone.setText(new StringBuilder().append(getResources().getString(R.string.bind_phone))
				.append(StringUtils.hidePhone(App.getApplication().getPhone())).toString());
	}

}
