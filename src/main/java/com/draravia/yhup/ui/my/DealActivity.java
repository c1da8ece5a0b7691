/*
 * Shows three trade-related pages (coupons, collections and a shopping cart) in a swipeable
 * ViewPager, tied to a row of radio buttons and a sliding underline. Swiping moves the underline
 * continuously through onPageScrolled, then checks the matching button and retitles the screen in
 * onPageSelected. Tapping a button moves the pager and snaps the underline to that button's slot.
 * The fragments list, the button child order and the indexes 0 to 2 in onCheckedChanged must all
 * agree, because a single position indexes each of them.
 */
package com.draravia.yhup.ui.my;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.draravia.yhup.R;
import com.draravia.yhup.adapter.ViewpageAdapter;
import com.draravia.yhup.application.App;
import com.draravia.yhup.fragment.CollectFragment;
import com.draravia.yhup.fragment.CouponsFragment;
import com.draravia.yhup.fragment.ShoppingcartFragment;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.utils.EventBusUtils;
import com.draravia.yhup.widget.Title;

import java.util.ArrayList;

/**
 * 交易信息Activity
 */
public class DealActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener
{
    private Title title;
    private RadioGroup radioGroup;
    private ViewPager viewPager;
    private ViewpageAdapter adapter;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private LinearLayout linearlayout;

    /**
     * Must equal the number of fragments and radio buttons, since the underline is one slot of wid
     * / length wide.
     */
    private int length = 3; // 底部游标(标题)数目
    /**
     * Ends up holding the app's screen width rather than one slot's width; slot width and offsets
     * divide it by length.
     */
    private int wid = 0; // 滑动块宽度

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal);
        initUI();
    }

    private void initUI()
    {
        title = (Title) findViewById(R.id.title);
        title.setTitle(R.drawable.ic_back, R.string.account_title, 0, false);
        title.setIvBackOnClickListener(new Title.OnIvBackListener()
        {
            @Override
            public void OnClick()
            {
                DealActivity.this.finish();
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_right_out);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.vp_content);

        // The order of adds fixes the page index that each radio button maps to in
        // onCheckedChanged and onPageSelected.
        fragments.add(new CouponsFragment());
        fragments.add(new CollectFragment());
        fragments.add(new ShoppingcartFragment(false));

        radioGroup = (RadioGroup) findViewById(R.id.rdg_deal);
        radioGroup.setOnCheckedChangeListener(this);

        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        radioGroup.measure(w, h);// 计算出组件的高宽值
        wid = radioGroup.getMeasuredWidth();
        wid = App.getApplication().getWidth();

        linearlayout = (LinearLayout) findViewById(R.id.ll_line);
        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // On a 720-pixel width the underline is 720 / 3 = 240 pixels wide and 4 pixels tall.
        ll_params.width = wid / length;
        ll_params.height = 4;
        linearlayout.setLayoutParams(ll_params);

        adapter = new ViewpageAdapter(fragments, getFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // positionOffset runs from 0 to 1 toward the next page, so this is float math: at position
        // 1, offset 0.5 and a 720-pixel width, the line sits at 1.5 * 720 / 3 = 360 pixels.
        linearlayout.setTranslationX((position + positionOffset) * wid / length);
    }

    @Override
    public void onPageSelected(int position)
    {
        // Assumes the group's children are RadioButtons in page order. Checking one fires
        // onCheckedChanged, which targets the same page and snaps the underline to its slot start;
        // the title then takes the button's text.
        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(position);
        radioButton.setChecked(true);
        title.setTitle(R.drawable.ic_back, radioButton.getText().toString(), 0,
                false);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        switch (checkedId)
        {
            case R.id.rbtn_coupons:
                viewPager.setCurrentItem(0);
                // Integer math: 0 * 1080 / 3 = 0, the same slot start the swipe reaches at
                // offset 0.
                linearlayout.setTranslationX((0) * wid / length);
                break;
            case R.id.rbtn_collect:
                viewPager.setCurrentItem(1);
                linearlayout.setTranslationX((1) * wid / length);
                break;
            case R.id.rbtn_shoppingcart:
                viewPager.setCurrentItem(2);
                linearlayout.setTranslationX((2) * wid / length);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Sends a shopping-cart update through EventBusUtils after the superclass teardown.
        EventBusUtils.notifyShoppingcartUpdate();
    }

}
