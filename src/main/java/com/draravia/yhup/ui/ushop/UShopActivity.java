/*
 * Shows the shop home screen: a header image sized from the dimensions App reports, a row of image
 * buttons that each open a management screen, and this month's and total income fetched from the
 * server. onCreate inflates the layout, initUI binds the views and click listeners, and getData
 * then issues one GET whose success callback writes the two income figures into tvMonth and tvAll.
 * The back key is intercepted with an exit dialog instead of finishing the activity.
 */
package com.draravia.yhup.ui.ushop;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.common.COMMONURLUSHOP;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.ui.common.MainActivity;
import com.draravia.yhup.utils.AnimUtils;
import com.draravia.yhup.utils.AppManager;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.MyAlertDialog;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.Cancelable;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Serves as the click listener for every view that initUI registers, so onClick dispatches on the
 * clicked view's id.
 */
public class UShopActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBg;
    private ImageView ivVip;
    private ImageView ivOrder;
    private ImageView ivGoods;
    private ImageView ivIncome;
    private ImageView ivSetting;
    private ImageView ivShop;
    private TextView tvShop;
    private TextView tvMonth;
    private TextView tvAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ushop);
        initUI();
        getData();
    }

    private void initUI() {
        tvMonth = (TextView) findViewById(R.id.tv_month);
        tvAll = (TextView) findViewById(R.id.tv_all);
        ivBg = (ImageView) findViewById(R.id.iv_bg);
        // Header image takes App's full width and half its height through integer division, e.g.
        // width 1080 and height 1920 give 1080×960; the params object is edited and then set again
        // so the new size is applied.
        ViewGroup.LayoutParams params = ivBg.getLayoutParams();
        params.height = App.getApplication().getHeight()/2;
        params.width = App.getApplication().getWidth();
        ivBg.setLayoutParams(params);
        tvShop = (TextView) findViewById(R.id.tv_shop);
        tvShop.setOnClickListener(this);
        ivGoods = (ImageView) findViewById(R.id.iv_goods);
        ivGoods.setOnClickListener(this);
        ivOrder = (ImageView) findViewById(R.id.iv_order);
        ivOrder.setOnClickListener(this);
        ivSetting = (ImageView) findViewById(R.id.iv_setting);
        ivSetting.setOnClickListener(this);
        ivVip = (ImageView) findViewById(R.id.iv_vip);
        ivVip.setOnClickListener(this);
        ivIncome = (ImageView) findViewById(R.id.iv_income);
        ivIncome.setOnClickListener(this);
        ivShop = (ImageView) findViewById(R.id.iv_shop);
        ivShop.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_shop:
                // The shop text goes to MainActivity and finishes this screen, so it leaves the
                // back stack; the image buttons below keep it underneath the screen they open.
                Intent intent = new Intent(activity, MainActivity.class);
                startActivity(intent);
                AnimUtils.slideLeft(activity);
                finish();
                break;
            case R.id.iv_goods:
                Intent intentGoods = new Intent(this, GoodsActivity.class);
                startActivity(intentGoods);
                // Each management screen opens with the same slide-left animation pair, applied
                // right after startActivity.
                this.overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                break;
            case R.id.iv_order:
                Intent intentOrder = new Intent(this, OrderManageActivity.class);
                startActivity(intentOrder);
                this.overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                break;
            case R.id.iv_vip:
                Intent intentVip = new Intent(this, VIPActivity.class);
                startActivity(intentVip);
                this.overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                break;
            case R.id.iv_income:
                Intent intentIncome = new Intent(this, InComeActivity.class);
                startActivity(intentIncome);
                this.overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                break;
            case R.id.iv_setting:
                Intent intentSetting = new Intent(this, SettingActivity.class);
                startActivity(intentSetting);
                this.overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                break;

        }

    }

    /**
     * Handle of the in-flight income request; getData cancels it before starting another, so only
     * the newest request can deliver results.
     */
    private Cancelable cancelable;

    private void getData() {
        if (cancelable != null) {
            cancelable.cancel();
        }
        // Without a network only a toast is shown and no request is made, so the income views keep
        // whatever text the layout gave them.
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            ToastHelper.showToast(this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
        }

        else {
            JSONObject obj = new JSONObject();
            String json = "";
            try {
                // The query value is the JSON {"type":"1"} URL-encoded, i.e.
                // %7B%22type%22%3A%221%22%7D, so braces, quotes and the colon travel as one data=
                // parameter.
                obj.put("type", "1");
                json = URLEncoder.encode(obj.toString(), "utf-8");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // URL is the INCOME base, then the shop id, then /income and the encoded data; the
            // five headers carry the access key, timestamp, app version, call source and language.
            RequestParams params = new RequestParams(COMMONURLUSHOP.INCOME + App.getApplication().getuShopid() + "/income" + "?data=" + json);
            params.addHeader("AccessKey", App.getApplication().getuShopaccesskey());
            params.addHeader("Timestamp", App.getApplication().getData());
            params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
            params.addHeader("CallSrc","1");
            params.addHeader("Language", "CN");

            cancelable = x.http().request(HttpMethod.GET, params,
                    new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            if (result != null) {
                                try {
                                    Log.i("vip json>>>>>>>>>", result);
                                    // data is read before retCode is checked, so a reply without a
                                    // data object throws JSONException whatever its retCode, and
                                    // that exception is only printed.
                                    JSONObject jsonObject = new JSONObject(result);
                                    String retCode = jsonObject.getString("retCode");
                                    JSONObject objData = jsonObject.getJSONObject("data");
                                    switch (retCode) {
                                        // retCode "0" fills the figures: monthIncome as-is and
                                        // sumIncome after a fixed label; "104" and any other code
                                        // leave both views unchanged.
                                        case "0":
                                            tvMonth.setText(objData.getString("monthIncome"));
                                            tvAll.setText("总收益（¥）：" + objData.getString("sumIncome"));
                                            break;
                                        case "104":
                                            break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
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

    // Back key asks for confirmation before exiting the app
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            new MyAlertDialog(activity).builder().setTitle(R.string.exit)
                    .setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming hands the exit of the whole app to AppManager rather than
                            // finishing only this activity.
                            AppManager.getAppManager().AppExit(App.getApplication());
                        }
                    }).setNegativeButton(R.string.cancle, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
            // Returning true consumes the back press, so the activity stays open while the dialog
            // is up; every other key goes to the default handling.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
