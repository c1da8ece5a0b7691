/*
 * Shows the signed-in user's shopping cart loaded from the server, lets the user select rows one
 * by one through the adapter or all at once, and sends the selected rows to BalanceCenterActivity
 * for checkout. listShoppingcart and the adapter's isSelected map are keyed by the same row
 * positions, so the two are filled and cleared together. The adapter gets a Handler whose messages
 * 10, 11 and 12 update the price line, the select-all box and the empty view. A
 * "shoppingcartupdate" string from EventBus reloads or empties the cart, and server codes 103 or
 * 104 wipe the stored login and open LoginActivity.
 */
package com.draravia.yhup.ui.shopping;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.ui.other.LoginActivity;
import com.draravia.yhup.utils.AccountUtils;
import com.draravia.yhup.utils.AnimUtils;
import com.draravia.yhup.utils.EventBusUtils;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.LoadingBackGround;
import com.draravia.yhup.widget.NoBackGround;
import com.draravia.yhup.widget.Title;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*
 * 购物车
 */

public class ShoppingcartActivity extends BaseActivity {

    private RelativeLayout rlAll;

    private ListView lvCart;

    private CheckBox cbAll;

    private TextView tvTotal, tvPreferential, tvCost, tvAll;

    private ShoppingCartAdapter adapter;

    /**
     * Rows in server order; a row's index here is the key for the same row in the adapter's
     * isSelected map and in the index list built by deleteOrCheckOutShop.
     */
    private List<ShoppingCart> listShoppingcart = new ArrayList<>();

    private LoadingBackGround loadBg;

    private NoBackGround noBg;

    private Title title;

    /**
     * Once onEvent sets this, it stays true, so that load and every later successful load replace
     * the rows instead of appending to them.
     */
    private boolean isClear = false;

    /**
     * Handle of the current cart request; it is cancelled before a new request starts and in
     * onDestroy.
     */
    private Cancelable cancelable;

    private Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_shoppingcart);
        initUI();
        // Without an access key no request is made, and the empty-cart view is shown straight
        // away.
        if (App.getApplication().getAccesskey() == null) {
            showNodata();
        } else {
            getData();
        }
        // Registration lets onEvent receive update strings; it is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initUI() {

        res = getResources();

        title = (Title) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setTitle(R.drawable.ic_back, R.string.shoppingcart_title, 0, false);
        title.setIvBackOnClickListener(new Title.OnIvBackListener() {

            @Override
            public void OnClick() {
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });

        rlAll = (RelativeLayout) findViewById(R.id.rl_all);

        loadBg = (LoadingBackGround) findViewById(R.id.loading);

        noBg = (NoBackGround) findViewById(R.id.nobg);

        lvCart = (ListView) findViewById(R.id.lv_shoppingcart);

        cbAll = (CheckBox) findViewById(R.id.cb_all);
        cbAll.setChecked(false);
        // A click has already toggled the box, so selectedAll reads the new checked state.
        cbAll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                selectedAll();
            }
        });


        tvTotal = (TextView) findViewById(R.id.tv_total);

        tvPreferential = (TextView) findViewById(R.id.tv_preferential);
        // The discount text starts at zero and is not changed anywhere else in this class.
        tvPreferential.setText("("+res.getString(R.string.shoppingcart_preferential)+res.getString(R.string.shoppingcart_symbol)+0+")");

        tvCost = (TextView) findViewById(R.id.tv_cost);
        tvCost.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Logged-out users are sent to login instead. Otherwise the comma list of selected
                // positions decides between checkout and a hint toast.
                if (AccountUtils.isLogin()) {
                    String selectedIndexes = deleteOrCheckOutShop();
                    if (!selectedIndexes.equals("")) {
                        // Each index string is parsed back to a row position; for example, "0,2"
                        // picks rows 0 and 2 in that order.
                        String indexes[] = selectedIndexes.split(",");
                        List<ShoppingCart> list = new ArrayList<>();

                        for (String s : indexes) {
                            int i = Integer.valueOf(s);
                            ShoppingCart bean = listShoppingcart.get(i);
                            list.add(bean);
                        }
                        Intent i = new Intent(activity, BalanceCenterActivity.class);
                        // The list goes through the intent as a Serializable extra, which
                        // ArrayList supports.
                        i.putExtra("shoppingcart", (Serializable) list);
                        startActivity(i);
                        AnimUtils.slideLeft(activity);
                    } else {
                        ToastHelper.showToast(activity, "您没有选择商品哦", Toast.LENGTH_SHORT);
                    }

                } else {
                    startActivity(new Intent(activity, LoginActivity.class));
                    AnimUtils.slideLeft(activity);
                }
            }
        });

        tvAll = (TextView) findViewById(R.id.tv_all);
        // setChecked called from code does not fire the box's click listener, so the label flips
        // the box itself and then applies it with selectedAll.
        tvAll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (cbAll.isChecked()) {
                    cbAll.setChecked(false);
                } else {
                    cbAll.setChecked(true);
                }
                selectedAll();
            }
        });

        // The adapter shares listShoppingcart and receives the handler defined below, through
        // which it reports price and selection changes.
        adapter = new ShoppingCartAdapter(listShoppingcart, activity, handler, lvCart);
        lvCart.setAdapter(adapter);
    }

    private void getData() {
        // Cancelling first keeps two responses from appending rows to the same list.
        if (cancelable != null)
            cancelable.cancel();

        if (!NetWorkUtil.isNetworkAvailable(activity)) {
            showNoWifi();
        } else {
            showLoading();

            // The URL is the SHOPCAR base plus the user id and "/shopcar/", and every request
            // carries the access key, a timestamp, the app version and fixed source and language
            // headers.
            RequestParams params = new RequestParams(
                    COMMONURLYHUP.SHOPCAR + App.getApplication().getId() + "/" + "shopcar" + "/");
            params.addHeader("AccessKey", App.getApplication().getAccesskey());
            params.addHeader("Timestamp", App.getApplication().getData());
            params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
            params.addHeader("CallSrc", "5");
            params.addHeader("Language", "CN");

            cancelable = x.http().request(HttpMethod.GET, params, new CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    System.out.print(result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String retCode = jsonObject.getString("retCode");
                        switch (retCode){
                            case "0":
                                // The selection map is cleared with the rows so that no stale
                                // position keys survive.
                                if (isClear) {
                                    listShoppingcart.clear();
                                    adapter.getIsSelected().clear();
                                }

                                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("shopcar");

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

                                    // A row with zero stock is marked failed; selectedAll never
                                    // selects a failed row.
                                    if (shoppingcart.getInvNum() == 0) {
                                        shoppingcart.setIfFailure(true);
                                    } else {
                                        shoppingcart.setIfFailure(false);
                                    }

                                    // stands holds colour and size joined by '#': "Red#XL" gives
                                    // colour "Red" and size "XL", while "Red" alone gives an empty
                                    // size.
                                    String temp[] = shoppingcart.getStands().split("#");
                                    shoppingcart.setColor(temp[0]);
                                    shoppingcart.setSize(temp.length > 1 ? temp[1] : "");
                                    shoppingcart.setChoosed(false);
                                    listShoppingcart.add(shoppingcart);
                                }

                                // Every position, old and new, is reset to unselected after a
                                // load, so any earlier selection is lost.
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
                                break;
                            // These codes are treated as an expired access key.
                            case "103":
                            case "104":
                                errorToken();
                                break;
                            // For any other code, rows already shown stay visible; only an empty
                            // cart shows the network-error view.
                            default:
                                if (listShoppingcart.size() > 0) {
                                    showData();
                                } else {
                                    showNoWifi();
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On a network failure, existing rows stay on screen; an empty cart gets the
                    // retry view.
                    if (listShoppingcart.size() > 0) {
                        showData();
                    } else {
                        showNoWifi();
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        }
    }

    /**
     * Removes every stored login field from preferences and from the App object, broadcasts cart
     * and user-info updates, then shows a toast and opens login.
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

        ToastHelper.showToast(activity, R.string.keyfailed, Toast.LENGTH_SHORT);
        Intent intent = new Intent(activity, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * 全选
     */
    private void selectedAll() {

        // Failed rows are forced to unselected; every other row copies the select-all box. Both
        // the row bean and the adapter map are set so that they stay in agreement.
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

    private void showNoWifi() {
        // Acts only on an empty cart, so a failed reload never hides rows already shown.
        if (listShoppingcart != null && listShoppingcart.size() == 0) {

            loadBg.setVisibility(View.GONE);
            noBg.setVisibility(View.VISIBLE);
            noBg.setBgContent(R.drawable.ic_nowifi, R.string.networkerror, true, R.string.loadagain);
            noBg.setBtnOnClickListener(new NoBackGround.OnBtnClickListener() {

                @Override
                public void OnClick() {
                    // The retry button repeats the whole load, including the network check and the
                    // loading view.
                    getData();
                }
            });
            rlAll.setVisibility(View.GONE);

        }
    }

    /**
     * Same empty-list guard as showNoWifi, but with no retry listener.
     */
    private void showNodata() {
        if (listShoppingcart != null && listShoppingcart.size() == 0) {

            loadBg.setVisibility(View.GONE);
            noBg.setVisibility(View.VISIBLE);
            noBg.setBgContent(R.drawable.ic_nogoods, R.string.shoppingcart_nogoods, false, R.string.gotoshop);

            rlAll.setVisibility(View.GONE);
        }
    }

    private void showData() {

        loadBg.setVisibility(View.GONE);
        noBg.setVisibility(View.GONE);
        rlAll.setVisibility(View.VISIBLE);

    }

    private void showLoading() {

        loadBg.setVisibility(View.VISIBLE);
        noBg.setVisibility(View.GONE);
        rlAll.setVisibility(View.GONE);
    }

    /**
     * Builds the selected positions as a comma list; for example, rows 0 and 2 selected give
     * "0,2," and then "0,2" once the trailing comma is removed. The result is an empty string when
     * nothing is selected.
     */
    private String deleteOrCheckOutShop() {
        String shopIndex = "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < listShoppingcart.size(); i++) {
            if (adapter.getIsSelected().get(i)) {
                sb.append(i + ",");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            shopIndex = sb.toString();
        }

        return shopIndex;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 10) { // 更改价格
                // The adapter must send the total as a boxed Float; any other type makes this cast
                // fail.
                float total = (float) msg.obj;

                if (total > 0) {

                    int number = 0;

                    Log.i("size>>>>>>>>>>>>>>>>>>>>", adapter.getIsSelected().size() + "");
                    // Sums the quantities of selected rows; for example, selected rows with
                    // quantities 2 and 1 give 3.
                    for (int i = 0; i < adapter.getIsSelected().size(); i++) {

                        if (adapter.getIsSelected().get(i) && listShoppingcart.get(i) != null) {
                            number = number + listShoppingcart.get(i).getNumber();
                        }

                    }

                    // With 3 items and a total of 59.9, the text is "3", the total label, the
                    // currency symbol, then "59.90".
                    tvTotal.setText(number
                            + res.getString(R.string.shoppingcart_total)
                            + res.getString(R.string.shoppingcart_symbols)
                            + String.format("%.2f", total));

                } else {
                    tvTotal.setText(res.getString(R.string.shoppingcart_symbols) + 0);
                }
            } else if (msg.what == 11) { // 全选
                // Lets the adapter tick or untick the select-all box, for example when every row
                // has been selected by hand.
                cbAll.setChecked((boolean) msg.obj);
            } else if (msg.what == 12) {
                // After the adapter changes the list, an empty cart switches to the empty view.
                adapter.notifyDataSetChanged();
                if (listShoppingcart.size() == 0) {
                    showNodata();
                }
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering with the request cancelled stops events and responses from reaching a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
        if (cancelable != null)
            cancelable.cancel();
    }

    /**
     * EventBus delivers posted String events to this method by its name. When logged out, the cart
     * is emptied locally; otherwise it is reloaded with replacement.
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
