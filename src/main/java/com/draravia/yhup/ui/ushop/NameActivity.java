/*
 * Edits a single name and sends it with AccountRequest.changeUserInfo. The isRealname extra
 * chooses which field is sent: the real name with type 4, or the nickname with type 1; fromApp is
 * passed through unchanged.
 */
package com.draravia.yhup.ui.ushop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.draravia.yhup.R;
import com.draravia.yhup.bean.User;
import com.draravia.yhup.request.AccountRequest;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.widget.Title;
import com.draravia.yhup.widget.Title.OnIvBackListener;

import org.xutils.common.Callback;

/**
 * 个人设置 名字页面
 */
public class NameActivity extends BaseActivity {
	private Title title;
	private EditText etName;
	private Button btnSure;
	private Callback.Cancelable cancelable;

	private boolean isRealname = false;
	private int fromApp = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name);
		initUI();
	}

	private void initUI() {
		// All three extras are read before the views are set up; isRealname defaults to false and
		// fromApp to 0.
		isRealname = getIntent().getBooleanExtra("isRealname", false);
		String name = getIntent().getStringExtra("name");
		fromApp = getIntent().getIntExtra("fromApp", 0);
		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, R.string.setting_account, R.string.main_setting, false);
		title.setIvBackOnClickListener(new OnIvBackListener() {

			@Override
			public void OnClick() {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		etName = (EditText) findViewById(R.id.et_name);
		etName.setText(name);
		// The caller must supply the name extra, since its length puts the cursor after the
		// prefilled text.
		etName.setSelection(name.length());

		btnSure = (Button) findViewById(R.id.btn_sure);
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				changeName();
			}
		});
	}

	private void changeName() {
		// An empty field sends nothing, and the screen stays open.
		if (!TextUtils.isEmpty(etName.getText().toString())) {
			AccountRequest request = new AccountRequest(activity, cancelable);
			// Every profile field other than the edited name is sent as an empty string.
			User user = new User();
			user.setIdcard("");
			user.setSex("");
			user.setBusiName("");
			user.setEmail("");
			user.setAddress("");
			user.setBirthday("");
			user.setMonthWage("");
			user.setIsMarry("");
			user.setUserTelephone("");
			if (isRealname) {
				user.setRealName(etName.getText().toString());
				user.setNickname("");
				request.changeUserInfo(4, user, fromApp);
			} else {
				user.setRealName("");
				user.setNickname(etName.getText().toString());
				request.changeUserInfo(1, user, fromApp);
			}
		}
	}
}
