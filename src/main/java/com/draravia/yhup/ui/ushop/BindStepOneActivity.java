/*
 * Collects the Alipay account and holder name as the first step of binding or changing. The next
 * button checks that both fields are non-empty, then starts BindStepTwoActivity with the two
 * values and the incoming type. This screen stays open underneath; BindStepThreeActivity finishes
 * it after a successful save.
 */
package com.draravia.yhup.ui.ushop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.draravia.yhup.R;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.Title;
import com.draravia.yhup.widget.Title.OnIvBackListener;

/**
 * 绑定支付宝第一步
 */
public class BindStepOneActivity extends BaseActivity {
	private Title title;
	private EditText etAccount;
	private EditText etName;
	private Button btnNext;
	/**
	 * 0 when started without a "type" extra, which is a new bind; 1 when BindAlipayActivity starts
	 * a change. It is only passed along, never read here.
	 */
	private int type;//判断是绑定还是更换支付宝

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindstepone);
		initUI();
	}

	/**
	 * 初始化控件事件
	 */
	private void initUI() {
		type = getIntent().getIntExtra("type", 0);
		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, R.string.bindalipay_title, 0, false);
		title.setIvBackOnClickListener(new OnIvBackListener() {
			@Override
			public void OnClick() {
				// 返回时关闭当前窗口
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		});
		etAccount = (EditText) findViewById(R.id.et_account);
		etName = (EditText) findViewById(R.id.et_name);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The account is checked before the name, so when both are empty only the account
				// prompt is shown.
				if (TextUtils.isEmpty(etAccount.getText().toString())) {
					ToastHelper.showToast(BindStepOneActivity.this, "请输入支付宝账号", 0);
				}else if(TextUtils.isEmpty(etName.getText().toString())){
					ToastHelper.showToast(BindStepOneActivity.this, "请输入姓名", 0);
				}else {
					// The text is not trimmed, so input made only of spaces passes the empty check
					// and is sent on.
					Intent intent = new Intent(BindStepOneActivity.this, BindStepTwoActivity.class);
					intent.putExtra("account", etAccount.getText().toString());
					intent.putExtra("name", etName.getText().toString());
					// type is forwarded unchanged; step two does the same toward step three.
					intent.putExtra("type", type);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				}
			}
		});
	}
}
