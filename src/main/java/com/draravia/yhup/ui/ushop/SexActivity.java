/*
 * Lets the user pick a sex and saves it through AccountRequest. The current value comes from the
 * "sex" extra and marks one of two options; tapping an option updates the sex field and swaps the
 * check icons, and the confirm button sends that field. The fromApp extra, 0 when absent, is
 * passed through unchanged to the change request.
 */
package com.draravia.yhup.ui.ushop;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.bean.User;
import com.draravia.yhup.request.AccountRequest;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.widget.Title;

import org.xutils.common.Callback.Cancelable;

public class SexActivity extends BaseActivity {

    private Title title;
    private TextView tvMan;
    private TextView tvWoman;
    private Button btnSure;
    /**
     * Code that is sent on confirm: "1" for the man option and "2" for the woman option; it starts
     * at "1", so confirming without any choice sends "1".
     */
    private String sex = "1";
    private Cancelable cancelable;
    private int fromApp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sex);
        initUI();
    }

    private void initUI() {
        fromApp = getIntent().getIntExtra("fromApp", 0);
        title = (Title) this.findViewById(R.id.title);
        title.setTitle(R.drawable.ic_back, R.string.setting_account, R.string.main_setting, false);
        title.setIvBackOnClickListener(new Title.OnIvBackListener() {
            @Override
            public void OnClick() {
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
        btnSure = (Button) this.findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeSex();
            }
        });
        tvMan = (TextView) this.findViewById(R.id.tv_man);
        tvMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each option sets the code first and then swaps the icons, so the marked option
                // and the value sent always match.
                sex = "1";
                setSex(tvMan, tvWoman);
            }
        });
        tvWoman = (TextView) this.findViewById(R.id.tv_woman);
        tvWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sex = "2";
                setSex(tvWoman, tvMan);
            }
        });
        // Expects a "sex" extra. Any value other than 女 or 男, or none, keeps "1" with neither option
        // marked.
        String sexExtra = getIntent().getStringExtra("sex");
        switch (sexExtra == null ? "" : sexExtra) {
            case "女":
                sex = "2";
                setSex(tvWoman, tvMan);
                break;
            case "男":
                sex = "1";
                setSex(tvMan, tvWoman);
                break;
        }
    }

    /**
     * Only sex carries a value; every other field is set to an empty string, and the request is
     * sent with 2 and fromApp as its other arguments.
     */
    private void changeSex() {
        AccountRequest request = new AccountRequest(activity, cancelable);
        User user = new User();
        user.setIdcard("");
        user.setSex(sex);
        user.setRealName("");
        user.setNickname("");
        user.setBusiName("");
        user.setEmail("");
        user.setAddress("");
        user.setBirthday("");
        user.setMonthWage("");
        user.setIsMarry("");
        user.setUserTelephone("");
        request.changeUserInfo(2, user, fromApp);
    }

    /**
     * Marks tv1 with the check icon and tv2 with the unchecked one. setBounds gives each drawable
     * its minimum size because setCompoundDrawables draws with the bounds as given, so a drawable
     * with no bounds set would show nothing. Both drawables are loaded anew on every call.
     */
    private void setSex(TextView tv1, TextView tv2) {
        Drawable drawabletrue = getResources().getDrawable(
                R.drawable.ic_true);
        drawabletrue.setBounds(0, 0,
                drawabletrue.getMinimumWidth(),
                drawabletrue.getMinimumHeight());
        Drawable drawablefalse = getResources().getDrawable(
                R.drawable.ic_false);
        drawablefalse.setBounds(0, 0,
                drawablefalse.getMinimumWidth(),
                drawablefalse.getMinimumHeight());
        tv1.setCompoundDrawables(drawabletrue, null, null, null);
        tv2.setCompoundDrawables(drawablefalse, null, null, null);
    }
}
