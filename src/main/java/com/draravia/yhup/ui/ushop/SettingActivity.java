/*
 * Settings screen for the U-shop account: tapping the account row opens PersonalSettingActivity
 * and tapping the promote row opens PromoteActivity. The modify row and the logout button are
 * hidden when the screen is built. logOut clears the stored login keys from shared preferences and
 * from App, then switchToMain finishes every stacked activity whose string form contains
 * MainActivity, and this screen closes last.
 */
package com.draravia.yhup.ui.ushop;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.utils.AppManager;
import com.draravia.yhup.widget.Title;

import java.util.Stack;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private Title title;
    private TextView tvAccount;
    private TextView tvModify;
    private Button btnLogout;
    private TextView tvPromote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initUI();
    }

    private void initUI() {
        title = (Title) this.findViewById(R.id.title);
        title.setTitle(R.drawable.ic_back, R.string.main_setting, R.string.main_setting, false);
        title.setIvBackOnClickListener(new Title.OnIvBackListener() {
            @Override
            public void OnClick() {
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
        tvAccount = (TextView) this.findViewById(R.id.tv_setting_account);
        tvAccount.setOnClickListener(this);
        tvModify = (TextView) this.findViewById(R.id.tv_setting_modify);
        // Hidden here yet still given the listener; onClick has no case for this id, so a tap on
        // it does nothing.
        tvModify.setVisibility(View.GONE);
        tvModify.setOnClickListener(this);
        btnLogout = (Button) this.findViewById(R.id.btn_setting_logout);
        btnLogout.setVisibility(View.GONE);
        btnLogout.setOnClickListener(this);
        tvPromote = (TextView) this.findViewById(R.id.tv_setting_promote);
        tvPromote.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_setting_promote:
                Intent intentPromote = new Intent(this, PromoteActivity.class);
                startActivity(intentPromote);
                break;
            case R.id.tv_setting_account:
                Intent intentPersonal = new Intent(this, PersonalSettingActivity.class);
                startActivity(intentPersonal);
                break;
        }
    }

    /**
     * 退出
     */
    private void logOut() {
        // Each key removed from storage has a matching App field set to null below, so the saved
        // session and its in-memory copy are cleared together; commit writes synchronously.
        SharedPreferences.Editor ed = App.getApplication()
                .getSharedPreferences().edit();
        ed.remove("uShopaccesskey");
        ed.remove("uShopbusiid");
        ed.remove("uShopid");
        ed.remove("phone");
        ed.commit();// 提交
        App.getApplication().setuShopaccesskey(null);
        App.getApplication().setuShopbusiid(null);
        App.getApplication().setuShopid(null);
        App.getApplication().setPhone(null);
        // The main screens are finished first, then this activity, so the user leaves the
        // logged-in pages.
        switchToMain();
        finish();
    }

    /**
     * 关闭栈中的主页
     */
    private void switchToMain() {
        Stack<Activity> stack = AppManager.getActivityStack();
        if (stack != null && stack.size() > 0) {
            for (int i = 0; i < stack.size(); i++) {
                // Matches on the activity's toString text rather than its class, so every stacked
                // activity whose string contains MainActivity is finished.
                if (stack.get(i).toString().indexOf("MainActivity") != -1) {
                    stack.get(i).finish();
                }
            }
        }
        overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_left_out);
    }
}
