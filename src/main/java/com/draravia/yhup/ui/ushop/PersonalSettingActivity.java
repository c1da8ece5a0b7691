/*
 * Shows the shop user's profile and lets some of its fields be edited in other screens. initUI
 * registers this activity on the default EventBus and then starts
 * AccountRequest.getUShopAccountInfo; a UShopUser posted on the bus arrives in onEvent and is
 * written into the labels by setData. Tapping the sex, name or card-number row opens an editor
 * seeded with that label's current text, under request codes 2, 4 and 3. onActivityResult then
 * copies the returned value back into the matching label. The bus registration is undone in
 * onDestroy.
 */
package com.draravia.yhup.ui.ushop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.bean.UShopUser;
import de.greenrobot.event.EventBus;
import com.draravia.yhup.request.AccountRequest;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.utils.StringUtils;
import com.draravia.yhup.widget.Title;
import com.draravia.yhup.widget.Title.OnIvBackListener;

import org.xutils.common.Callback;

/**
 * 個人设置
 */
public class PersonalSettingActivity extends BaseActivity implements OnClickListener {
	private Title title;
	private RelativeLayout rlName, rlSex, rlCardtype, rlCardnum, rlPhone, rlAddress;
	private TextView tvName, tvSex, tvCardtype, tvCardnum, tvPhone, tvAddress;
	private Callback.Cancelable cancelable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalsetting);
		initUI();
	}

	private void initUI() {
		// Registered before the account request starts, so a reply posted on the bus finds this
		// subscriber; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, R.string.setting_account, R.string.main_setting, false);
		title.setIvBackOnClickListener(new OnIvBackListener() {

			@Override
			public void OnClick() {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});

		rlName = (RelativeLayout) findViewById(R.id.rl_name);
		rlName.setOnClickListener(this);
		rlSex = (RelativeLayout) findViewById(R.id.rl_sex);
		rlSex.setOnClickListener(this);
		rlCardtype = (RelativeLayout) findViewById(R.id.rl_cardtype);
		rlCardtype.setOnClickListener(this);
		rlCardnum = (RelativeLayout) findViewById(R.id.rl_cardnum);
		rlCardnum.setOnClickListener(this);
		rlPhone = (RelativeLayout) findViewById(R.id.rl_phone);
		rlPhone.setOnClickListener(this);
		rlAddress = (RelativeLayout) findViewById(R.id.rl_address);
		rlAddress.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvCardtype = (TextView) findViewById(R.id.tv_cardtype);
		tvCardnum = (TextView) findViewById(R.id.tv_cardnum);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvAddress = (TextView) findViewById(R.id.tv_address);

		// The result is not read here; it arrives later through onEvent.
		AccountRequest request = new AccountRequest(activity, cancelable);
		request.getUShopAccountInfo();

	}

	@Override
	public void onClick(View view) {
		// Only the sex, name and card-number rows are handled; taps on the card-type, phone and
		// address rows fall through to default.
		switch (view.getId()) {
		case R.id.rl_sex:
			Intent intentSex = new Intent(this, SexActivity.class);
			intentSex.putExtra("sex", tvSex.getText().toString());
			startActivityForResult(intentSex, 2);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.rl_name:
			Intent intentName = new Intent(this, NameActivity.class);
			intentName.putExtra("name", tvName.getText().toString());
			// isRealname true makes NameActivity send the real name with type 4 rather than a
			// nickname.
			intentName.putExtra("isRealname", true);
			startActivityForResult(intentName, 4);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.rl_cardnum:
			Intent intentCard = new Intent(this, CardActivity.class);
			intentCard.putExtra("card", tvCardnum.getText().toString());
			startActivityForResult(intentCard, 3);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		default:
			break;
		}
	}

	// 设置数据
	private void setData(UShopUser user){
		// getSex must not return null, since equals is called on it; "1" shows 男, "2" shows 女 and
		// any other value shows 未知.
		tvName.setText(StringUtils.ifNull(user.getRealName()));
		if(user.getSex().equals("1")){
			tvSex.setText("男");
		}else if(user.getSex().equals("2")){
			tvSex.setText("女");
		}else{
			tvSex.setText("未知");
		}
		tvPhone.setText(StringUtils.ifNull(user.getTelphone()));
		tvCardnum.setText(StringUtils.ifNull(user.getIdcard()));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked: any returned Intent updates the label for its request code.
		switch (requestCode) {
		case 2:
			if (data != null) {
				String sex = data.getExtras().getString("sex");
				// Unlike setData, a sex value other than "1" or "2" leaves the label as it was.
				switch (sex) {
				case "1": // 男
					tvSex.setText("男");
					break;
				case "2": // 女
					tvSex.setText("女");
					break;
				default:
					break;
				}
			}
			break;
		case 3:
			if (data != null) {
				String card = data.getExtras().getString("card");
				tvCardnum.setText(card);
			}
			break;
		case 4:
			if (data != null) {
				String name = data.getExtras().getString("name");
				tvName.setText(name);
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * 更新个人数据
	 * @param user
	 */
	public void onEvent(UShopUser user){
		// Called by EventBus for every UShopUser posted while this activity is registered,
		// including ones not started by its own request.
		setData(user);
	}
}
