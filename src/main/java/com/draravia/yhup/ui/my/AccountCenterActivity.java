/*
 * Shows the signed-in user's account profile and lets each row be edited. onCreate binds the rows
 * and labels, registers on the default EventBus and then requests the account info; a User posted
 * back is delivered to onEvent, which fills the labels through setData. Row taps go through
 * onClick: nickname, real name and sex open other activities for a result (codes 1, 4 and 2), and
 * onActivityResult applies their replies. Email, address, phone and birthday send a change request
 * directly from a dialog or date picker, while income and marital status hand their label to a
 * dialog. The field cancelable is passed into each AccountRequest, replaced by the handle it
 * returns, and cancelled in onDestroy together with the EventBus unregistration.
 */
package com.draravia.yhup.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.bean.User;
import de.greenrobot.event.EventBus;
import com.draravia.yhup.request.AccountRequest;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.ui.ushop.NameActivity;
import com.draravia.yhup.ui.ushop.SexActivity;
import com.draravia.yhup.utils.StringUtils;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.MarrayDialog;
import com.draravia.yhup.widget.MonthWageDialog;
import com.draravia.yhup.widget.PromoteNameDialog;
import com.draravia.yhup.widget.Title;
import com.draravia.yhup.widget.Title.OnIvBackListener;

import org.xutils.common.Callback.Cancelable;

import java.util.Calendar;
import java.util.Locale;

import mirko.android.datetimepicker.date.DatePickerDialog;

/**
 * @Description: 用户账户
 */
public class AccountCenterActivity extends BaseActivity implements
		OnClickListener {

	private Title title;
	private RelativeLayout rlAccount, rlNickname, rlRealname, rlSex, rlMail,
			rlPlace, rlPhone, rlBirth, rlMonth, rlMarital;
	private TextView tvAccount, tvNickname, tvRealname, tvSex, tvMail, tvPlace,
			tvPhone, tvBirth, tvMonth, tvMarital;

	/**
	 * Holds only the most recent request handle; each new request overwrites it, so onDestroy can
	 * cancel just the last one issued.
	 */
	private Cancelable cancelable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountcenter);
		initUI();
	}

	private void initUI() {
		// 注册EventBus
		EventBus.getDefault().register(this);
		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, R.string.account_account, 0, false);
		title.setIvBackOnClickListener(new OnIvBackListener() {

			@Override
			public void OnClick() {
				// Calling overridePendingTransition right after finish makes the exit use the
				// slide-right animation instead of the default.
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		});
		// The account row gets no click listener and has no case in onClick, so the account shown
		// is read-only.
		rlAccount = (RelativeLayout) findViewById(R.id.rl_account);
		rlNickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		rlNickname.setOnClickListener(this);
		rlRealname = (RelativeLayout) findViewById(R.id.rl_realname);
		rlRealname.setOnClickListener(this);
		rlSex = (RelativeLayout) findViewById(R.id.rl_sex);
		rlSex.setOnClickListener(this);
		rlMail = (RelativeLayout) findViewById(R.id.rl_mail);
		rlMail.setOnClickListener(this);
		rlPlace = (RelativeLayout) findViewById(R.id.rl_place);
		rlPlace.setOnClickListener(this);
		rlPhone = (RelativeLayout) findViewById(R.id.rl_phone);
		rlPhone.setOnClickListener(this);
		rlBirth = (RelativeLayout) findViewById(R.id.rl_birth);
		rlBirth.setOnClickListener(this);
		rlMonth = (RelativeLayout) findViewById(R.id.rl_month);
		rlMonth.setOnClickListener(this);
		rlMarital = (RelativeLayout) findViewById(R.id.rl_marital);
		rlMarital.setOnClickListener(this);

		tvAccount = (TextView) findViewById(R.id.tv_account);
		tvNickname = (TextView) findViewById(R.id.tv_nickname);
		tvRealname = (TextView) findViewById(R.id.tv_realname);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvMail = (TextView) findViewById(R.id.tv_mail);
		tvPlace = (TextView) findViewById(R.id.tv_place);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvBirth = (TextView) findViewById(R.id.tv_birth);
		tvMonth = (TextView) findViewById(R.id.tv_month);
		tvMarital = (TextView) findViewById(R.id.tv_marital);

		// The request is fired only after the EventBus registration and the label lookups, so a
		// User that comes back is received by onEvent and setData finds every label already bound.
		AccountRequest request = new AccountRequest(activity, cancelable);
		cancelable = request.getShoppingMallAccountInfo();
	}

	/**
	 * Fills all ten labels from one User; the sex, wage and marriage codes are turned into string
	 * resources, and any unrecognised code shows accountcenter_q.
	 */
	private void setData(User info) {
		// The account is shown through hidePhone rather than as stored; the other free-text fields
		// go through ifNull before display.
		tvAccount.setText(StringUtils.hidePhone(info.getAccount()));
		tvNickname.setText(StringUtils.ifNull(info.getNickName()));
		tvRealname.setText(StringUtils.ifNull(info.getUserName()));
		if (info.getSex().equals("1")) {
			tvSex.setText(R.string.accountcenter_man);
		} else if (info.getSex().equals("2")) {
			tvSex.setText(R.string.accountcenter_woman);
		} else {
			tvSex.setText(R.string.accountcenter_q);
		}
		tvMail.setText(StringUtils.ifNull(info.getEmail()));
		tvPlace.setText(StringUtils.ifNull(info.getUserAddress()));
		tvPhone.setText(StringUtils.ifNull(info.getUserTelephone()));
		tvBirth.setText(StringUtils.ifNull(info.getBirthday()));
		String month = info.getMonthWage();
		// Codes "1" to "5" each pick their own income range string; "0" and any other value fall
		// back to accountcenter_q, like an unknown sex.
		switch (month) {
		case "0":
			tvMonth.setText(R.string.accountcenter_q);
			break;
		case "1":
			tvMonth.setText(R.string.accountcenter_l1);
			break;
		case "2":
			tvMonth.setText(R.string.accountcenter_l2);
			break;
		case "3":
			tvMonth.setText(R.string.accountcenter_l3);
			break;
		case "4":
			tvMonth.setText(R.string.accountcenter_l4);
			break;
		case "5":
			tvMonth.setText(R.string.accountcenter_l5);
			break;
		default:
			tvMonth.setText(R.string.accountcenter_q);
			break;
		}
		String marital = info.getIsMarry();
		switch (marital) {
		case "0":
			tvMarital.setText(R.string.accountcenter_q);
			break;
		case "1":
			tvMarital.setText(R.string.accountcenter_married);
			break;
		case "2":
			tvMarital.setText(R.string.accountcenter_unmarried);
			break;
		default:
			tvMarital.setText(R.string.accountcenter_q);
			break;
		}
	}

	@Override
	public void onClick(View arg0) {
		// Dispatches by the id of the tapped row; only the nine rows given this listener in initUI
		// can reach here.
		switch (arg0.getId()) {
		case R.id.rl_nickname:
			changeNickname();
			break;
		case R.id.rl_realname:
			changeRealname();
			break;
		case R.id.rl_sex:
			changeSex();
			break;
		case R.id.rl_mail:
			changeEmail();
			break;
		case R.id.rl_place:
			changeAddress();
			break;
		case R.id.rl_phone:
			changePhone();
			break;
		case R.id.rl_birth:
			changeBirthday();
			break;
		case R.id.rl_month:
			changeIncome();
			break;
		case R.id.rl_marital:
			changeMarray();
			break;
		}
	}

	// 界面跳转
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request codes match the launches: 1 from changeNickname, 2 from changeSex, 4 from
        // changeRealname. resultCode is not checked, so any non-null reply is applied.
        switch (requestCode)
        {
            case 1:
            	if(data!=null){
            		String name = data.getExtras().getString("name");
            		tvNickname.setText(name);
            	}
                break;
            case 2:
            	if(data!=null){
            		String sex = data.getExtras().getString("sex");
            		// Only "1" and "2" change the label, to the literal characters rather than the
            		// string resources used in setData; any other value leaves the label as it
            		// was.
            		switch (sex) {
					case "1":
						tvSex.setText("男");
						break;
					case "2":
						tvSex.setText("女");
						break;
					}
            	}
                break;
            case 4:
            	if(data!=null){
            		String name = data.getExtras().getString("name");
            		tvRealname.setText(name);
            	}
                break;
            default:
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销EventBus
		EventBus.getDefault().unregister(this);
		// 请求
		if (cancelable != null) {
			// Cancelling the pending request keeps its reply from being handled once the activity
			// is gone.
			cancelable.cancel();
		}
	}

	// EventBus接收消息
	@SuppressWarnings("unused")
	public void onEvent(User response) {
		// EventBus of this generation calls methods named onEvent by parameter type, so this is
		// reached reflectively, hence the unused-warning suppression.
		setData(response);
	}

	// 修改昵称
	private void changeNickname() {
		Intent intentName = new Intent(AccountCenterActivity.this,
				NameActivity.class);
		// The current label text is passed as the starting value; the activity's reply comes back
		// to onActivityResult under code 1.
		intentName.putExtra("name", tvNickname.getText().toString());
		intentName.putExtra("fromApp", 1);
		this.startActivityForResult(intentName, 1);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	// 修改了姓名
	private void changeRealname() {
		Intent intentRealName = new Intent(AccountCenterActivity.this,
				NameActivity.class);
		intentRealName.putExtra("name", tvRealname.getText().toString());
		intentRealName.putExtra("fromApp", 1);
		// Same NameActivity as the nickname edit; the isRealname flag and request code 4 are what
		// set this edit apart.
		intentRealName.putExtra("isRealname", true);
		this.startActivityForResult(intentRealName, 4);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	// 修改了性别
	private void changeSex() {
		Intent intentSex = new Intent(AccountCenterActivity.this,
				SexActivity.class);
		// Passes the displayed label text, not the "1"/"2" code; the reply comes back as a code
		// under request code 2.
		intentSex.putExtra("sex", tvSex.getText().toString());
		intentSex.putExtra("fromApp", 1);
		this.startActivityForResult(intentSex, 2);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	// 修改了邮箱
	private void changeEmail() {
		final PromoteNameDialog dialogEmail = new PromoteNameDialog(activity);
		// The dialog is built and shown, prefilled with the current email, then its buttons and
		// title are chained and show is called once more at the end.
		dialogEmail.builder();
		dialogEmail.show();
		dialogEmail.setMessage(tvMail.getText().toString());
		dialogEmail
				.setNegativeButton(
						getResources().getString(R.string.ok),
						new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Empty text or text that fails isEmail only shows a toast;
								// dismiss is reached only in the else branch, so the dialog stays
								// open for correction.
								if (dialogEmail.getData().equals("")
										|| !StringUtils.isEmail(dialogEmail
												.getData())) {
									ToastHelper
											.showToast(
													activity,
													R.string.accountcenter_inputemail,
													Toast.LENGTH_SHORT);
								} else {
									AccountRequest request = new AccountRequest(
											activity, cancelable);
									// A fresh User carries the new email, with every other field
									// set to an empty string. changeUserInfo gets 6 here, 7 for
									// address, 11 for phone and 8 for birthday, always with the
									// trailing 1.
									User info = new User();
									info.setIdcard("");
									info.setSex("");
									info.setRealName("");
									info.setNickname("");
									info.setBusiName("");
									info.setEmail(dialogEmail.getData());
									info.setAddress("");
									info.setBirthday("");
									info.setMonthWage("");
									info.setIsMarry("");
									info.setUserTelephone("");
									cancelable = request.changeUserInfo(6, info, 1);
									// The label is updated as soon as the request is issued,
									// without waiting for a response.
									tvMail.setText(info.getEmail());
									dialogEmail.dismiss();
								}
							}
						})
				.setPositiveButton("取消", new OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				})
				.setTitle(
						getResources().getString(R.string.accountcenter_inputemail))
				.show();
	}

	// 修改了地址
	private void changeAddress() {
		final PromoteNameDialog dialogAddress = new PromoteNameDialog(activity);
		dialogAddress.builder();
		dialogAddress.show();
		dialogAddress.setMessage(tvPlace.getText().toString());
		dialogAddress
				.setNegativeButton(
						getResources().getString(R.string.ok),
						new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Address is checked only for being empty, with no format test.
								if (dialogAddress.getData().equals("")) {
									ToastHelper
											.showToast(
													activity,
													R.string.accountcenter_inputaddress,
													Toast.LENGTH_SHORT);
								} else {
									AccountRequest request = new AccountRequest(
											activity, cancelable);
									User info = new User();
									info.setIdcard("");
									info.setSex("");
									info.setRealName("");
									info.setNickname("");
									info.setBusiName("");
									info.setEmail("");
									info.setAddress(dialogAddress.getData());
									info.setBirthday("");
									info.setMonthWage("");
									info.setIsMarry("");
									info.setUserTelephone("");
									cancelable = request.changeUserInfo(7, info, 1);
									tvPlace.setText(info.getAddress());
									dialogAddress.dismiss();
								}
							}
						})
				.setPositiveButton("取消", new OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				})
				.setTitle(
						getResources().getString(R.string.accountcenter_inputaddress))
				.show();
	}

	// 修改了电话
	private void changePhone() {
		final PromoteNameDialog dialogPhone = new PromoteNameDialog(activity);
		dialogPhone.builder();
		dialogPhone.show();
		dialogPhone.setMessage(tvPhone.getText().toString());
		dialogPhone
				.setNegativeButton(
						getResources().getString(R.string.ok),
						new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Phone input must be non-empty and pass isMobile before a request
								// is sent.
								if (dialogPhone.getData().equals("")
										|| !StringUtils.isMobile(dialogPhone
												.getData())) {
									ToastHelper
											.showToast(
													activity,
													R.string.accountcenter_inputphone,
													Toast.LENGTH_SHORT);
								} else {
									AccountRequest request = new AccountRequest(
											activity, cancelable);
									User info = new User();
									info.setIdcard("");
									info.setSex("");
									info.setRealName("");
									info.setNickname("");
									info.setBusiName("");
									info.setEmail("");
									info.setAddress("");
									info.setBirthday("");
									info.setMonthWage("");
									info.setIsMarry("");
									info.setUserTelephone(dialogPhone.getData());
									// Same pattern as email and address, with only the telephone
									// field filled.
									cancelable = request.changeUserInfo(11, info, 1);
									tvPhone.setText(info.getUserTelephone());
									dialogPhone.dismiss();
								}
							}
						})
				.setPositiveButton("取消", new OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				})
				.setTitle(
						getResources().getString(R.string.accountcenter_inputphone))
				.show();
	}

	// 修改了生日
	private void changeBirthday() {
		// The picker opens on today's date, read from a calendar created for Locale.CHINA.
		Calendar today = Calendar.getInstance(Locale.CHINA);
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog dialog, int year,
							int month, int day) {
						// isOne is set to true just before the test, so the block runs on every
						// date chosen.
						boolean isOne = true;
						if (isOne == true) {
							String y = pad(year);
							// The picker's month is zero-based like Calendar, hence the +1; month
							// 0 and day 5 become "01" and "05", giving a birthday of the form
							// year-01-05.
							String m = pad(month + 1);
							String d = pad(day);
							AccountRequest request = new AccountRequest(
									activity, cancelable);
							User info = new User();
							info.setIdcard("");
							info.setSex("");
							info.setRealName("");
							info.setNickname("");
							info.setBusiName("");
							info.setEmail("");
							info.setAddress("");
							info.setBirthday(y + "-" + m + "-" + d);
							info.setMonthWage("");
							info.setIsMarry("");
							info.setUserTelephone("");
							// The birthday request is sent right when a date is picked, with no
							// confirmation step, and the label is updated straight away.
							cancelable = request.changeUserInfo(8, info, 1);
							tvBirth.setText(info.getBirthday());
						}
					}
				}, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH));
		// Shown through the platform fragment manager with an empty tag.
		datePickerDialog.show(getFragmentManager(), "");
	}

	/**
	 * Left-pads with one zero below 10: 7 gives "07", while 12 stays "12".
	 */
	private static String pad(int c) {
		if (c >= 10) {
			return String.valueOf(c);
		} else {
			return "0" + String.valueOf(c);
		}
	}

	// 修改了月收入
	private void changeIncome() {
		// The income label view itself goes to the dialog; this activity sends no income request
		// of its own.
		MonthWageDialog dialog = new MonthWageDialog(activity, tvMonth);
		dialog.builder();
		dialog.show();
	}

	// 修改了婚姻状况
	private void changeMarray() {
		// As with income, the marital-status label is handed to the dialog and no request is made
		// here.
		MarrayDialog dialogMarray = new MarrayDialog(activity, tvMarital);
		dialogMarray.builder();
		dialogMarray.show();
	}
}
