/*
 * Lets the user edit their ID card number and save it. The current number comes in through the
 * "card" extra and is placed in the field with the cursor at the end. On confirm, after a network
 * check, IdentityUtils.IDCardValidate must return an empty string. A User carrying only the new ID
 * card number is then passed to AccountRequest.changeUserInfo.
 */
package com.draravia.yhup.ui.ushop;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.draravia.yhup.R;
import com.draravia.yhup.bean.User;
import com.draravia.yhup.request.AccountRequest;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.utils.IdentityUtils;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.Title;
import com.draravia.yhup.widget.Title.OnIvBackListener;

import java.text.ParseException;

import org.xutils.common.Callback.Cancelable;

public class CardActivity extends BaseActivity {
    private Title title;
    private EditText etCard;// 身份证号码
    private Button btnSure;

    /**
     * Passed into AccountRequest as its cancel handle; this class never assigns or cancels it.
     */
    private Cancelable cancelable;// 修改用户信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        initUI();
    }

    /**
     * 初始化控件事件
     */
    private void initUI() {
        // The "card" extra must be present: card.length() below is called on it directly.
        String card = getIntent().getStringExtra("card");
        title = (Title) findViewById(R.id.title);
        title.setTitle(R.drawable.ic_back, R.string.setting_account,
                R.string.main_setting, false);
        title.setIvBackOnClickListener(new OnIvBackListener() {
            @Override
            public void OnClick() {
                // 返回时关闭当前窗口
                finish();
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_right_out);
            }
        });
        etCard = (EditText) findViewById(R.id.et_card);
        etCard.setText(card);
        // Places the cursor after the existing text so the user edits from the end.
        etCard.setSelection(card.length());
        btnSure = (Button) findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCard();
            }
        });
    }

    /*
        修改身份证信息
     */
    private void changeCard(){
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            ToastHelper.showToast(this,
                    getResources().getString(R.string.networkerror), 0);
        } else {
            // IDCardValidate returns an empty string for a valid number and a message otherwise; a
            // ParseException is turned into its own message about an invalid date.
            String error = "";
            try {
                error = IdentityUtils.IDCardValidate(etCard.getText().toString());
            } catch (ParseException e1) {
                e1.printStackTrace();
                error = "身份证日期无效";
            }
            // Any non-empty message blocks the save and is shown as a toast.
            if (!error.equals("")) {
                ToastHelper.showToast(this, error, 0);
            } else {
                AccountRequest request = new AccountRequest(activity,cancelable);
                User user = new User();
                // Only the ID card carries a value; every other field is set to the empty string
                // before changeUserInfo is called with 3 and 0.
                user.setIdcard(etCard.getText().toString());
                user.setSex("");
                user.setRealName("");
                user.setNickname("");
                user.setBusiName("");
                user.setEmail("");
                user.setAddress("");
                user.setBirthday("");
                user.setMonthWage("");
                user.setIsMarry("");
                request.changeUserInfo(3,user,0);
            }
        }
    }
}
