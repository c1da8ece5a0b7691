/*
 * The "my" tab: a header showing the login state, plus five entries for account, orders, trade
 * centre, customer service and about. One click handler routes every view. Four entries go through
 * startLogined, which opens the screen when the user is logged in and otherwise sends
 * LoginActivity a "from" tag. The header and the about entry open directly. The header text is
 * refreshed in onCreateView, in onResume and on each "userinfoupdate" EventBus event, and
 * registration lasts from onCreate to onDestroy.
 */
package com.draravia.yhup.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.ui.my.AboutActivity;
import com.draravia.yhup.ui.my.AccountActivity;
import com.draravia.yhup.ui.my.DealActivity;
import com.draravia.yhup.ui.my.MyOrderActivity;
import com.draravia.yhup.ui.my.ServerActivity;
import com.draravia.yhup.ui.other.LoginActivity;
import com.draravia.yhup.utils.AccountUtils;
import com.draravia.yhup.utils.AnimUtils;
import com.draravia.yhup.utils.EventBusUtils;
import com.draravia.yhup.utils.StringUtils;
import com.draravia.yhup.widget.Title;

import de.greenrobot.event.EventBus;

/**
 * 我的：用户头部及账户、订单、交易中心、客服、关于入口
 */
public class MyFragment extends Fragment implements View.OnClickListener {
	/** 登录后跳转的来源标记，LoginActivity据此打开对应界面 */
	private static final String FROM_ACCOUNT = "account";
	private static final String FROM_MYORDER = "myorder";
	private static final String FROM_DEAL = "deal";
	private static final String FROM_SERVER = "server";

	private View view;
	private Title title;
	private RelativeLayout rlHead;
	private TextView tvNologin;

	public MyFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 登录、注销、token失效时都会发出"userinfoupdate"
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated once and cached. The view is detached from its previous parent before being
		// returned again, since a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_my, container, false);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// initUI must run before setHead, because setHead writes to tvNologin, which initUI looks
		// up.
		initUI();
		setHead();
		return view;
	}

	private void initUI() {
		title = (Title) view.findViewById(R.id.title);
		title.setTitle(0, R.string.my_title, 0, false);
		rlHead = (RelativeLayout) view.findViewById(R.id.rl_mybg);
		rlHead.setOnClickListener(this);
		tvNologin = (TextView) view.findViewById(R.id.tv_nologin);
		view.findViewById(R.id.tv_account).setOnClickListener(this);
		view.findViewById(R.id.tv_myorder).setOnClickListener(this);
		view.findViewById(R.id.tv_deal).setOnClickListener(this);
		view.findViewById(R.id.tv_server).setOnClickListener(this);
		view.findViewById(R.id.tv_about).setOnClickListener(this);
	}

	/**
	 * 用户头部：已登录显示手机号（中间四位隐藏），未登录显示登录
	 */
	private void setHead() {
		if (AccountUtils.isLogin()) {
			// The phone is read from the App object each time, so the header follows whatever
			// number the app currently holds.
			tvNologin.setText(StringUtils.hidePhone(App.getApplication().getPhone()));
		} else {
			tvNologin.setText(R.string.login_title);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_mybg:
			// When logged in the header goes to AccountActivity. Otherwise it opens LoginActivity
			// without a "from" extra, unlike the entries below.
			if (AccountUtils.isLogin()) {
				start(new Intent(getActivity(), AccountActivity.class));
			} else {
				start(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		case R.id.tv_account:
			startLogined(AccountActivity.class, FROM_ACCOUNT);
			break;
		case R.id.tv_myorder:
			startLogined(MyOrderActivity.class, FROM_MYORDER);
			break;
		case R.id.tv_deal:
			startLogined(DealActivity.class, FROM_DEAL);
			break;
		case R.id.tv_server:
			startLogined(ServerActivity.class, FROM_SERVER);
			break;
		// About needs no login and opens directly.
		case R.id.tv_about:
			start(new Intent(getActivity(), AboutActivity.class));
			break;
		// Views without a matching id do nothing.
		default:
			break;
		}
	}

	/**
	 * 需要登录的入口：未登录先去登录，登录成功后由LoginActivity按from打开目标界面
	 */
	private void startLogined(Class<?> cls, String from) {
		if (AccountUtils.isLogin()) {
			start(new Intent(getActivity(), cls));
		} else {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			// Only the tag travels with the intent; the target class itself is not passed, so each
			// tag must stay in step with what LoginActivity opens for it.
			intent.putExtra("from", from);
			start(intent);
		}
	}

	private void start(Intent intent) {
		startActivity(intent);
		// The slide animation follows every startActivity made through this method, so all entries
		// share the same transition.
		AnimUtils.slideLeft(getActivity());
	}

	/** 换绑手机后回到这里时显示新号码 */
	@Override
	public void onResume() {
		super.onResume();
		setHead();
	}

	public void onEvent(String message) {
		// Other event strings are ignored, and a null message would throw at equals.
		if (message.equals(EventBusUtils.USERINFOUPDATE)) {
			setHead();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}
}
