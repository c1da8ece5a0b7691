/*
 * Runs the product search screen, which offers two ways to start a search. The user can type a
 * term and confirm it with the search button or the keyboard's search key. The user can also tap
 * one of six fixed keyword chips built at start-up. Both paths open SearchResultActivity with the
 * term under the extra key "searchContent" and play a slide-left animation. The back icon closes
 * the screen with a slide-right animation.
 */
package com.draravia.yhup.ui.shopping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.utils.AnimUtils;
import com.draravia.yhup.widget.LinearLineWrapLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页
 */
public class SearchActivity extends BaseActivity implements OnClickListener {

    private ImageView ivBack;

    private EditText etContent;

    private TextView tvSearch;

    /**
     * Wrapping container that receives the keyword chips from setData, in list order.
     */
    private LinearLineWrapLayout llAuto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // initUI must run first, because setData adds chips to llAuto, which only initUI looks up.
        initUI();
        setData();

    }

    private void initUI() {
        tvSearch = (TextView) findViewById(R.id.tv_search);
        tvSearch.setOnClickListener(this);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        etContent = (EditText) findViewById(R.id.et_search);

        llAuto = (LinearLineWrapLayout) findViewById(R.id.ll_hot);

        // Pressing the keyboard search key hides the soft keyboard if it is active, then reuses
        // the search button's click path, so the empty-text check applies here too; returning true
        // consumes the action, while other actions return false and get default handling.
        etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isAction = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);

                    if (imm.isActive()) {

                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

                    }

                    tvSearch.performClick();

                    isAction = true;
                }

                return isAction;

            }
        });
    }

    private void setData() {
        List<String> list = new ArrayList<>();
        list.add("性感文胸");
        list.add("无痕内裤");
        list.add("连体泳衣");
        list.add("男士");
        list.add("运动");
        list.add("睡裙");


        for (int i = 0; i < list.size(); i++) {

            LinearLineWrapLayout.LayoutParams lp = new LinearLineWrapLayout.LayoutParams(
                    LinearLineWrapLayout.LayoutParams.WRAP_CONTENT, LinearLineWrapLayout.LayoutParams.WRAP_CONTENT);

            // Every chip gets the same right and bottom margin, which spaces it from its neighbour
            // on the same line and from the next wrapped line.
            int space = getResources().getDimensionPixelSize(R.dimen.space_15);
            lp.setMargins(0, 0, space, space);

            TextView tvAdd = new TextView(activity);
            // Ids are the list positions 0 to 5; chip taps are handled by tvListener, not by the
            // activity's onClick.
            tvAdd.setId(i);
            tvAdd.setLayoutParams(lp);
            tvAdd.setBackgroundResource(R.drawable.bg_grayfang);
            tvAdd.setGravity(Gravity.CENTER);
            tvAdd.setText(list.get(i));
            tvAdd.setPadding(15, 10, 15, 10);
            tvAdd.setTextColor(getResources().getColor(R.color.gray3));
            tvAdd.setTextSize(15);
            tvAdd.setSingleLine(true);
            tvAdd.setOnClickListener(new tvListener(tvAdd));

            llAuto.addView(tvAdd);
        }
    }

    /**
     * Keeps the chip it was attached to and sends that chip's text as the search term, with the
     * same extra key and animation as a typed search.
     */
    class tvListener implements OnClickListener {

        private TextView tv;

        private tvListener(TextView tv) {
            this.tv = tv;
        }

        @Override
        public void onClick(View v) {
            Intent i = new Intent(SearchActivity.this, SearchResultActivity.class);
            i.putExtra("searchContent", tv.getText().toString());
            startActivity(i);
            AnimUtils.slideLeft(activity);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back icon and the search button are registered with this listener in initUI.
        switch (view.getId()) {

            case R.id.iv_back:
                finish();
                AnimUtils.slideRight(activity);
                break;

            case R.id.tv_search:
                // Empty input does nothing: no screen opens and no message is shown.
                if (!TextUtils.isEmpty(etContent.getText().toString())) {
                    Intent i = new Intent(this, SearchResultActivity.class);
                    i.putExtra("searchContent", etContent.getText().toString());
                    startActivity(i);
                    AnimUtils.slideLeft(activity);
                }
                break;

            default:
                break;

        }
    }


}
