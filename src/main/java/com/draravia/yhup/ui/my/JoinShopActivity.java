/*
 * Registers the signed-in user as a consumer merchant, then switches the app into merchant mode.
 * Tapping save runs setUp, which validates the agreement checkbox, the two text fields and
 * connectivity. It then POSTs a JSON body with the user's phone, access key and entered names to
 * the user endpoint, keeping the request handle in cancelable. successData parses the reply; on
 * success it stores the merchant identity in SharedPreferences and in the App object, records the
 * user type and opens UShopActivity. A new attempt, a cancelled dialog and onDestroy each cancel
 * the pending request through that shared handle.
 */
package com.draravia.yhup.ui.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.UShopUser;
import com.draravia.yhup.common.COMMONURLUSHOP;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.ui.ushop.UShopActivity;
import com.draravia.yhup.utils.AnimUtils;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.CustomProgressDialog;
import com.draravia.yhup.widget.Title;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 成为消费商Activity
 */
public class JoinShopActivity extends BaseActivity
{
    private Title title;
    private EditText etName;
    private EditText etShop;
    private CheckBox cb;
    private TextView tvSave;

    /**
     * Handle of the latest registration request. It is null until the first submit and is replaced
     * on each later one.
     */
    private Callback.Cancelable cancelable;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joinshop);

        initUI();
    }

    private void initUI()
    {
        title = (Title) findViewById(R.id.title);
        title.setTitle(R.drawable.ic_back, R.string.joinshop_title, 0, false);
        title.setIvBackOnClickListener(new Title.OnIvBackListener()
        {
            @Override
            public void OnClick()
            {
                JoinShopActivity.this.finish();
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_right_out);
            }
        });

        etName = (EditText) findViewById(R.id.et_name);
        etShop = (EditText) findViewById(R.id.et_shopname);
        tvSave = (TextView) findViewById(R.id.tv_save);
        tvSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setUp();
            }
        });
        cb = (CheckBox) findViewById(R.id.cb_check);
        // Starts checked, so the agreement prompt appears only if the user unticks it.
        cb.setChecked(true);
    }

    // Version, Timestamp放在头里面
    private void setUp()
    {
        // Checks run in order (agreement, name, shop name, network) and stop at the first failure,
        // so each tap shows at most one toast.
        if (!cb.isChecked())
        {
            ToastHelper.showToast(JoinShopActivity.this,
                    R.string.joinshop_gou, Toast.LENGTH_SHORT);
        }
        else if (TextUtils.isEmpty(etName.getText().toString()))
        {
            ToastHelper.showToast(JoinShopActivity.this,
                    R.string.joinshop_inputname, Toast.LENGTH_SHORT);
        }
        else if (TextUtils.isEmpty(etShop.getText().toString()))
        {
            ToastHelper.showToast(JoinShopActivity.this,
                    R.string.joinshop_inputshop, Toast.LENGTH_SHORT);
        }
        else if (!NetWorkUtil.isNetworkAvailable(this))
        {
            ToastHelper.showToast(JoinShopActivity.this, R.string.networkerror,
                    Toast.LENGTH_SHORT);
        }
        else
        {
            if (cancelable != null)
            {
                // A repeated tap cancels the previous request before starting a new one, which
                // keeps at most one request in flight.
                cancelable.cancel();
            }
            JSONObject obj = new JSONObject();
            String json = "";
            try
            {
                obj.put("account", App.getApplication().getPhone());
                // Fields this flow does not collect are sent as empty strings.
                obj.put("password", "");
                obj.put("inviter", "");
                obj.put("nickname", "");
                obj.put("authCode", "");
                obj.put("clientIP", "");
                obj.put("imgSrc", "");
                obj.put("sex", "");
                obj.put("userName", etName.getText().toString());
                obj.put("busiName", etShop.getText().toString());
                obj.put("endUserKey", App.getApplication().getAccesskey());
                // If building the JSON throws, json stays empty and the request is still sent with
                // that empty body.
                json = obj.toString();
            } catch (JSONException e)
            {
                e.printStackTrace();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            final CustomProgressDialog progressDialog = CustomProgressDialog
                    .createDialog(this);
            // Outside touches do not close the dialog. If the dialog is cancelled another way, the
            // listener below cancels the request.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(R.string.joinshop_setup);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    if (cancelable != null)
                    {
                        cancelable.cancel();
                    }
                }
            });
            RequestParams params = new RequestParams(
                    COMMONURLUSHOP.USER);
            // AccessKey and Timestamp come from App, Version is the current app version as text,
            // and CallSrc and Language are fixed values.
            params.addHeader("AccessKey",
                    App.getApplication().getAccesskey());
            params.addHeader("Timestamp", App.getApplication().getData());
            params.addHeader("Version",
                    String.valueOf(App.getApplication().getCurrentVersion()));
            params.addHeader("CallSrc", "1");
            params.addHeader("Language", "CN");
            params.setBodyContent(json);
            // The handle is stored before the dialog is shown, so cancelling the dialog always
            // reaches this request.
            cancelable = x.http().request(HttpMethod.POST, params,
                    new Callback.CommonCallback<String>()
                    {

                        @Override
                        public void onCancelled(Callback.CancelledException cex)
                        {
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback)
                        {
                            // Network or server failures show the generic failure toast. A reply
                            // that arrives with a non-zero code is handled in successData instead.
                            ToastHelper.showToast(JoinShopActivity.this,
                                    R.string.joinshop_setupfailed,
                                    Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onFinished()
                        {
                            // Hides the dialog once the request ends, whether it succeeded, failed
                            // or was cancelled.
                            progressDialog.hideProgressDialog();
                        }

                        @Override
                        public void onSuccess(String result)
                        {
                            successData(result);
                        }
                    });
            // The dialog appears only after the request has been queued.
            progressDialog.show();
        }
    }

    // 成功后转到UShopActivity
    private void successData(String result)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(result);
            // retCode is compared as a string. "0" means success, "204" and "211" get their own
            // messages (already registered, and spending too low to qualify), and any other code
            // gets the generic failure toast.
            String retCode = jsonObject.getString("retCode");
            switch (retCode)
            {
                case "0":
                    // Every field read from data must be present. If one is missing, getString
                    // throws before the editor is opened, so nothing is saved and the screen stays
                    // open.
                    JSONObject obj = jsonObject.getJSONObject("data");
                    UShopUser user = new UShopUser();
                    user.setUserId(obj.getString("id"));
                    user.setBusId(obj.getString("busiId"));
                    user.setMobile(obj.getString("mobile"));
                    // The img value is a path joined onto the COMMON_PIC base.
                    user.setImageUrl(COMMONURLUSHOP.COMMON_PIC
                            + obj.getString("img"));
                    user.setEmail(obj.getString("email"));
                    user.setSex(obj.getString("sex"));
                    user.setEmailStatus(obj.getString("emailStatus"));
                    user.setPhoneStatus(obj.getString("phoneStatus"));
                    user.setLoginTime(obj.getString("loginTime"));
                    user.setAccesskey(obj.getString("accessKey"));
                    user.setEndTime(obj.getString("validEndTime"));
                    // SP保存数据
                    SharedPreferences.Editor editor = App.getApplication()
                            .getSharedPreferences().edit();
                    // Merchant key, business id, user id and phone are stored under these keys;
                    // the fixed "2" below is the merchant user type.
                    editor.putString("uShopaccesskey", user.getAccesskey());
                    editor.putString("uShopbusiid", user.getBusId());
                    editor.putString("uShopid", user.getUserId());
                    editor.putString("phone", user.getMobile());
                    // 存储用户类型
                    editor.putString("userType", "2");
                    // commit writes synchronously, so the values are stored before the next screen
                    // starts.
                    editor.commit();
                    // The App object is updated as well, so code that reads from it sees the new
                    // identity without reloading preferences.
                    App.getApplication().setuShopaccesskey(user.getAccesskey());
                    App.getApplication().setuShopbusiid(user.getBusId());
                    App.getApplication().setuShopid(user.getUserId());
                    App.getApplication().setPhone(user.getMobile());
                    App.getApplication().setUserType("2");
                    Intent intentShop = new Intent(this, UShopActivity.class);
                    startActivity(intentShop);
                    AnimUtils.slideLeft(this);
                    // Finishing after the merchant screen opens means back does not return to this
                    // form.
                    finish();
                    break;
                case "204":
                    ToastHelper.showToast(this, "该用户已注册", Toast.LENGTH_SHORT);
                    break;
                case "211":
                    ToastHelper.showToast(this, "您消费金额不符合成为消费商。",
                            Toast.LENGTH_SHORT);
                    break;
                default:
                    ToastHelper.showToast(JoinShopActivity.this,
                            R.string.joinshop_setupfailed, Toast.LENGTH_SHORT);
                    break;
            }

        } catch (JSONException e)
        {
            // A malformed reply, or one with a missing retCode, is only logged, and the user gets
            // no toast.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels any request still pending when the screen is destroyed.
        if (cancelable != null)
        {
            cancelable.cancel();
        }
    }
}
