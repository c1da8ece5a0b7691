/*
 * Shows an unpaid order passed in through the launching Intent and lets the user change its
 * address, coupon, note and payment method before paying for it or cancelling it. onCreate fills
 * the goods list and price labels from the order, then fetches the order's address and, when the
 * order has a coupon, the coupon list over HTTP. Coupon choices and address updates arrive as
 * EventBus events and recompute totalPrice. The pay button sends totalPrice in a PUT to the order,
 * then starts the payment chosen by paytype. The order object, the goods list, the address, the
 * chosen coupon and totalPrice are shared state that these callbacks read and overwrite.
 */
package com.draravia.yhup.ui.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import com.draravia.yhup.adapter.OrderGoodsAdapter;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.Address;
import com.draravia.yhup.bean.Coupons;
import com.draravia.yhup.bean.OrderGoods;
import com.draravia.yhup.bean.OrderItem;
import com.draravia.yhup.bean.Provincialcity;
import com.draravia.yhup.common.COMMONURLYHUP;
import de.greenrobot.event.EventBus;
import com.draravia.yhup.pay.alipay.PayUtils;
import com.draravia.yhup.request.BalanceRequest;
import com.draravia.yhup.request.OrderRequest;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.utils.AnimUtils;
import com.draravia.yhup.utils.EventBusUtils;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ShareUtils;
import com.draravia.yhup.utils.TimeUtil;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.CouponsPopWindow;
import com.draravia.yhup.widget.CustomProgressDialog;
import com.draravia.yhup.widget.Title;
import com.draravia.yhup.wxapi.WXPayEntryActivity;

import java.net.URLEncoder;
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
 * 未付款订单详情
 */
public class NopayOrderInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 标题
     **/
    private Title title;
    /**
     * 商品listview
     **/
    private ListView lvGoods;
    /**
     * 地址
     **/
    private LinearLayout llAddress;
    /**
     * 没有地址
     **/
    private LinearLayout llNoAddress;
    /**
     * 名字
     **/
    private TextView tvName;
    /**
     * 地址
     **/
    private TextView tvAddress;
    /**
     * 电话
     **/
    private TextView tvPhone;

    /**
     * 商品总金额
     **/
    private TextView tvAllPrice;
    /**
     * 优惠券
     **/
    private TextView tvCoupons;
    /**
     * 运费
     **/
    private TextView tvExpress;
    /**
     * 总计
     **/
    private TextView tvTotal;
    /**
     * 付款时的总计
     **/
    private TextView tvTotals;
    /**
     * 取消订单
     **/
    private TextView tvCancel;
    /**
     * 立即付款
     **/
    private TextView tvBalance;
    /**
     * 订单备注
     **/
    private EditText etMessage;
    /**有三个支付方式**/
    /**
     * 微信支付
     **/
    private RelativeLayout rlWechat;
    /**
     * 支付宝支付
     **/
    private RelativeLayout rlAlipay;
    /**
     * 易宝支付
     **/
    private RelativeLayout rlYibao;

    /**
     * 支付勾选
     **/
    private TextView tvWechat, tvAlipay, tvYibao;


    /**
     * Shows the rows of list; it must be notified after list changes, as showData does.
     */
    private OrderGoodsAdapter adapter;
    /**
     * Order being shown, read from the "orderItem" extra in initUI; successData and the submit
     * callback overwrite its fields with server and local values before payment starts.
     */
    private OrderItem orderItem;

    /**
     * Goods rows backing the adapter; showData fills it once, and balance, onEvent(Coupons) and
     * getProductId all read quantities, prices and product ids from it.
     */
    private List<OrderGoods> list = new ArrayList<OrderGoods>();

    /**
     * 地址实体对象
     **/
    private Address address = new Address();
    /**
     * 优惠券实体对象
     **/
    private Coupons coupons;
    /**
     * 保存初始分配的优惠券，没有修改
     **/
    private Coupons savedCoupons;


    /**
     * Amount payable after the coupon. showData starts it from the order's stored total and
     * balance recomputes it. A value of exactly 0 switches the pay button to payment type 4, and
     * balanceAll sends this value and stores it on the order.
     */
    float totalPrice = 0.00f;
    /**默认微信支付（1 微信，2 支付宝，3 易宝，4 零元支付）**/
    private int paytype = 1;

    /**
     * Sum of quantity times unit price over the goods, shown in tvAllPrice; unlike totalPrice, no
     * coupon is ever subtracted from it.
     */
    private float goodsPrice = 0.0f;

    /**
     * Handles of in-flight requests; getAddressData, getCouponsData and balanceAll each cancel
     * their own handle before starting a new request, so only one request of each kind runs.
     */
    private org.xutils.common.Callback.Cancelable cancelableAddress;
    private org.xutils.common.Callback.Cancelable cancelableCoupons;
    private org.xutils.common.Callback.Cancelable cancelableSubmit;
    private org.xutils.common.Callback.Cancelable cancelableBalanceZero;

    /** 订单号**/
    private TextView tvOrderNum;
    /** 创建时间**/
    private TextView tvCreatTime;
    /**
     * Shows how long remains before the order closes, written by showData, directly or through
     * formatDuring.
     */
    private TextView tvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nopayordreinfo);
        // Order matters: initUI reads the order and binds the views that showData fills, and both
        // request methods need orderItem to build their URLs and filters.
        initUI();
        showData();
        getAddressData(true);
        getCouponsData();
        // Registration lets the two onEvent methods receive the coupon posted by getCouponsData
        // and address-update strings; onDestroy unregisters.
        EventBus.getDefault().register(this);
        new BalanceRequest(activity, null).getTime();
    }

    /**
     * 加载布局
     **/
    private void initUI() {
        //接受传值
        Intent intent = this.getIntent();
        // Assumes the launching Intent carries extras with a serializable OrderItem under
        // "orderItem"; every later step reads this object.
        orderItem = (OrderItem) intent.getExtras().getSerializable("orderItem");
        title = (Title) findViewById(R.id.title);
        title.setTitle(R.drawable.ic_back, R.string.orderinfo_title, 0, false);
        // The back arrow closes the screen with the right-slide animation pair.
        title.setIvBackOnClickListener(new Title.OnIvBackListener() {
            @Override
            public void OnClick() {
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
        llAddress = (LinearLayout) findViewById(R.id.ll_address);
        // Both the filled and the empty address blocks open AddressActivity for a result, which
        // onActivityResult handles.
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
        tvCancel.setOnClickListener(this);
        tvBalance = (TextView) findViewById(R.id.tv_nopay_balance);
        tvBalance.setOnClickListener(this);
        lvGoods = (ListView) findViewById(R.id.lv_goods);
        etMessage = (EditText) findViewById(R.id.et_message);
        rlAlipay = (RelativeLayout)findViewById(R.id.rl_alipay);
        rlAlipay.setOnClickListener(this);
        rlWechat = (RelativeLayout)findViewById(R.id.rl_wechat);
        rlWechat.setOnClickListener(this);
        rlYibao = (RelativeLayout)findViewById(R.id.rl_yibao);
        rlYibao.setOnClickListener(this);

        tvWechat = (TextView)findViewById(R.id.tv_wechat);
        tvAlipay = (TextView)findViewById(R.id.tv_alipay);
        tvYibao = (TextView)findViewById(R.id.tv_yibao);
        // The adapter is given list while it is still empty; showData adds the rows and then
        // notifies the adapter.
        adapter = new OrderGoodsAdapter(list, activity);
        lvGoods.setAdapter(adapter);
        tvOrderNum = (TextView)findViewById(R.id.tv_ordernum);
        // The order number and creation time rows are made visible for this screen.
        tvOrderNum.setVisibility(View.VISIBLE);
        tvCreatTime = (TextView)findViewById(R.id.tv_creattime);
        tvCreatTime.setVisibility(View.VISIBLE);
        tvTime = (TextView)findViewById(R.id.tv_onlytime);
    }

    /**
     * 数据加载
     **/
    private void showData() {
        Resources res  = this.getResources();
        goodsPrice = 0.0f;
        // Copies each goods entry into list and sums buyNum times productPrice, with buyNum parsed
        // from a string; e.g. 2 × 30.5 plus 1 × 20 gives goodsPrice 81.00.
        for (int i = 0; i < orderItem.getList().size(); i++) {
            list.add(orderItem.getList().get(i));
            goodsPrice += Integer.valueOf(orderItem.getList().get(i).getBuyNum()) * orderItem.getList().get(i).getProductPrice();
        }
        adapter.notifyDataSetChanged();
        // The payable total comes from the order's stored totalPrice string, not from the goods
        // sum, so the two labels can differ until a coupon event recomputes both in balance.
        totalPrice = Float.valueOf(orderItem.getTotalPrice());
        tvAllPrice.setText(res.getString(R.string.shoppingcart_symbol) + String.format("%.2f", goodsPrice));
        tvTotal.setText(res.getString(R.string.shoppingcart_symbol) + String.format("%.2f", totalPrice));
        tvTotals.setText(res.getString(R.string.balancecenter_total) + res.getString(R.string.shoppingcart_symbol) + String.format("%.2f", totalPrice));
        tvOrderNum.setText(res.getString(R.string.orderinfo_ordernum) + orderItem.getOrderNO());
        tvCreatTime.setText(res.getString(R.string.orderinfo_creattime) + TimeUtil.changeDate(orderItem.getCreateTime()));
        // A note equal to the text "null" is shown as an empty field.
        etMessage.setText(orderItem.getOrderDesc().equals("null") ? "" : orderItem.getOrderDesc());

        // lastTime is parsed as milliseconds for formatDuring; the text "null" shows a fixed
        // closing warning instead.
        if (!orderItem.getLastTime().equals("null")) {
            formatDuring(Long.valueOf(orderItem.getLastTime()));
        } else {
            tvTime.setText("订单即将自动关闭，请尽快付款。");
        }
    }

    //计算时间
    private void formatDuring(long mss) {
        // Whole days and the leftover whole hours; e.g. 90,000,000 ms gives 90,000,000 /
        // 86,400,000 = 1 day and 3,600,000 / 3,600,000 = 1 hour, and minutes are dropped.
        long days = mss / (1000 * 60 * 60 * 24);
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        tvTime.setText("剩余" + days + "天" + hours + "小时自动关闭");
    }

    /**
     * 获得收货地址
     **/
    private void getAddressData(boolean isCheck) {
        if (cancelableAddress != null) {
            cancelableAddress.cancel();
        }
        // Without a network only a toast is shown and no request is made.
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            ToastHelper.showToast(this, R.string.networkerror, Toast.LENGTH_SHORT);
        } else {
            JSONObject obj = new JSONObject();
            String json = "";
            try {
                // The list query filters with isDis set to "1", sent URL-encoded in the data query
                // parameter; the encoded string is used only in the non-check branch.
                obj.put("isDis", "1");
                json = URLEncoder.encode(obj.toString(), "utf-8");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            RequestParams params = null;
            // isCheck true, used from onCreate, fetches the order's own address by its id; false,
            // used after an address-update event, fetches the user's address list filtered as
            // above.
            if(isCheck){
                params = new RequestParams(COMMONURLYHUP.ADDRESSES
                        + App.getApplication().getId() +"/addresses/" + orderItem.getAddressId());
            }else {
                params = new RequestParams(COMMONURLYHUP.ADDRESSES + App.getApplication().getId()
                        + "/addresses" + "?data=" + json);
            }
            // Every request on this screen carries the same five headers, built from the App
            // singleton: access key, timestamp, version, call source "5" and language "CN".
            params.addHeader("AccessKey", App.getApplication().getAccesskey());
            params.addHeader("Timestamp", App.getApplication().getData());
            params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
            params.addHeader("CallSrc", "5");
            params.addHeader("Language", "CN");

            cancelableAddress = x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    System.out.print(result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String retCode = jsonObject.getString("retCode");
                        // Only retCode "0" is handled. Any other code, a JSON error or a network
                        // error leaves the address views unchanged.
                        switch (retCode) {
                            case "0":
                                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("addresses");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    // Only the first address in the array is used, in either mode.
                                    JSONObject objs = jsonArray.getJSONObject(0);
                                    address.setAddress(objs.getString("address"));
                                    Provincialcity provin = new Provincialcity();
                                    Provincialcity city = new Provincialcity();
                                    Provincialcity area = new Provincialcity();
                                    // areaName and areaId each hold three '#'-joined parts for
                                    // province, city and area; e.g. "P#C#A" gives province P, city
                                    // C and area A.
                                    String[] tempName = objs.getString("areaName").split("#");
                                    String[] tempId = objs.getString("areaId").split("#");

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
                                    // An isDis value of "1" marks the address as checked.
                                    if (address.getIsDis().equals("1")) {
                                        address.setCheck(true);
                                    } else {
                                        address.setCheck(false);
                                    }
                                    address.setPutMobile(objs.getString("putMobile"));
                                    address.setPutName(objs.getString("putName"));
                                    // This same address field is what balanceAll later submits, so
                                    // a loaded address becomes the order's delivery address.
                                    setData(address);

                                } else {
                                    // An empty list shows the no-address block and clears the id,
                                    // which makes balanceAll refuse to submit.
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
    }

    /**
     * Shows the address block and hides the empty one. The full address is the province, city and
     * area names followed by the street address, joined with no separators.
     */
    private void setData(Address address) {
        llNoAddress.setVisibility(View.GONE);
        llAddress.setVisibility(View.VISIBLE);
        tvName.setText(address.getPutName());
        tvAddress.setText(address.getProvin().getAreaName() + address.getCity().getAreaName() + address.getArea().getAreaName() + address.getAddress());
        tvPhone.setText(address.getPutMobile());
    }
    /**
    *   @method balance
    *   @describe 根据优惠券和订单计算实付款
    **/
    private void balance(float coupons){
        // Recomputes both totals from list instead of the order's stored total. For example, goods
        // summing to 81 with a reduction of 10 give 71.00. A reduction of 100 gives -19, which is
        // clamped to 0.00 and then makes the pay button use payment type 4.
        goodsPrice = 0.00f;
        totalPrice = 0.00f;
        for (int i = 0; i < list.size(); i++) {
            totalPrice += Integer.valueOf(list.get(i).getBuyNum()) * list.get(i).getProductPrice();
        }
        goodsPrice = totalPrice;
        tvAllPrice.setText(getResources().getString(R.string.shoppingcart_symbol) + String.format("%.2f", goodsPrice));

        totalPrice = totalPrice - coupons;
        if (totalPrice < 0){
            totalPrice = 0.00f;
        }
        tvTotal.setText(getResources().getString(R.string.shoppingcart_symbol) + String.format("%.2f", totalPrice));
        tvTotals.setText(getResources().getString(R.string.balancecenter_total) + getResources().getString(R.string.shoppingcart_symbol) + String.format("%.2f", totalPrice));
    }
    @Override
    public void onClick(View view) {
        // One handler serves the address blocks, coupon label, cancel and pay buttons, and the
        // three payment rows.
        switch (view.getId()){
            //地址
            case R.id.ll_address:
                Intent intentAddress = new Intent(this,AddressActivity.class);
                intentAddress.putExtra("fromorder",1);
                startActivityForResult(intentAddress, 0);
                AnimUtils.slideLeft(this);
                break;
            case R.id.ll_noaddress:
                Intent intentNoAddress = new Intent(this,AddressActivity.class);
                intentNoAddress.putExtra("fromorder",1);
                startActivityForResult(intentNoAddress, 0);
                AnimUtils.slideLeft(this);
                break;
            //优惠券
            case R.id.tv_coupons:
                // The popup is given savedCoupons, the coupon first matched for this order rather
                // than the current choice, together with the product ids from getProductId and the
                // order number.
                CouponsPopWindow couponsPopWindow = new CouponsPopWindow(this,savedCoupons,getProductId(),orderItem.getOrderNO());
                couponsPopWindow.showPopupWindow(tvCoupons);
                break;
            //取消订单
            case R.id.tv_nopay_cancel:
                // Hands the order to OrderRequest and closes the screen at once, without waiting
                // for that request's result.
                OrderRequest cancelRequest = new OrderRequest(activity,2,"",activity,orderItem);
                cancelRequest.order();
                finish();
                break;
            //提交，付款
            case R.id.tv_nopay_balance:
                // A payable total of exactly 0 forces type 4 whatever row is ticked; otherwise
                // paytype decides. Type 1 is blocked with a toast when ShareUtils.isHasWechat
                // reports false.
                int type = totalPrice == 0 ? 4 : paytype;
                if (type == 1 && !ShareUtils.isHasWechat(activity)){
                    ToastHelper.showToast(activity, R.string.nowechat, Toast.LENGTH_SHORT);
                    return;
                }
                balanceAll(type);
                break;
            //支付方式
            case R.id.rl_wechat:
                // reset ticks the first view it is given and clears the other two, so each row
                // ticks its own mark; paytype keeps the choice for the pay button.
                reset(tvWechat,tvAlipay,tvYibao);
                paytype = 1;
                break;
            case R.id.rl_alipay:
                reset(tvAlipay,tvYibao,tvWechat);
                paytype = 2;
                break;
            case R.id.rl_yibao:
                reset(tvYibao,tvAlipay,tvWechat);
                paytype = 3;
                break;
        }
    }

    //提交
    private void balanceAll(final int payType) {
        // Submits the current address, coupon, total and note to the order, then starts payment of
        // the given type.
        if (cancelableSubmit != null) {
            cancelableSubmit.cancel();
        }
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            ToastHelper.showToast(this, R.string.networkerror, Toast.LENGTH_SHORT);
        } else {
            // A null address id, set when no address was found, blocks submission with a toast.
            if (address.getId() == null) {
                ToastHelper.showToast(this, R.string.noaddress, Toast.LENGTH_SHORT);
            } else {
                final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(this);
                progressDialog.setCanceledOnTouchOutside(false);
                // Cancelling the progress dialog also cancels the PUT request.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (cancelableSubmit != null) {
                            cancelableSubmit.cancel();
                        }
                    }
                });

                // The request body holds the chosen address id, the chosen coupon id or an empty
                // string, totalPrice as text and the note; e.g. a total of 71 is sent as "71.0".
                JSONObject obj = new JSONObject();
                String json = "";
                try {
                    obj.put("addressId", address.getId());
                    if (coupons != null) {
                        obj.put("couponId", coupons.getId());
                    }else {
                        obj.put("couponId", "");
                    }
                    obj.put("totalPrice", String.valueOf(totalPrice));
                    obj.put("desc", etMessage.getText().toString());
                    json = obj.toString();
                    Log.i("json>>>>>>>>>>>>>>",json);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The existing order is updated with a PUT to the orders URL followed by its order
                // number.
                RequestParams params = new RequestParams(COMMONURLYHUP.ORDERS + "/"
                        + orderItem.getOrderNO());
                params.addHeader("AccessKey", App.getApplication().getAccesskey());
                params.addHeader("Timestamp", App.getApplication().getData());
                params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
                params.addHeader("CallSrc", "5");
                params.addHeader("Language", "CN");
                params.setBodyContent(json);
                cancelableSubmit = x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        System.out.print(result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            Log.i("success>>>>>>>>>>>>>>",jsonObject.toString());
                            String retCode = jsonObject.getString("retCode");
                            switch (retCode) {
                                // First copies the server's order into orderItem, then overwrites
                                // contact, address, total, note and coupon with the values chosen
                                // on this screen, so the payment step uses them.
                                case "0":
                                    successData(jsonObject);
                                    orderItem.setLinkMan(address.getPutName());
                                    orderItem.setAddressId(address.getId());
                                    orderItem.setAddress(address.getAddress());
                                    orderItem.setTelephone(address.getPutMobile());
                                    orderItem.setTotalPrice(String.valueOf(totalPrice));
                                    orderItem.setOrderDesc(etMessage.getText().toString());
                                    if (coupons != null) {
                                        orderItem.setCouponId(coupons.getId());
                                    }else {
                                        orderItem.setCouponId("");
                                    }
                                    // The cart and unpaid-order update notifications are posted
                                    // before payment starts.
                                    EventBusUtils.notifyShoppingcartUpdate();
                                    EventBusUtils.nopayorder();
                                    // Types 1, 2 and 4 each start their payment with the updated
                                    // orderItem; type 1 first stores it in WXPayEntryActivity's
                                    // static field.
                                    switch (payType){
                                        case 1:
                                            WXPayEntryActivity.orderItem = orderItem;
                                            PayUtils.wechatpay(NopayOrderInfoActivity.this, orderItem);
                                            break;
                                        case 2:
                                            PayUtils.alipay(NopayOrderInfoActivity.this, orderItem, true);
                                            break;
                                        case 4:
                                            BalanceRequest request = new BalanceRequest(activity,cancelableBalanceZero);
                                            request.payForZero(orderItem);
                                            break;
                                    }
                                    break;
                                // Code "304" is reported as the coupon having been used already.
                                case "304":
                                    ToastHelper.showToast(NopayOrderInfoActivity.this, "优惠券已使用", Toast.LENGTH_SHORT);
                                    break;
                                default:
                                    ToastHelper.showToast(NopayOrderInfoActivity.this, R.string.submitorderfaile, Toast.LENGTH_SHORT);
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        System.out.print(ex.toString());
                        ToastHelper.showToast(NopayOrderInfoActivity.this, R.string.submitorderfaile, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        // The dialog is hidden here whether the request succeeded, failed or was
                        // cancelled.
                        progressDialog.hideProgressDialog();
                    }
                });
                // The dialog is shown only after the request has been started.
                progressDialog.show();
            }
        }
    }

    private void successData(JSONObject jsonObject) {
        try {
            // Reads only the first order of data.orderList into orderItem, then rebuilds its goods
            // list from detailList. A JSON error partway through keeps whichever fields were
            // already set.
            JSONObject objs = jsonObject.getJSONObject("data").getJSONArray("orderList").getJSONObject(0);

            orderItem.setOrderNO(objs.getString("orderNO"));
            orderItem.setCreateTime(objs.getString("createTime"));
            orderItem.setUserID(objs.getString("userID"));
            orderItem.setUserName(objs.getString("userName"));
            orderItem.setBusiID(objs.getString("busiID"));
            orderItem.setBusiName(objs.getString("busiName"));
            orderItem.setTotalPrice(objs.getString("totalPrice"));
            orderItem.setStatus(objs.getString("status"));
            orderItem.setBusiName(objs.getString("busiName"));
            orderItem.setOrderNO(objs.getString("orderNO"));
            orderItem.setLinkMan(objs.getString("linkMan"));
            orderItem.setAddress(objs.getString("address"));
            orderItem.setUserName(objs.getString("userName"));
            orderItem.setTelephone(objs.getString("telephone"));
            orderItem.setOrderDesc(objs.getString("orderDesc"));
            orderItem.setAddressId(objs.getString("addressId"));
            orderItem.setCouponId(objs.getString("couponId"));
            orderItem.setInitPrice(objs.getString("initPrice"));
            orderItem.setPayTime(objs.getString("payTime"));
            orderItem.setLastTime(objs.getString("lastTime"));
            orderItem.setNonReturnable(objs.getString("nonReturnable"));

            JSONArray detailArray = objs.getJSONArray("detailList");

            List<OrderGoods> detailList = new ArrayList<>();
            for (int j = 0; j < detailArray.length(); j++) {
                JSONObject objDetail = detailArray.getJSONObject(j);
                OrderGoods item = new OrderGoods();
                item.setId(objDetail.getString("id"));
                item.setProductID(objDetail.getString("productID"));
                item.setProductName(objDetail.getString("productName"));
                // Picture paths are prefixed with the common picture base URL.
                item.setProductPic(COMMONURLYHUP.COMMON_PIC + objDetail.getString("productPic"));
                item.setProductPrice(objDetail.getDouble("productPrice"));
                item.setBuyNum(objDetail.getString("buyNum"));
                item.setTotalMoney(objDetail.getDouble("totalMoney"));
                item.setLogisticsID(objDetail.getString("logisticsID"));
                item.setLogisticsCompany(objDetail.getString("logisticsCompany"));
                item.setLogisticsNO(objDetail.getString("logisticsNO"));
                item.setStatus(objDetail.getString("status"));
                item.setStandValue(objDetail.getString("standValue"));
                //取规格颜色和尺码
                String[] temp = item.getStandValue().split("#");
                item.setColor(temp[0]);
                item.setSize(temp.length > 1 ? temp[1] : "");
                //收货信息和下单时间
                item.setAddress(orderItem.getAddress());
                item.setLinkMan(orderItem.getLinkMan());
                item.setTelephone(orderItem.getTelephone());
                item.setTime(orderItem.getCreateTime());
                detailList.add(item);
            }
            // Replaces the order's goods list; the screen's own list is not refilled here.
            orderItem.setList(detailList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 获得优惠券
     **/
    private void getCouponsData() {
        // Runs only when the order already has a coupon id, with the empty string meaning none.
        if (!orderItem.getCouponId().equals("")) {
            if (cancelableCoupons != null) {
                cancelableCoupons.cancel();
            }
            if (NetWorkUtil.isNetworkAvailable(activity)) {
                JSONObject obj = new JSONObject();
                String json = "";
                try {
                    // Asks for the user's coupons with status "1", sent URL-encoded in the data
                    // query parameter.
                    obj.put("status", "1");
                    json = URLEncoder.encode(obj.toString(), "utf-8");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                RequestParams params = new RequestParams(COMMONURLYHUP.COUPON + App.getApplication().getId()
                        + "/coupon?data=" + json);
                params.addHeader("AccessKey", App.getApplication().getAccesskey());
                params.addHeader("Timestamp", App.getApplication().getData());
                params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
                params.addHeader("CallSrc", "5");
                params.addHeader("Language", "CN");
                cancelableCoupons = x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        System.out.print(result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String retCode = jsonObject.getString("retCode");
                            switch (retCode) {
                                case "0":
                                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("couponList");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject objs = jsonArray.getJSONObject(i);
                                            Coupons coupon = new Coupons();
                                            coupon.setId(objs.getString("id"));
                                            coupon.setName(objs.getString("name"));
                                            coupon.setType(objs.getString("type"));
                                            coupon.setUseLimit(objs.getString("useLimit"));
                                            coupon.setReduction(objs.getString("reduction"));
                                            coupon.setStatus(objs.getString("status"));
                                            coupon.setGetTime(objs.getString("getTime"));
                                            coupon.setStartTime(objs.getString("startTime"));
                                            coupon.setEndTime(objs.getString("endTime"));
                                            // Every coupon is parsed, but only the one whose id
                                            // matches the order's coupon is posted to
                                            // onEvent(Coupons) and kept in savedCoupons for the
                                            // coupon popup.
                                            if (orderItem.getCouponId().equals(coupon.getId())) {
                                                EventBus.getDefault().post(coupon);
                                                savedCoupons = coupon;
                                            }
                                        }
                                    }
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
        }
    }
    //选择地址返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request that returns RESULT_OK is treated as an address pick: the Address in the
        // "address" extra replaces the current one and is shown.
        switch (resultCode) {
            case RESULT_OK:
                address = (Address) data.getExtras().getSerializable("address");
                setData(address);
                break;
        }
    }
    /**
     *   @method reset
     *   @describe 选中
    **/
    private void reset(TextView tv1,TextView tv2, TextView tv3){
        // setCompoundDrawables draws each drawable within its bounds, so both marks are first
        // given their minimum width and height.
        Drawable drawablefalse = getResources().getDrawable(R.drawable.ic_false);
        drawablefalse.setBounds(0, 0, drawablefalse.getMinimumWidth(), drawablefalse.getMinimumHeight());
        Drawable drawabletrue = getResources().getDrawable(R.drawable.ic_true);
        drawabletrue.setBounds(0, 0, drawabletrue.getMinimumWidth(), drawabletrue.getMinimumHeight());
        // The first argument gets the ticked mark and the other two the cleared mark.
        tv1.setCompoundDrawables(drawabletrue,null,null,null);
        tv2.setCompoundDrawables(drawablefalse,null,null,null);
        tv3.setCompoundDrawables(drawablefalse,null,null,null);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with the register in onCreate; the address and submit requests are cancelled as
        // well.
        EventBus.getDefault().unregister(this);
        if (cancelableAddress != null) {
            cancelableAddress.cancel();
        }
        if (cancelableSubmit != null) {
            cancelableSubmit.cancel();
        }
    }
    /**
     * 选择完优惠券
     **/
    public void onEvent(Coupons coupons) {
        // Checks the coupon's useLimit against the undiscounted goods sum. For example, goods
        // summing to 81 with useLimit 100 show the balancecenter_noconditions toast and keep the
        // previous coupon and totals. With useLimit 50 the coupon is taken and balance subtracts
        // its reduction.
        if (coupons != null) {
            float totalPrice = 0.00f;
            for (int i = 0; i < list.size(); i++) {
                totalPrice += Integer.valueOf(list.get(i).getBuyNum()) * list.get(i).getProductPrice();
            }
            float maxPrice = Float.valueOf(coupons.getUseLimit());
            if (totalPrice < maxPrice) {
                ToastHelper.showToast(this, R.string.balancecenter_noconditions, Toast.LENGTH_SHORT);
            } else {
                tvCoupons.setText(coupons.getName());
                this.coupons = coupons;
                balance(Float.valueOf(coupons.getReduction()));
            }
        }
    }
    /**
     * 地址更新
     **/
    public void onEvent(String message) {
        // Only the "balanceaddressupdate" message triggers a reload. It reloads through the list
        // query (isCheck false) and shows the first address returned.
        if (message.equals("balanceaddressupdate")) {
            getAddressData(false);
        }
    }

    /**
    *   @method getProductId
    *   @describe 拼宝贝id,传给服务器筛选优惠券可用
    **/
    private String getProductId() {
        // Joins the product ids with commas and removes the trailing comma: ids A and B give
        // "A,B".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).getProductID() + ",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }
}
