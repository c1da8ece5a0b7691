/*
 * Shows the Alipay account already bound to the shop, and is the entry to the change flow.
 * onCreate builds the views, then issues one GET for the shop's Alipay record. On success it fills
 * the name and a masked account number into two text views. The change button opens
 * BindStepOneActivity with type 1 and closes this screen. The only handle it keeps is the pending
 * request, which is cancelled on re-fetch and on destroy.
 */
package com.draravia.yhup.ui.ushop;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.AlipayAccount;
import com.draravia.yhup.common.COMMONURLUSHOP;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.StringUtils;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.Title;
import com.draravia.yhup.widget.Title.OnIvBackListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 帐户绑定支付宝
 */
public class BindAlipayActivity extends BaseActivity {
    private Title title;
    /**
     * Handle of the in-flight GET, so getData and onDestroy can cancel it; null until the first
     * request is issued.
     */
    private Cancelable cancelable;
    private TextView tvName;
    private TextView tvAccount;
    private Button btnChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindalipay);
        initUI();
        getData();
    }

    /**
     * 初始化控件事件
     */
    private void initUI() {
        title = (Title) findViewById(R.id.title);
        title.setTitle(R.drawable.ic_back, R.string.bindalipay_title, 0, false);
        title.setIvBackOnClickListener(new OnIvBackListener() {
            @Override
            public void OnClick() {
                // 返回时关闭当前窗口
                finish();
                // Runs right after finish so the closing screen slides out to the right.
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_right_out);
            }
        });
        tvName = (TextView) findViewById(R.id.et_name1);
        tvAccount = (TextView) findViewById(R.id.et_account1);
        btnChange = (Button) findViewById(R.id.btn_change);
        btnChange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // type 1 marks the flow as a change rather than a first bind;
                // BindStepThreeActivity later turns type 1 into a PUT instead of a POST.
                Intent intentAlipay = new Intent(BindAlipayActivity.this, BindStepOneActivity.class);
                intentAlipay.putExtra("type", 1);
                startActivity(intentAlipay);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                // This screen is finished after launching step one, so going back from step one
                // does not return here.
                finish();
            }
        });
    }

    /**
     * 拿到支付宝信息
     */
    private void getData() {
        // Cancels any earlier request before a new one, so two responses cannot both write into
        // the views.
        if (cancelable != null) {
            cancelable.cancel();
        }
        // Without a network only a toast appears; nothing is fetched and the views keep their
        // layout text.
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            ToastHelper.showToast(this,
                    getResources().getString(R.string.networkerror), 0);
        } else {
            // The endpoint is COMMONURLUSHOP.ALIPAY, then the shop id, then "/alipay", with no
            // query or body, since this is a GET.
            RequestParams params = new RequestParams(COMMONURLUSHOP.ALIPAY
                    + App.getApplication().getuShopid() + "/alipay");
            // 请求头
            params.addHeader("AccessKey", App.getApplication()
                    .getuShopaccesskey());
            // These five headers match the set BindStepThreeActivity sends with its write request.
            params.addHeader("Timestamp", App.getApplication().getData());
            params.addHeader("Version",
                    String.valueOf(App.getApplication().getCurrentVersion()));
            params.addHeader("CallSrc", "1");
            params.addHeader("Language", "CN");
            cancelable = x.http().request(HttpMethod.GET, params,
                    new CommonCallback<String>() {

                        // Errors, completion and cancellation are all ignored, so a failed fetch
                        // leaves the views untouched with no message.
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                        }

                        @Override
                        public void onFinished() {
                        }

                        @Override
                        public void onSuccess(String result) {
                            try {
                                if (result != null) {
                                    Log.i("vip json>>>>>>>>>", result);
                                    JSONObject jsonObject = new JSONObject(
                                            result);
                                    String retCode = jsonObject
                                            .getString("retCode");
                                    // "data" is read before retCode is checked, so a response with
                                    // no data object throws JSONException, even for a non-zero
                                    // code, and ends in the catch below.
                                    JSONObject objData = jsonObject.getJSONObject("data");
                                    switch (retCode) {
                                        case "0":
                                            AlipayAccount account = new AlipayAccount();
                                            account.setAlipayAccount(objData.getString("alipayAccount"));
                                            account.setAlipayCompay(objData.getString("alipayCompay"));
                                            account.setAlipayName(objData.getString("alipayName"));
                                            // The account goes through StringUtils.hidePhone
                                            // before display, while the name is shown as received.
                                            tvAccount.setText(StringUtils
                                                    .hidePhone(account
                                                            .getAlipayAccount()));
                                            tvName.setText(account.getAlipayName());
                                            break;
                                        // Any retCode other than "0" is ignored silently.
                                        default:
                                            break;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a request still pending when the screen is destroyed.
        if (cancelable != null) {
            cancelable.cancel();
        }
    }
}
