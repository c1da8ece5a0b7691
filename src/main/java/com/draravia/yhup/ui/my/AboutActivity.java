/*
 * Shows the app's version name on the about screen and runs an update check when the user taps the
 * check row. onCreate sets the layout and then initUI does three things. It wires the title's back
 * arrow, fills the version label through getVersion, and attaches a click handler. That handler
 * configures UmengUpdateAgent and then starts the check, so results come back through its listener
 * instead of an automatic popup.
 */
package com.draravia.yhup.ui.my;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.draravia.yhup.R;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.Title;

/**
 * 设置--关于
 */
public class AboutActivity extends BaseActivity {

	private TextView tvCheck;
	private TextView tvVersionName;
	private Title title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initUI();
	}

	private void initUI() {
		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, R.string.about_title, 0, false);
		title.setIvBackOnClickListener(new Title.OnIvBackListener() {
			@Override
			public void OnClick() {
				finish();
				// The right-slide animation pair is applied here, right after finish, so it
				// animates this activity's exit.
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		});
		tvVersionName = (TextView) findViewById(R.id.tv_version);
		tvVersionName.setText(getResources().getString(R.string.about_versionname)
				+ getVersion(activity));
		tvCheck = (TextView) findViewById(R.id.tv_check);
		tvCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Auto popup is switched off and the listener registered before update is called,
				// so the listener alone decides what the user sees. A status outside 0 to 3
				// matches no case and gives no feedback.
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(AboutActivity.this,
									updateInfo);
							break;
						case 1: // has no update
							ToastHelper.showToast(AboutActivity.this,
									R.string.about_noupdate, Toast.LENGTH_SHORT);
							break;
						case 2: // none wifi
							ToastHelper.showToast(AboutActivity.this,
									R.string.about_nowifi, Toast.LENGTH_SHORT);
							break;
						case 3: // time out
							ToastHelper.showToast(AboutActivity.this,
									R.string.about_timeout, Toast.LENGTH_SHORT);
							break;
						}
					}
				});
				UmengUpdateAgent.update(AboutActivity.this);
			}

		});
	}

	/**
	 * 获取当前版本号
	 */
	private String getVersion(Context context) {
		// Returns this package's manifest versionName. If the package lookup throws
		// NameNotFoundException, the localized unknown-version string is returned rather than the
		// empty initial value.
		String version = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			version = info.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = context.getString(R.string.about_versionunknow);
		}
		return version;
	}
}
