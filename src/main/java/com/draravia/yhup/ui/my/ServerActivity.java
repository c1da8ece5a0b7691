/*
 * Shows a customer-service screen with a title bar and a phone number. Tapping either the number
 * text or its icon opens a confirmation dialog, and the dialog's call button places a call to that
 * number.
 */
package com.draravia.yhup.ui.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.widget.MyAlertDialog;
import com.draravia.yhup.widget.Title;
import com.draravia.yhup.widget.Title.OnIvBackListener;

public class ServerActivity extends BaseActivity {

	private Title title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server);
		initUI();
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		title = (Title) findViewById(R.id.title);
		// The back icon and the title come from resources; the 0 and false arguments are passed to
		// the Title widget unchanged.
		title.setTitle(R.drawable.ic_back, R.string.server_title, 0, false);
		title.setIvBackOnClickListener(new OnIvBackListener() {

			@Override
			public void OnClick() {
				finish();
				// The right-slide animation is applied after finish so the closing screen slides
				// out the same way as the login screen's back button.
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

			}
		});
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		// The text and the icon share one handler, so both entry points show the same dialog.
		tvPhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				call();
			}
		});
		ivPhone = (ImageView) findViewById(R.id.iv_phone);
		ivPhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				call();
			}
		});
	}

	// 拨打电话
	private void call() {
		// The dialog title and message are read from string resources each time it is built.
		new MyAlertDialog(this)

				.builder()

				.setTitle(getResources().getString(R.string.server_iscall))

				.setMsg(getResources().getString(R.string.server_time))

				.setPositiveButton(R.string.server_give, new OnClickListener() {

					@Override
					public void onClick(View arg0) {

					}
				}).setNegativeButton(R.string.server_call, new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// The number comes from the server_phone string with a "tel:" scheme, so
						// changing that resource changes the dialled number.
						Uri uri = Uri.parse("tel:" + getResources().getString(R.string.server_phone));
						Intent intent = new Intent();
						// ACTION_CALL dials straight away instead of opening the dialler, and
						// Android requires the CALL_PHONE permission for it.
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(uri);
						startActivity(intent);
					}
				})

				.show();
	}

	private TextView tvPhone;
	private ImageView ivPhone;
}
