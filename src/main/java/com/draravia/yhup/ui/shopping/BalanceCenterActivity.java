/*
 * Runs checkout for a list of cart items passed in the launching Intent. It shows the items, loads
 * the first delivery address from the server, totals the prices, and lets the user choose a coupon
 * and a payment method. The payable total lives in the field totalPrice. balance recomputes it
 * from the cart whenever a coupon arrives through EventBus, and the total both decides the
 * zero-price route and is sent with the order. Submitting posts the order as JSON, copies the
 * server's reply into orderitem, and hands that order to WeChat, Alipay or the zero-price request
 * according to the chosen type. Address changes come back either as an activity result or as an
 * EventBus string that triggers a reload.
 */
package com.draravia.yhup.ui.shopping;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.adapter.BalanceGoodsAdapter;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.Address;
import com.draravia.yhup.bean.Coupons;
import com.draravia.yhup.bean.OrderGoods;
import com.draravia.yhup.bean.OrderItem;
import com.draravia.yhup.bean.Provincialcity;
import com.draravia.yhup.bean.ShoppingCart;
import com.draravia.yhup.common.COMMONURLYHUP;
import de.greenrobot.event.EventBus;
import com.draravia.yhup.pay.alipay.PayUtils;
import com.draravia.yhup.request.BalanceRequest;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.ui.my.AddressActivity;
import com.draravia.yhup.utils.AnimUtils;
import com.draravia.yhup.utils.EventBusUtils;
import com.draravia.yhup.utils.MD5;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ShareUtils;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.CouponsPopWindow;
import com.draravia.yhup.widget.CustomProgressDialog;
import com.draravia.yhup.widget.Title;
import com.draravia.yhup.wxapi.WXPayEntryActivity;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 结算中心
 */
public class BalanceCenterActivity extends BaseActivity implements View.OnClickListener{

    private Title title;                                                    //Title
    /**
     * Its id decides whether an order can be sent: balanceAll refuses to submit while getId()
     * returns null, and getAddressData sets the id to null when the server lists no address.
     * onActivityResult replaces the whole object with the one the picker returns.
     */
    private Address address = new Address();                                //收货地址
    /**
     * Only one of the two is shown at a time: setData shows llAddress, and an empty address list
     * shows llNoAddress. Both rows open the same address picker.
     */
    private LinearLayout llAddress,llNoAddress;                             //有无地址
    private TextView tvName,tvAddress,tvPhone;                              //姓名，地址，手机号
    /**
     * tvAllPrice shows the goods sum before any coupon, while tvTotal and tvTotals show the
     * payable total. tvCoupons also opens the coupon popup when tapped.
     */
    private TextView tvAllPrice,tvCoupons,tvExpress,tvTotal,tvTotals;       //金额，优惠券，运费
    private TextView tvCancel,tvBalance;                                    //取消，结算
    private EditText etMessage;                                             //留言
    private ListView lvGoods;                                               //商品清单
    private BalanceGoodsAdapter adapter;                                    //商品列表适配器
    /**
     * Cart lines from the launching Intent. balance, toJson and getProductId all read it without a
     * null check, and toJson and getProductId also need at least one entry.
     */
    private List<ShoppingCart> listShoppingcart;                            //商品列表
    /**
     * Payable amount, which is the goods sum minus the coupon reduction, clamped at 0. A value of
     * exactly 0 makes the submit button take the zero-price path, and its string form is sent as
     * totalPrice in the order body.
     */
    private float totalPrice = 0 ;                                               //所有商品总额
    /**
     * Goods sum before any coupon, used only for the tvAllPrice display.
     */
    private float goodsPrice = 0;                                               //商品价格


    private RelativeLayout rlWechat,rlAlipay,rlYibao;                       //微信，阿里，翼宝贝
    private TextView tvWechat,tvAlipay,tvYibao;                             //微信，阿里，翼宝贝

    /**
     * Handle of the running address GET, used only to cancel that request.
     */
    private org.xutils.common.Callback.Cancelable cancelableAddress;        /**获取地址是否可取消**/
    private org.xutils.common.Callback.Cancelable cancelableBalanceZero;        /**0元下单**/
    /**
     * Holds the order POST so it can be cancelled both by a repeated submit and by cancelling the
     * progress dialog.
     */
    private org.xutils.common.Callback.Cancelable cancelableSubmit;         /**完成购物是否可取消**/

    /**
     * Only the three payment rows change this value. The submit handler substitutes 4 when the
     * total is 0, without overwriting the field.
     */
    private int paytype = 1;                                                //1为微信支付，2为支付宝，3为翼宝贝支付

    /**
     * A single order object reused across submits. successData overwrites its fields from each
     * reply before the order is handed to a payment route.
     */
    private OrderItem orderitem = new OrderItem();                          //订单数据

    /**
     * Set by the EventBus Coupons event and cleared when the coupon's useLimit exceeds the goods
     * sum. toJson sends its id, or an empty couponId when it is null.
     */
    private Coupons coupons;                                                //优惠券

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balancecenter);
        // Must run first, because getAddressData and balance use the views and the
        // listShoppingcart field that initUI assigns.
        initUI();
        getAddressData();
        // Shows the totals without a coupon before any coupon event can arrive.
        balance(0);
        // Registered after setup, so a Coupons or String event never reaches views that are not
        // yet assigned. onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化UI以及设置成员变量
     */
    private void initUI() {
        // Unchecked cast: the extra must be a Serializable List of ShoppingCart, because every
        // later method reads it in that shape.
        listShoppingcart = (List<ShoppingCart>) getIntent().getSerializableExtra("shoppingcart");
        title = (Title) findViewById(R.id.title);
        title.setTitle(R.drawable.ic_back, R.string.balancecenter_title,0,false);
        title.setIvBackOnClickListener(new Title.OnIvBackListener() {
            @Override
            public void OnClick() {
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });

        llAddress = (LinearLayout) findViewById(R.id.ll_address);
        llAddress.setOnClickListener(this);
        llNoAddress = (LinearLayout) findViewById(R.id.ll_noaddress);
        llNoAddress.setOnClickListener(this);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvPhone = (TextView) findViewById(R.id.tv_phone);

        tvAllPrice = (TextView) findViewById(R.id.tv_allprice);
        tvCoupons = (TextView) findViewById(R.id.tv_coupons);
        tvCoupons.setOnClickListener(this);
        tvExpress = (TextView) findViewById(R.id.tv_express);
        tvTotal = (TextView) findViewById(R.id.tv_total);

        tvTotals = (TextView) findViewById(R.id.tv_nopay_total);
        tvCancel = (TextView) findViewById(R.id.tv_nopay_cancel);
        //因为没有取消，所以隐藏
        tvCancel.setVisibility(View.GONE);
        tvBalance = (TextView) findViewById(R.id.tv_nopay_balance);
        tvBalance.setOnClickListener(this);

        lvGoods = (ListView) findViewById(R.id.lv_goods);
        etMessage = (EditText) findViewById(R.id.et_message);

        rlAlipay = (RelativeLayout) findViewById(R.id.rl_alipay);
        rlAlipay.setOnClickListener(this);
        rlWechat = (RelativeLayout) findViewById(R.id.rl_wechat);
        rlWechat.setOnClickListener(this);
        rlYibao = (RelativeLayout) findViewById(R.id.rl_yibao);
        rlYibao.setOnClickListener(this);

        tvWechat = (TextView) findViewById(R.id.tv_wechat);
        tvAlipay = (TextView) findViewById(R.id.tv_alipay);
        tvYibao = (TextView) findViewById(R.id.tv_yibao);

        adapter = new BalanceGoodsAdapter(listShoppingcart,BalanceCenterActivity.this);
        lvGoods.setAdapter(adapter);

        // Null is passed as the Cancelable, so this call is not tracked for cancellation here.
        BalanceRequest request = new BalanceRequest(activity,null);
        request.getTime();
    }

    /**
     * 获取收货地址信息
     */
    private void getAddressData() {
        // Cancels an earlier address load that is still in flight, so only the newest reply fills
        // the shared address.
        if (cancelableAddress != null) {
            cancelableAddress.cancel();
        }

        // With no network the method only shows a toast, and the address and layouts keep their
        // current state.
        if (!NetWorkUtil.isNetworkAvailable(BalanceCenterActivity.this)) {
            ToastHelper.showToast(BalanceCenterActivity.this, R.string.networkerror, Toast.LENGTH_SHORT);
        } else {
            JSONObject obj = new JSONObject();
            String json = "";
            try {
                // The isDis filter is sent as URL-encoded JSON in the data query parameter. If
                // encoding throws, the exception is only printed, json keeps its initial value,
                // and the request is still sent.
                obj.put("isDis","1");
                json = URLEncoder.encode(obj.toString(),"utf-8");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            RequestParams params = new RequestParams(COMMONURLYHUP.ADDRESSES + App.getApplication().getId() + "/addresses" + "?data=" +  json);
            // balanceAll sends the same five headers with the order POST.
            params.addHeader("AccessKey", App.getApplication().getAccesskey());
            params.addHeader("Timestamp", App.getApplication().getData());
            params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
            params.addHeader("CallSrc", "5");
            params.addHeader("Language", "CN");
            cancelableAddress =
                    x.http().request(HttpMethod.GET, params, new org.xutils.common.Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        System.out.print(result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only retCode "0" is handled, and any other code leaves the screen
                            // unchanged. A missing key throws JSONException, which is only
                            // printed.
                            String retCode = jsonObject.getString("retCode");
                            switch (retCode) {
                                case "0":  //有地址成功
                                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("addresses");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        // Only the first returned address is used.
                                        JSONObject objs = jsonArray.getJSONObject(0);
                                        address.setAddress(objs.getString("address"));
                                        Provincialcity provin = new Provincialcity();
                                        Provincialcity city = new Provincialcity();
                                        Provincialcity area = new Provincialcity();
                                        // areaName and areaId must each hold at least three
                                        // '#'-separated parts, in the order province, city, area.
                                        // For example, "P#C#A" gives province P, city C and area
                                        // A. Fewer parts throw ArrayIndexOutOfBoundsException.
                                        String[] tempName = objs.getString("areaName").split("#");
                                        String[]tempId = objs.getString("areaId").split("#");
                                        provin.setAreaName(tempName[0]);
                                        provin.setAreaID(tempId[0]);
                                        city.setAreaName(tempName[1]);
                                        city.setAreaID(tempId[1]);
                                        area.setAreaName(tempName[2]);
                                        area.setAreaID(tempId[2]);
                                        address.setProvin(provin);
                                        address.setCity(city);
                                        address.setArea(area);
                                        address.setId(objs.getString("id"));
                                        address.setIsDis(objs.getString("isDis"));
                                        // The check state mirrors isDis: "1" checks the address,
                                        // and any other value unchecks it.
                                        if (address.getIsDis().equals("1")) {
                                            address.setCheck(true);
                                        } else {
                                            address.setCheck(false);
                                        }
                                        address.setPutMobile(objs.getString("putMobile"));
                                        address.setPutName(objs.getString("putName"));
                                        setData(address);
                                    } else {
                                        // Empty list: the no-address prompt is shown and the id is
                                        // cleared, so balanceAll will refuse to submit.
                                        llNoAddress.setVisibility(View.VISIBLE);
                                        llAddress.setVisibility(View.GONE);
                                        address.setId(null);
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {}
                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {}
                    @Override
                    public void onFinished() {}
                });
        }
    }

    /**
     * 填充收货地址
     */
    private void setData(Address address) {
        // Switches to the address block and shows province, city, area and street joined without
        // separators. All three Provincialcity parts must be non-null.
        llNoAddress.setVisibility(View.GONE);
        llAddress.setVisibility(View.VISIBLE);
        tvName.setText(address.getPutName());
        tvAddress.setText(address.getProvin().getAreaName()
                + address.getCity().getAreaName()
                + address.getArea().getAreaName()
                + address.getAddress());
        tvPhone.setText(address.getPutMobile());
    }

    /**
     * 结算
     * @param coupons 优惠券价格
     */
    private void balance(float coupons) {
        // Both totals are rebuilt from scratch on each call, so a new coupon replaces an older one
        // instead of stacking on it.
        totalPrice = 0;
        goodsPrice = 0;
        for (int i = 0; i < listShoppingcart.size(); i++) {
            // Each line adds number times priceShow. number is parsed with Integer.valueOf, so a
            // non-numeric count throws NumberFormatException. For example, 2 x 10.5 plus 1 x 5
            // gives 26.00.
            totalPrice = (float) (totalPrice + Integer.valueOf(listShoppingcart.get(i).getNumber()) * listShoppingcart.get(i).getPriceShow());
        }
        goodsPrice = totalPrice;
        tvAllPrice.setText(getResources().getString(R.string.shoppingcart_symbol) + String.format("%.2f",goodsPrice));
        // A reduction of 30 on that 26.00 sum gives -4, which is clamped to 0 below, so the submit
        // then goes to the zero-price order.
        totalPrice = totalPrice - coupons;
        if (totalPrice < 0) {
            totalPrice = 0;
        }
        // The payable total is shown twice, in the summary row and next to the submit button, each
        // with two decimals.
        tvTotal.setText(getResources().getString(R.string.shoppingcart_symbol) + String.format("%.2f",totalPrice));
        tvTotals.setText(getResources().getString(R.string.balancecenter_total) + getResources().getString(R.string.shoppingcart_symbol) + String.format("%.2f",totalPrice));
    }

    //事件点击处理
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //点击有地址事件
            case R.id.ll_address :
                // Both address rows start the same picker with request code 0, and its choice
                // comes back through onActivityResult.
                Intent intentAddress = new Intent(BalanceCenterActivity.this, AddressActivity.class);
                intentAddress.putExtra("fromorder",1);
                startActivityForResult(intentAddress,0);
                AnimUtils.slideLeft(BalanceCenterActivity.this);
                break;
            //点击无地址事件
            case R.id.ll_noaddress :
                Intent intentNoAddress = new Intent(BalanceCenterActivity.this, AddressActivity.class);
                intentNoAddress.putExtra("fromorder",1);
                startActivityForResult(intentNoAddress,0);
                AnimUtils.slideLeft(BalanceCenterActivity.this);
                break;
            //优惠券
            case R.id.tv_coupons :
                // The popup receives every cart product id as one comma-joined string. Coupon
                // changes are applied to this screen only in onEvent(Coupons).
                CouponsPopWindow couponsPopWindow = new CouponsPopWindow(BalanceCenterActivity.this,null,getProductId(),"");
                couponsPopWindow.showPopupWindow(tvCoupons);
                break;
            //完成购物
            case R.id.tv_nopay_balance :
                //如果总额为0元，则是0元购
                // A total of exactly 0 goes to payForZero (type 4) instead of a payment SDK, while
                // the chosen method stays for a later total. The WeChat install check is then skipped.
                int type = totalPrice == 0 ? 4 : paytype;
                // WeChat payment is blocked with a toast when the WeChat app is not installed.
                // Types 2, 3 and 4 go straight to balanceAll.
                if (type == 1 && !ShareUtils.isHasWechat(activity)) {
                    ToastHelper.showToast(activity, R.string.nowechat, Toast.LENGTH_SHORT);
                } else {
                    balanceAll(type);
                }
                break;
            //微信支付
            case R.id.rl_wechat :
                // reset marks its first argument as checked and the other two as unchecked, so the
                // first view passed is the selected method.
                reset(tvWechat,tvAlipay,tvYibao);
                paytype = 1;
                break;
            //支付宝支付
            case R.id.rl_alipay :
                reset(tvAlipay,tvYibao,tvWechat);
                paytype = 2;
                break;
            //翼宝贝支付
            case R.id.rl_yibao:
                reset(tvYibao,tvAlipay,tvWechat);
                paytype = 3;
                break;
        }
    }

    /**
     * 生成订单并付款
     */
    private void balanceAll(final int payType) {
        // A second tap cancels the earlier order POST before a new one starts.
        if (cancelableSubmit != null) {
            cancelableSubmit.cancel();
        }
        if (!NetWorkUtil.isNetworkAvailable(BalanceCenterActivity.this)) {
            ToastHelper.showToast(BalanceCenterActivity.this, R.string.networkerror, Toast.LENGTH_SHORT);
        } else {
            // No order is created without an address id.
            if (address.getId() == null) {
                ToastHelper.showToast(BalanceCenterActivity.this, R.string.noaddress, Toast.LENGTH_SHORT);
            } else {
                CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(BalanceCenterActivity.this);
                // Touching outside the dialog is ignored, but cancelling it with back also cancels
                // the order request.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (cancelableSubmit != null) {
                            cancelableSubmit.cancel();
                        }
                    }
                });
                RequestParams params = new RequestParams(COMMONURLYHUP.ORDERS);
                params.addHeader("AccessKey", App.getApplication().getAccesskey());
                params.addHeader("Timestamp", App.getApplication().getData());
                params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
                params.addHeader("CallSrc", "5");
                params.addHeader("Language", "CN");
                // The body is built by toJson at this moment, so it uses the current totalPrice,
                // coupon, address and message.
                params.setBodyContent(toJson());
                cancelableSubmit =
                        x.http().request(HttpMethod.POST, params, new org.xutils.common.Callback.CommonCallback<String>() {

                            @Override
                            public void onSuccess(String result) {
                                System.out.print(result);
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    Log.i("success>>>>>>>>>>>>>>",jsonObject.toString());
                                    // retCode "0" means the order exists. The reply is parsed into
                                    // orderitem, the cart is told to refresh, and then payment
                                    // starts according to payType.
                                    String retCode = jsonObject.getString("retCode");
                                    switch (retCode) {
                                        case "0" :
                                            successData(jsonObject);
                                            EventBusUtils.notifyShoppingcartUpdate();
                                            ////1为微信支付，2为支付宝，3为翼宝贝支付,4为0元支付
                                            switch (payType) {
                                                case 1 :
                                                    // The order is stored in a static field of
                                                    // WXPayEntryActivity before the WeChat payment call
                                                    // is made.
                                                    WXPayEntryActivity.orderItem = orderitem;
                                                    PayUtils.wechatpay(BalanceCenterActivity.this,orderitem);
                                                    break;
                                                case 2 :
                                                    PayUtils.alipay(BalanceCenterActivity.this,orderitem,true);
                                                    break;
                                                case 4:
                                                    // Zero-price orders go to BalanceRequest.payForZero,
                                                    // with cancelableBalanceZero passed as its
                                                    // Cancelable.
                                                    BalanceRequest request = new BalanceRequest(activity,cancelableBalanceZero);
                                                    request.payForZero(orderitem);
                                                    break;
                                            }
                                            break;
                                        // "302" shows the notenough message, and every other code
                                        // shows the generic submit failure.
                                        case "302":
                                            ToastHelper.showToast(BalanceCenterActivity.this, R.string.notenough,Toast.LENGTH_SHORT);
                                            break;
                                        default:
                                            ToastHelper.showToast(BalanceCenterActivity.this, R.string.submitorderfaile,Toast.LENGTH_SHORT);
                                            break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                System.out.print(ex.toString());
                                ToastHelper.showToast(BalanceCenterActivity.this, R.string.submitorderfaile,Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                            }

                            @Override
                            public void onFinished() {
                                // Runs after success, error or cancel, so the dialog is dismissed
                                // in each case.
                                progressDialog.hideProgressDialog();
                            }
                        });
                // Shown after the request is queued. The callback that hides it runs later, on
                // completion.
                progressDialog.show();
            }
        }
    }

    /**
     * list to json
     */
    private String toJson(){
        JSONObject obj = new JSONObject();
        String json = "";
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < listShoppingcart.size(); i++) {
                JSONObject objs = new JSONObject();
                // One entry per cart line, holding its id and its count as a string.
                objs.put("id",listShoppingcart.get(i).getId());
                objs.put("number",String.valueOf(listShoppingcart.get(i).getNumber()));
                array.put(objs);
            }
            obj.put("list",array);
            obj.put("addressId",address.getId());
            // Without a coupon the key is still sent, with an empty value.
            if (coupons != null) {
                obj.put("couponId",coupons.getId());
            } else {
                obj.put("couponId","");
            }
            // This is the post-coupon, clamped total, for example "0.0" when the reduction is
            // larger than the sum.
            obj.put("totalPrice",String.valueOf(totalPrice));
            obj.put("orderDesc",etMessage.getText().toString());
            String userId = App.getApplication().getId();
            StringBuffer sb = new StringBuffer();
            // Left-pads the user id with zeros to 8 characters, so "123" becomes "00000123". An id
            // of 8 or more characters is used unchanged.
            for (int i = 0; i < 8 - userId.length(); i++) {
                sb.append(0);
            }
            sb.append(userId);
            userId = sb.toString();
            // Only the first cart line's id is used, padded with zeros to 10 characters in the
            // same way.
            String shoppingcartId = listShoppingcart.get(0).getId();
            StringBuffer sb1 = new StringBuffer();
            for (int i = 0; i < 10 - shoppingcartId.length(); i++) {
                sb1.append(0);
            }
            sb1.append(shoppingcartId);
            shoppingcartId = sb1.toString();
            // Random suffix from 500001 through 1000000, since nextInt(500000) yields 0 to 499999.
            String nums = String.valueOf(500001 + new SecureRandom().nextInt(500000));
            MD5 md = new MD5();
            // The token is the MD5 of the padded user id, the padded cart id and that suffix,
            // joined in this order.
            obj.put("token",md.GetMD5Code(userId
                    + shoppingcartId
                    + nums));
            json = obj.toString();
            Log.i("json>>>>>>>>>>>>>>",json);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception is only printed, and json then keeps its initial value.
        return json;
    }

    /**
     * 请求成功数据转换
     */
    private void successData(JSONObject jsonObject) {
        try {
            // Only the first order in orderList is read.
            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("orderList");
            JSONObject objs = jsonArray.getJSONObject(0);
            // A missing key throws JSONException, which is caught below. Fields set before it keep
            // their new values, later ones keep those of the previous order, and balanceAll still
            // starts payment afterwards.
            orderitem.setOrderNO(objs.getString("orderNO"));
            orderitem.setCreateTime(objs.getString("createTime"));
            orderitem.setUserID(objs.getString("userID"));
            orderitem.setUserName(objs.getString("userName"));
            orderitem.setBusiID(objs.getString("busiID"));
            orderitem.setBusiName(objs.getString("busiName"));
            orderitem.setTotalPrice(objs.getString("totalPrice"));
            orderitem.setStatus(objs.getString("status"));
            orderitem.setBusiName(objs.getString("busiName"));
            orderitem.setOrderNO(objs.getString("orderNO"));
            orderitem.setLinkMan(objs.getString("linkMan"));
            orderitem.setAddress(objs.getString("address"));
            orderitem.setUserName(objs.getString("userName"));
            orderitem.setTelephone(objs.getString("telephone"));
            orderitem.setOrderDesc(objs.getString("orderDesc"));
            orderitem.setAddressId(objs.getString("addressId"));
            orderitem.setCouponId(objs.getString("couponId"));
            orderitem.setInitPrice(objs.getString("initPrice"));
            orderitem.setPayTime(objs.getString("payTime"));
            orderitem.setLastTime(objs.getString("lastTime"));
            orderitem.setNonReturnable(objs.getString("nonReturnable"));
            // Each detail item gets its picture path prefixed with COMMON_PIC, and copies the
            // address, contact, phone and creation time from the order.
            JSONArray detailArray = objs.getJSONArray("detailList");
            List<OrderGoods> detailList = new ArrayList<>();
            for (int j = 0; j < detailArray.length(); j++) {
                JSONObject objDetail = detailArray.getJSONObject(j);
                OrderGoods item = new OrderGoods();
                item.setId(objDetail.getString("id"));
                item.setProductID(objDetail.getString("productID"));
                item.setProductName(objDetail.getString("productName"));
                item.setProductPic(COMMONURLYHUP.COMMON_PIC + objDetail.getString("productPic"));
                item.setProductPrice(objDetail.getDouble("productPrice"));
                item.setBuyNum(objDetail.getString("buyNum"));
                item.setTotalMoney(objDetail.getDouble("totalMoney"));
                item.setLogisticsID(objDetail.getString("logisticsID"));
                item.setLogisticsCompany(objDetail.getString("logisticsCompany"));
                item.setLogisticsNO(objDetail.getString("logisticsNO"));
                item.setStatus(objDetail.getString("status"));
                item.setStandValue(objDetail.getString("standValue"));
                // standValue holds color then size, '#'-separated. Without a '#' the size is empty.
                String[] temp = item.getStandValue().split("#");
                item.setColor(temp[0]);
                item.setSize(temp.length > 1 ? temp[1] : "");
                item.setAddress(orderitem.getAddress());
                item.setLinkMan(orderitem.getLinkMan());
                item.setTelephone(orderitem.getTelephone());
                item.setTime(orderitem.getCreateTime());
                detailList.add(item);
            }
            // The detail list is replaced, not appended to, on each reply.
            orderitem.setList(detailList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 回调函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, for any request code. The extras must carry a Serializable
        // Address under "address", which replaces the whole field and is shown.
        switch (resultCode){
            case RESULT_OK:
                address = (Address) data.getExtras().getSerializable("address");
                setData(address);
                break;
        }
    }

    /**
     * 重置设置
     */
    private void reset(TextView tv1, TextView tv2, TextView tv3) {
        // setCompoundDrawables draws nothing without bounds, so each drawable is first given its
        // minimum size.
        Drawable drawablefalse = getResources().getDrawable(R.drawable.ic_false);
        drawablefalse.setBounds(0, 0, drawablefalse.getMinimumWidth(), drawablefalse.getMinimumHeight());
        Drawable drawabletrue = getResources().getDrawable(R.drawable.ic_true);
        drawabletrue.setBounds(0, 0, drawabletrue.getMinimumWidth(), drawabletrue.getMinimumHeight());
        // The first view gets ic_true, and the other two get ic_false.
        tv1.setCompoundDrawables(drawabletrue,null,null,null);
        tv2.setCompoundDrawables(drawablefalse,null,null,null);
        tv3.setCompoundDrawables(drawablefalse, null, null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering events once the
        // activity is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this for each posted Coupons object. A null event clears the stored coupon
     * but leaves the texts and totals unchanged.
     */
    public void onEvent(Coupons data) {
        coupons = data;
        if (coupons != null) {
            // A local sum hides the field, so the limit check uses the goods amount before any
            // coupon. For example, 26.00 against a useLimit of 50 rejects the coupon.
            float totalPrice = 0;
            for (int i = 0; i < listShoppingcart.size(); i++) {
                totalPrice = (float) (totalPrice + Integer.valueOf(listShoppingcart.get(i).getNumber()) * listShoppingcart.get(i).getPriceShow());
            }
            // useLimit and reduction must parse as floats, or Float.valueOf throws. A coupon whose
            // limit exceeds the sum is cleared, on screen too, so toJson then sends an empty couponId.
            float maxPrice = Float.valueOf(coupons.getUseLimit());
            if (totalPrice < maxPrice) {
                ToastHelper.showToast(this,R.string.balancecenter_noconditions,Toast.LENGTH_SHORT);
                coupons = null;
                tvCoupons.setText(R.string.balancecenter_chosecoupons);
                balance(0);
            } else {
                tvCoupons.setText(coupons.getName());
                // For an accepted coupon, its name is shown and balance subtracts its reduction
                // from a freshly computed sum.
                balance(Float.valueOf(coupons.getReduction()));
            }
        }
    }

    /**
     * 接收用户更换收货地址信息更新通知
     */
    public void onEvent(String s) {
        // Any other posted String is ignored, while this one reloads the address from the server.
        if (s.equals("balanceaddressupdate")) {
            getAddressData();
        }
    }

    /**
     *获取商品id
     */
    private String getProductId() {
        // Joins every product id with commas and then drops the trailing one, so ids 7 and 9 give
        // "7,9". An empty list makes deleteCharAt(-1) throw.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < listShoppingcart.size(); i++) {
            sb.append(listShoppingcart.get(i).getProductId()+",");
        }
        sb.deleteCharAt(sb.length()-1);
        return sb.toString();
    }
}
