/*
 * Hosts five bottom tabs whose taps swap five fragments in one container, and checks at start-up
 * whether the stored login key is still accepted by the server. Taps reach setTabSelection through
 * onClick, or through a touch listener for the cart tab. setTabSelection restyles every tab, hides
 * each fragment that exists, then adds or shows the chosen one in a single transaction. The
 * fragment fields are shared state: null until first shown, then reused, and found again by tag
 * after re-creation. checkToken asks the server, and a reply code of 103 or 104 sends control to
 * errorToken, which wipes stored credentials and opens the login screen.
 */
package com.draravia.yhup.ui.common;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.update.UmengUpdateAgent;
import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.fragment.ClassifyFragment;
import com.draravia.yhup.fragment.MyFragment;
import com.draravia.yhup.fragment.NewFragment;
import com.draravia.yhup.fragment.ShopFragment;
import com.draravia.yhup.fragment.ShoppingcartFragment;
import com.draravia.yhup.ui.other.LoginActivity;
import com.draravia.yhup.utils.AppManager;
import com.draravia.yhup.utils.EventBusUtils;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.MyAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llShop;
    private LinearLayout llClassify;
    private LinearLayout llMy;
    private LinearLayout llShoppingcar;
    private LinearLayout llNew;

    private FragmentManager fragmentManager;

    /**
     * Each fragment field stays null until its tab is first chosen or it is restored by tag in
     * onCreate; hideFragments and setTabSelection use null to mean "never added".
     */
    private ShopFragment frShop;
    private ClassifyFragment frClassify;
    private ShoppingcartFragment frShoppingcar;
    private MyFragment frMy;
    private NewFragment frNew;
    /**
     * Public and static, so it can be set without a reference to this activity; onResume reads it
     * and clears it, so each setting causes one switch to the shop tab.
     */
    public static boolean isBacktoMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initViews();
        // The manager must be set before setTabSelection(0) below, which begins a transaction on
        // it.
        fragmentManager = getFragmentManager();
        // A re-created activity gets back the fragments it had added, under their tags.
        frShop = (ShopFragment) fragmentManager.findFragmentByTag("shop");
        frClassify = (ClassifyFragment) fragmentManager.findFragmentByTag("classify");
        frShoppingcar = (ShoppingcartFragment) fragmentManager.findFragmentByTag("shoppingcart");
        frMy = (MyFragment) fragmentManager.findFragmentByTag("my");
        frNew = (NewFragment) fragmentManager.findFragmentByTag("new");

        // Starts on the shop tab; with restored fragments this shows the existing ShopFragment
        // instead of adding a second one under the same tag.
        setTabSelection(0);

        // Umeng update check: auto-popup is switched on before update() is called, then the
        // listener is cleared.
        UmengUpdateAgent.setUpdateAutoPopup(true);//true表示自动检测，flase表示手动
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateListener(null);
        // 在此执行主动获取token接口
        checkToken();
    }

    private void initViews() {
        llShop = (LinearLayout) findViewById(R.id.ll_shop);
        llClassify = (LinearLayout) findViewById(R.id.ll_classify);
        llShoppingcar = (LinearLayout) findViewById(R.id.ll_shoppingcart);
        // This touch listener consumes every event on the cart tab, so the click listener set
        // below never fires for it; the cart tab is selected from onDoubleClick instead.
        llShoppingcar.setOnTouchListener(new onDoubleClick());
        llMy = (LinearLayout) findViewById(R.id.ll_my);
        llShop.setOnClickListener(this);
        llClassify.setOnClickListener(this);
        llShoppingcar.setOnClickListener(this);
        llMy.setOnClickListener(this);

        llNew = (LinearLayout) findViewById(R.id.ll_new);
        llNew.setOnClickListener(this);

    }

    private void initBaiduLocation() {
    }

    @Override
    public void onClick(View v) {
        // No case for the cart tab, because its touch listener returns true and its clicks never
        // reach here.
        switch (v.getId()) {
            case R.id.ll_shop:
                setTabSelection(0);
                break;
            case R.id.ll_classify:
                setTabSelection(1);
                break;

            case R.id.ll_new:
                setTabSelection(4);
                break;
            case R.id.ll_my:
                setTabSelection(3);
                break;
        }
    }

    @SuppressWarnings("ResourceAsColor")
    public void setTabSelection(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (index) {
            case 0:
                // Each case first greys every tab and hides all existing fragments, so exactly one
                // tab is highlighted and one fragment visible after commit.
                resetBtn();
                hideFragments(transaction);
                ((ImageButton) llShop.findViewById(R.id.imbtn_shop)).setImageResource(R.drawable.ic_shoph);
                ((TextView) llShop.findViewById(R.id.tv_shop)).setTextColor(getResources().getColor(R.color.pink));
                if (frShop == null) {
                    frShop = new ShopFragment();
                    // The tag must match the one looked up in onCreate, or a re-created activity
                    // would add a duplicate fragment.
                    transaction.add(R.id.id_content, frShop, "shop");
                } else {
                    transaction.show(frShop);
                }
                break;
            case 1:

                resetBtn();
                hideFragments(transaction);
                ((ImageButton) llClassify.findViewById(R.id.imbtn_classify)).setImageResource(R.drawable.ic_classifyh);
                ((TextView) llClassify.findViewById(R.id.tv_classify)).setTextColor(getResources().getColor(R.color.pink));
                if (frClassify == null) {
                    frClassify = new ClassifyFragment();
                    transaction.add(R.id.id_content, frClassify, "classify");
                } else {
                    transaction.show(frClassify);
                }
                break;
            case 2:
                resetBtn();
                hideFragments(transaction);
                ((ImageButton) llShoppingcar.findViewById(R.id.imbtn_shoppingcart)).setImageResource(R.drawable.ic_shoppingcarth);
                ((TextView) llShoppingcar.findViewById(R.id.tv_shoppingcart)).setTextColor(getResources().getColor(R.color.pink));
                if (frShoppingcar == null) {
                    frShoppingcar = new ShoppingcartFragment();
                    transaction.add(R.id.id_content, frShoppingcar, "shoppingcart");
                } else {
                    transaction.show(frShoppingcar);
                }
                break;
            case 3:
                resetBtn();
                hideFragments(transaction);
                ((ImageButton) llMy.findViewById(R.id.imbtn_my)).setImageResource(R.drawable.ic_myh);
                ((TextView) llMy.findViewById(R.id.tv_my)).setTextColor(getResources().getColor(R.color.pink));
                if (frMy == null) {
                    frMy = new MyFragment();
                    transaction.add(R.id.id_content, frMy, "my");
                } else {
                    transaction.show(frMy);
                }
                break;

            case 4:
                resetBtn();
                hideFragments(transaction);
                ((ImageButton) llNew.findViewById(R.id.imbtn_new)).setImageResource(R.drawable.ic_newh);
                ((TextView) llNew.findViewById(R.id.tv_new)).setTextColor(getResources().getColor(R.color.pink));
                if (frNew == null) {
                    frNew = new NewFragment();
                    transaction.add(R.id.id_content, frNew, "new");
                } else {
                    transaction.show(frNew);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * Puts all five tabs back to their plain icon and gray text; setTabSelection then highlights
     * only the chosen one in pink.
     */
    private void resetBtn() {
        ((ImageButton) llShop.findViewById(R.id.imbtn_shop)).setImageResource(R.drawable.ic_shop);
        ((TextView) llShop.findViewById(R.id.tv_shop)).setTextColor(getResources().getColor(R.color.gray3));

        ((ImageButton) llClassify.findViewById(R.id.imbtn_classify)).setImageResource(R.drawable.ic_classify);
        ((TextView) llClassify.findViewById(R.id.tv_classify)).setTextColor(getResources().getColor(R.color.gray3));

        ((ImageButton) llShoppingcar.findViewById(R.id.imbtn_shoppingcart)).setImageResource(R.drawable.ic_shoppingcart);
        ((TextView) llShoppingcar.findViewById(R.id.tv_shoppingcart)).setTextColor(getResources().getColor(R.color.gray3));

        ((ImageButton) llMy.findViewById(R.id.imbtn_my)).setImageResource(R.drawable.ic_my);
        ((TextView) llMy.findViewById(R.id.tv_my)).setTextColor(getResources().getColor(R.color.gray3));

        ((ImageButton) llNew.findViewById(R.id.imbtn_new)).setImageResource(R.drawable.ic_new);
        ((TextView) llNew.findViewById(R.id.tv_new)).setTextColor(getResources().getColor(R.color.gray3));
    }

    /**
     * Only fragments that were already added can be hidden, hence the null checks; a fragment not
     * yet created has nothing to hide.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (frClassify != null) {
            fragmentTransaction.hide(frClassify);
        }
        if (frShop != null) {
            fragmentTransaction.hide(frShop);
        }
        if (frShoppingcar != null) {
            fragmentTransaction.hide(frShoppingcar);
        }
        if (frMy != null) {
            fragmentTransaction.hide(frMy);
        }
        if (frNew != null) {
            fragmentTransaction.hide(frNew);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Back press opens a confirm dialog instead of leaving the screen; OK exits the whole app
        // through AppManager, Cancel does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            new MyAlertDialog(MainActivity.this).builder().setTitle(R.string.exit).setPositiveButton(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppManager.getAppManager().AppExit(App.getApplication());
                }
            }).setNegativeButton(R.string.cancle, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            }).show();
            // Returning true marks the key as consumed, so the default back handling that would
            // finish the activity does not run.
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the default dispatch, each result is also passed to UMShareAPI.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the tab view; when the flag is set, performClick goes through
        // onClick to setTabSelection(0), and the flag is cleared so this happens once per setting.
        if (llShop != null) {
            if (isBacktoMain) {
                llShop.performClick();
                isBacktoMain = false;
            }
        }

    }

    /**
     * Location callback: a non-null location whose type is not 167 has its coordinates, city name
     * and city code printed to standard output.
     */
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Receive Location
            if (location != null && location.getLocType() != 167) {
                double currentLatitude = location.getLatitude();// 纬度
                double currentLongitude = location.getLongitude();// 经度
                String cityName = location.getCity();// 城市名
                String cityNum = location.getCityCode();// 城市编号
                System.out.print("经纬度" + currentLatitude + "," + currentLongitude + "城市名" + cityName + "城市区号" + cityNum);
            }
        }
    };

    /**
     * A null city is ignored. With no saved city, or the same one, the city is saved at once; for
     * a different city a dialog built from three string parts around the new city asks first, and
     * only OK saves it.
     */
    private void showChangeCity(final String city) {
        if (city != null) {
            if (App.getApplication().getCity() == null) {
                saveCity(city);
            } else if (App.getApplication().getCity().equals(city)) {
                saveCity(city);
            } else {
                Resources res = getResources();
                new MyAlertDialog(MainActivity.this).builder().setTitle(res.getString(R.string.location1) + city + res.getString(R.string.location2) + city + res.getString(R.string.location3)).setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveCity(city);
                    }
                }).setNegativeButton(R.string.cancle, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }
                }).show();
            }
        }
    }

    /**
     * Keeps the city in three places: preferences under "city", the App object, and the shop
     * fragment's city label if that fragment exists.
     */
    private void saveCity(String city) {
        SharedPreferences.Editor editor = App.getApplication().getSharedPreferences().edit();
        editor.putString("city", city);
        // commit() writes the preference synchronously before the in-memory copy is updated.
        editor.commit();

        App.getApplication().setCity(city);

        if (frShop != null) {
            frShop.getTvCity().setText(city);
        }
    }


    /**
     * 主动获取token接口
     */
    private void checkToken() {
        // URL is SHOPCAR + the stored user id + "/shopcar/"; the headers carry the stored access
        // key, a timestamp from App.getData(), the app version, a fixed call source "5" and
        // language "CN".
        RequestParams params = new RequestParams(COMMONURLYHUP.SHOPCAR + App.getApplication().getId() + "/shopcar/");
        params.addHeader("AccessKey", App.getApplication().getAccesskey());
        params.addHeader("Timestamp", App.getApplication().getData());
        params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
        params.addHeader("CallSrc", "5");
        params.addHeader("Language", "CN");

        x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.print(result);
                try {
                    // getString throws JSONException when "retCode" is absent, so switch never
                    // sees null; a body that is not JSON is caught below and only printed.
                    String retCode = new JSONObject(result).getString("retCode");

                    // Codes 103 and 104 lead to the same logout; any other code, including
                    // success, leaves the login state untouched.
                    switch (retCode) {
                        case "104":
                            // token已过期
                            errorToken();
                            break;
                        case "103":
                            // accesskey无效
                            errorToken();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Removes the user keys and the uShop keys from preferences, commits, then nulls the same
     * values in the App object so both stores agree.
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

        // Listeners notified here run after both stores are cleared, so a refresh of the cart or
        // user info reads the logged-out state.
        EventBusUtils.notifyShoppingcartUpdate();
        EventBusUtils.notifyUserinfoUpdate();

        ToastHelper.showToast(activity, R.string.keyfailed, Toast.LENGTH_SHORT);
        // Shows the key-failed toast, then opens LoginActivity on top of this screen.
        startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * Double-tap detector for the cart tab that also selects that tab on each finger lift.
     * Example: presses at 1000 ms and 1300 ms give count 2 and a gap of 300 < 500, so a cart
     * update is sent; a second press at 1700 ms gives 700, no update.
     */
    class onDoubleClick implements View.OnTouchListener {
        int count = 0;
        int firClick = 0;
        int secClick = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // Only presses are counted; after the second press all three counters reset,
                // whether or not it was quick, so the next press starts a new pair.
                count++;
                if (count == 1) {
                    firClick = (int) System.currentTimeMillis();
                } else if (count == 2) {
                    secClick = (int) System.currentTimeMillis();
                    if (secClick - firClick < 500) {
                        // 双击事件
                        EventBusUtils.notifyShoppingcartUpdate();
                    }
                    count = 0;
                    firClick = 0;
                    secClick = 0;
                }
            }

            // Every lift selects tab 2, so a single tap switches to the cart and a quick double
            // tap both switches and asks for a cart refresh.
            if (MotionEvent.ACTION_UP == event.getAction()) {
                setTabSelection(2);
            }
            // Returning true consumes the whole touch sequence, which keeps the view's own click
            // handling from running.
            return true;
        }

    }

}
