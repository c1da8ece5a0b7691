/*
 * Shows the signed-in user's shopping cart and drives checkout from it. When the view is created,
 * the cart is loaded with an authenticated GET request, which fills the row list and the adapter's
 * position-keyed selection map, and the screen switches between loading, empty, network-error and
 * data panels. The adapter reports back through the Handler with message codes 10, 11 and 12, for
 * the total price, the select-all state and a list refresh. The checkout button turns the selected
 * positions into a list for the balance activity. An EventBus "shoppingcartupdate" string reloads
 * or clears the cart, and token error codes wipe stored credentials and open login.
 */
package com.draravia.yhup.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.adapter.ShoppingCartAdapter;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.ShoppingCart;
import com.draravia.yhup.common.COMMONURLYHUP;
import de.greenrobot.event.EventBus;
import com.draravia.yhup.ui.common.MainActivity;
import com.draravia.yhup.ui.other.LoginActivity;
import com.draravia.yhup.ui.shopping.BalanceCenterActivity;
import com.draravia.yhup.utils.AccountUtils;
import com.draravia.yhup.utils.AnimUtils;
import com.draravia.yhup.utils.EventBusUtils;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.LoadingBackGround;
import com.draravia.yhup.widget.NoBackGround;
import com.draravia.yhup.widget.NoBackGround.OnBtnClickListener;
import com.draravia.yhup.widget.Title;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 购物车页面
 */
public class ShoppingcartFragment extends Fragment {

	/**
	 * Kept across onCreateView calls so the layout is inflated only once and later calls reuse the
	 * same view tree.
	 */
	private View view;
	/**
	 * 整个共购物车的布局
	 */
	private RelativeLayout rlAll;
	/**
	 * 购物车的界面
	 */
	private ListView lvCart;
	private CheckBox cbAll;
	private TextView tvTotal;
	private TextView tvPreferential;
	private TextView tvCost;
	private TextView tvAll;
	/**
	 * Cart rows in server order; a row's position is also its key in the adapter's selection map,
	 * so the two must be filled and cleared together.
	 */
	private List<ShoppingCart> listShoppingcart = new ArrayList<ShoppingCart>();
	/**
	 * Handle of the request in flight, cancelled before a new request starts and in onDestroy.
	 */
	private org.xutils.common.Callback.Cancelable cancelable;
	private ShoppingCartAdapter adapter;
	private boolean isClear = true;

	private Resources res;
	private LoadingBackGround loadBg;
	private NoBackGround noBg;

	/**
	 * 是否显示标题栏
	 */
	private boolean isShowTitle = true;

	private Title title;

	public ShoppingcartFragment() {

	}

	/**
	 * Passing false hides the title bar and also the button on the empty-cart panel.
	 */
	public ShoppingcartFragment(boolean isShowTitle) {
		this.isShowTitle = isShowTitle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (view == null) {
			view = inflater.inflate(R.layout.fragment_shoppingcart, container, false);
		}
		// A reused view may still be attached to its previous container, and Android throws if a
		// view with a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		initUI();
		// A null access key means nobody is signed in, so the empty panel is shown without any
		// request.
		if (App.getApplication().getAccesskey() == null) {
			showNodata();
		} else {
			getData();
		}
		// onCreateView can run more than once for one instance; the guard avoids a second
		// registration, and onDestroy unregisters.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return view;
	}

	private void initUI() {
		res = getActivity().getResources();
		title = (Title) view.findViewById(R.id.title);
		if (isShowTitle) {
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
		}
		title.setTitle(0, R.string.shoppingcart_title, 0, false);
		rlAll = (RelativeLayout) view.findViewById(R.id.rl_all);
		loadBg = (LoadingBackGround) view.findViewById(R.id.loading);
		noBg = (NoBackGround) view.findViewById(R.id.nobg);
		// The empty-panel button casts the host to MainActivity and jumps to tab 0; showNoWifi
		// later replaces this listener with a retry action.
		noBg.setBtnOnClickListener(new OnBtnClickListener() {
			@Override
			public void OnClick() {
				((MainActivity) getActivity()).setTabSelection(0);
			}
		});
		lvCart = (ListView) view.findViewById(R.id.lv_shoppingcart);
		cbAll = (CheckBox) view.findViewById(R.id.cb_all);
		cbAll.setChecked(false);
		cbAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedAll();
			}
		});

		tvTotal = (TextView) view.findViewById(R.id.tv_total);

		tvPreferential = (TextView) view.findViewById(R.id.tv_preferential);
		// The discount label always shows zero; nothing in this class changes it later.
		tvPreferential.setText("(" + res.getString(R.string.shoppingcart_preferential)
				+ res.getString(R.string.shoppingcart_symbol) + "0)");

		tvCost = (TextView) view.findViewById(R.id.tv_cost);
		// Checkout needs a login. Selected positions such as "0,2" are mapped back to rows 0 and 2
		// and sent as one Serializable extra; an empty selection only shows a toast.
		tvCost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AccountUtils.isLogin()) {
					String selectedIndexes = deleteOrCheckOutShop();
					if (!selectedIndexes.equals("")) {
						String[] indexes = selectedIndexes.split(",");
						List<ShoppingCart> list = new ArrayList<ShoppingCart>();
						for (String s : indexes) {
							int position = Integer.valueOf(s);
							ShoppingCart bean = listShoppingcart.get(position);
							list.add(bean);
						}
						Intent intent = new Intent(getActivity(), BalanceCenterActivity.class);
						intent.putExtra("shoppingcart", (Serializable) list);
						startActivity(intent);
						AnimUtils.slideLeft(getActivity());
					} else {
						ToastHelper.showToast(getActivity(), "您没有选择商品哦", Toast.LENGTH_SHORT);
					}
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
					AnimUtils.slideLeft(getActivity());
				}
			}
		});

		tvAll = (TextView) view.findViewById(R.id.tv_all);
		// The text next to the box flips the box itself, then applies the new state to all rows
		// just as a direct click does.
		tvAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cbAll.isChecked()) {
					cbAll.setChecked(false);
				} else {
					cbAll.setChecked(true);
				}
				selectedAll();
			}
		});

		// The Handler is handed to the adapter so that row changes can post messages 10, 11 and 12
		// back here.
		adapter = new ShoppingCartAdapter(listShoppingcart, getActivity(), handler, lvCart);
		lvCart.setAdapter(adapter);
	}

	/**
	 * 获取购物车列表
	 */
	private void getData() {
		// Cancelling the earlier request keeps a late response from refilling the list after a
		// newer load.
		if (cancelable != null) {
			cancelable.cancel();
		}
		// With no network, showNoWifi changes the panels only when the list is empty, so rows
		// already loaded stay visible.
		if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
			showNoWifi();
		} else {
			showLoading();
			RequestParams params = new RequestParams(
					COMMONURLYHUP.SHOPCAR + App.getApplication().getId() + "/shopcar/");
			params.addHeader("AccessKey", App.getApplication().getAccesskey());
			params.addHeader("Timestamp", App.getApplication().getData());
			params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
			params.addHeader("CallSrc", "5");
			params.addHeader("Language", "CN");

			cancelable = x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					System.out.print(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// "0" is success, "103" and "104" both mean an invalid token, and any
						// other code falls through to the fallback after the switch.
						String retCode = jsonObject.getString("retCode");
						switch (retCode) {
						case "0":
							// The list is emptied, together with its selection map, before
							// refilling, so a reload (also when the view is created again)
							// replaces the rows instead of appending to them.
							if (isClear) {
								listShoppingcart.clear();
								adapter.getIsSelected().clear();
							}
							JSONObject data = jsonObject.getJSONObject("data");
							JSONArray jsonArray = data.getJSONArray("shopcar");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject objs = jsonArray.getJSONObject(i);
								ShoppingCart shoppingcart = new ShoppingCart();
								shoppingcart.setId(objs.getString("id"));
								shoppingcart.setProductId(objs.getString("productId"));
								shoppingcart.setProductName(objs.getString("productName"));
								shoppingcart.setPriceShow(objs.getDouble("priceShow"));
								shoppingcart.setImg(COMMONURLYHUP.COMMON_PIC + objs.getString("img"));
								shoppingcart.setNumber(objs.getInt("number"));
								shoppingcart.setStands(objs.getString("stands"));
								shoppingcart.setInvNum(objs.getInt("invNum"));
								// Zero stock marks the row as failed; selectedAll always leaves
								// such rows unselected.
								if (shoppingcart.getInvNum() == 0) {
									shoppingcart.setIfFailure(true);
								} else {
									shoppingcart.setIfFailure(false);
								}
								// stands holds colour and size joined by '#'. For example,
								// "red#XL" gives colour "red" and size "XL". Without a '#' the
								// size is empty.
								String[] temp = shoppingcart.getStands().split("#");
								shoppingcart.setColor(temp[0]);
								shoppingcart.setSize(temp.length > 1 ? temp[1] : "");
								shoppingcart.setChoosed(false);
								listShoppingcart.add(shoppingcart);
							}
							// Every row gets a false entry, so keys 0 to size-1 exist;
							// deleteOrCheckOutShop and the Handler unbox get(i) for each of them.
							if (listShoppingcart.size() > 0) {
								for (int i = 0; i < listShoppingcart.size(); i++) {
									adapter.getIsSelected().put(i, false);
								}
							}
							adapter.notifyDataSetChanged();
							if (listShoppingcart.size() > 0) {
								showData();
							} else {
								showNodata();
							}
							return;
						case "103":
							errorToken();
							return;
						case "104":
							errorToken();
							return;
						default:
							break;
						}
						// For unknown codes, rows loaded earlier stay on screen; with none, the
						// network-error panel is shown.
						if (listShoppingcart.size() > 0) {
							showData();
						} else {
							showNoWifi();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					if (listShoppingcart.size() > 0) {
						showData();
					} else {
						showNoWifi();
					}
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}
			});
		}
	}

	/**
	 * Removes the saved login keys from preferences and nulls the same fields on the application
	 * object, so later getAccesskey checks see a signed-out user. It then sends the cart and
	 * user-info update notifications, shows a toast and opens the login screen.
	 */
	private void errorToken() {
		SharedPreferences.Editor ed = App.getApplication().getSharedPreferences().edit();
		ed.remove("accesskey");
		ed.remove("busiid");
		ed.remove("id");
		ed.remove("phone");
		ed.remove("email");
		ed.remove("userType");
		ed.remove("uShopaccesskey");
		ed.remove("uShopbusiid");
		ed.remove("uShopid");
		ed.commit();
		App.getApplication().setAccesskey(null);
		App.getApplication().setBusiid(null);
		App.getApplication().setId(null);
		App.getApplication().setPhone(null);
		App.getApplication().setEmail(null);
		App.getApplication().setUserType(null);
		App.getApplication().setuShopaccesskey(null);
		App.getApplication().setuShopbusiid(null);
		App.getApplication().setuShopid(null);
		EventBusUtils.notifyShoppingcartUpdate();
		EventBusUtils.notifyUserinfoUpdate();
		ToastHelper.showToast(getActivity(), R.string.keyfailed, Toast.LENGTH_SHORT);
		startActivity(new Intent(getActivity(), LoginActivity.class));
	}

	/**
	 * Copies the select-all box state into both the row's own flag and the selection map, keeping
	 * the two in step. Failed rows are forced to false even when the box is checked.
	 */
	private void selectedAll() {
		if (listShoppingcart != null && listShoppingcart.size() > 0) {
			for (int i = 0; i < listShoppingcart.size(); i++) {
				if (listShoppingcart.get(i).isIfFailure()) {
					listShoppingcart.get(i).setChoosed(false);
					adapter.getIsSelected().put(i, false);
				} else {
					listShoppingcart.get(i).setChoosed(cbAll.isChecked());
					adapter.getIsSelected().put(i, cbAll.isChecked());
				}
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * 网络错误
	 */
	private void showNoWifi() {
		// Acts only when the list is empty. The retry button calls getData again, which shows the
		// loading panel before the request.
		if (listShoppingcart != null && listShoppingcart.size() == 0) {
			loadBg.setVisibility(View.GONE);
			noBg.setVisibility(View.VISIBLE);
			noBg.setBgContent(R.drawable.ic_nowifi, R.string.networkerror, true, R.string.loadagain);
			noBg.setBtnOnClickListener(new OnBtnClickListener() {

				@Override
				public void OnClick() {
					getData();
				}
			});
			rlAll.setVisibility(View.GONE);
		}
	}

	/**
	 * 没有数据
	 */
	private void showNodata() {
		if (listShoppingcart != null && listShoppingcart.size() == 0) {
			loadBg.setVisibility(View.GONE);
			noBg.setVisibility(View.VISIBLE);
			// The empty-cart button is shown only when the title bar is shown.
			if (isShowTitle) {
				noBg.setBgContent(R.drawable.ic_nogoods, R.string.shoppingcart_nogoods, true, R.string.gotoshop);
			} else {
				noBg.setBgContent(R.drawable.ic_nogoods, R.string.shoppingcart_nogoods, false, R.string.gotoshop);
			}
			noBg.setBtnOnClickListener(new OnBtnClickListener() {

				@Override
				public void OnClick() {
					((MainActivity) getActivity()).setTabSelection(0);
				}
			});
			rlAll.setVisibility(View.GONE);
		}
	}

	/**
	 * 展示数据
	 */
	private void showData() {
		loadBg.setVisibility(View.GONE);
		noBg.setVisibility(View.GONE);
		rlAll.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示:加载中
	 */
	private void showLoading() {
		loadBg.setVisibility(View.VISIBLE);
		noBg.setVisibility(View.GONE);
		rlAll.setVisibility(View.GONE);
	}

	/**
	 * 获取需要去下单的商品索引
	 */
	private String deleteOrCheckOutShop() {
		// Builds a comma-separated list of selected positions. For example, selections {0:true,
		// 1:false, 2:true} give "0,2," and the trailing comma is dropped, giving "0,2". No
		// selection gives "".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < listShoppingcart.size(); i++) {
			if (adapter.getIsSelected().get(i)) {
				sb.append(i);
				sb.append(",");
			}
		}
		return sb.length() > 0 ? sb.deleteCharAt(sb.length() - 1).toString() : "";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the guarded register in onCreateView; cancelling stops a
		// pending response from touching a destroyed fragment.
		EventBus.getDefault().unregister(this);
		if (cancelable != null) {
			cancelable.cancel();
		}
	}

	/**
	 * 处理价格合计、全选状态和列表刷新的消息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 10 carries the total price as a Float. For a positive total, the quantities of
			// selected rows are summed: rows with 2 and 3 items and a total of 59.5 show "5", the
			// label, the symbol and "59.50". A total of zero or less shows the symbol followed by
			// 0.
			if (msg.what == 10) {
				float totalPrice = (Float) msg.obj;
				if (totalPrice > 0) {
					int totalCount = 0;
					Log.i("size>>>>>>>>>>>>>>>>>>>>",
							adapter.getIsSelected().size() + "");
					// Loops over the selection map's size and reads keys 0 to size-1 as list
					// positions, so the map must not hold more entries than the list has rows.
					for (int i = 0; i < adapter.getIsSelected().size(); i++) {
						if (adapter.getIsSelected().get(i)) {
							if (listShoppingcart.get(i) != null) {
								totalCount += listShoppingcart.get(i).getNumber();
							}
						}
					}
					tvTotal.setText(totalCount + res.getString(R.string.shoppingcart_total)
							+ res.getString(R.string.shoppingcart_symbols)
							+ String.format("%.2f", totalPrice));
				} else {
					tvTotal.setText(res.getString(R.string.shoppingcart_symbols) + 0);
				}
			} else if (msg.what == 11) {
				cbAll.setChecked((boolean) msg.obj);
			} else if (msg.what == 12) {
				adapter.notifyDataSetChanged();
				if (listShoppingcart.size() == 0) {
					showNodata();
				}
			}

		};
	};

	/**
	 * Handles the "shoppingcartupdate" string event. When signed out, the list and selection map
	 * are cleared first, because showNodata acts only on an empty list; otherwise the cart is
	 * fetched again.
	 */
	public void onEvent(String message) {
		if (message.equals("shoppingcartupdate")) {
			if (App.getApplication().getAccesskey() == null) {
				listShoppingcart.clear();
				adapter.getIsSelected().clear();
				showNodata();
			} else {
				isClear = true;
				getData();
			}
		}
	}
}
