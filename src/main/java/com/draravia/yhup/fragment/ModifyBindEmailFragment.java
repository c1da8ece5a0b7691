/*
 * Screen step for changing the bound email. The user types an address and taps next; the input is
 * checked for email format and then sent through AccountRequest. The fragment registers with the
 * default EventBus in onCreate and unregisters in onDestroy. While registered, a "userinfoupdate"
 * string event finishes the host activity with a slide-right animation.
 */
package com.draravia.yhup.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.bean.User;
import com.draravia.yhup.request.AccountRequest;
import com.draravia.yhup.utils.EventBusUtils;
import com.draravia.yhup.utils.StringUtils;
import com.draravia.yhup.utils.ToastHelper;

import de.greenrobot.event.EventBus;

import org.xutils.common.Callback;

/**
 * 修改绑定邮箱
 */
public class ModifyBindEmailFragment extends Fragment {
	private View view;
	private EditText etEmail;
	private TextView tvNext;
	private Callback.Cancelable cancelable;

	public ModifyBindEmailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 修改成功后AccountRequest发出"userinfoupdate"
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached and reused when the view is recreated. It is detached from
		// any old parent first, because a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_modifybindemail, container, false);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// The lookups and the listener run on every onCreateView, so they always point at the
		// cached view.
		etEmail = (EditText) view.findViewById(R.id.et_email);
		tvNext = (TextView) view.findViewById(R.id.tv_next);
		tvNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				modifyEmail();
			}
		});
		return view;
	}

	/**
	 * 校验邮箱格式后提交，只有邮箱有值
	 */
	private void modifyEmail() {
		String email = etEmail.getText().toString();
		// An input that fails the format check shows a toast and sends nothing.
		if (!StringUtils.isEmail(email)) {
			ToastHelper.showToast(getActivity(), R.string.accountcenter_inputemail, Toast.LENGTH_SHORT);
			return;
		}
		// A new User is sent in which each other text field is blanked to "" and only email is
		// filled.
		User user = new User();
		user.setIdcard("");
		user.setSex("");
		user.setRealName("");
		user.setNickname("");
		user.setBusiName("");
		user.setEmail(email);
		user.setAddress("");
		user.setBirthday("");
		user.setMonthWage("");
		user.setIsMarry("");
		user.setUserTelephone("");
		AccountRequest request = new AccountRequest(getActivity(), cancelable);
		request.changeUserInfo(6, user, 1);
	}

	/**
	 * 邮箱已修改，关闭修改绑定界面
	 */
	public void onEvent(String message) {
		// Any other string event is ignored. The message must be non-null, since equals is called
		// on it.
		if (message.equals(EventBusUtils.USERINFOUPDATE)) {
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so the bus no longer holds this fragment after
		// it is destroyed.
		EventBus.getDefault().unregister(this);
	}
}
