/*
 * Lets the user switch between changing the bound phone number and the bound email, each in its
 * own fragment inside a ViewPager. A two-button radio group and a 2-pixel underline track the
 * pager: swiping slides the underline and checks the matching button, and tapping a button moves
 * the pager and snaps the underline. The fragment order, the button child order and the indexes 0
 * and 1 in onCheckedChanged must agree.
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
import com.draravia.yhup.fragment.ModifyBindEmailFragment;
import com.draravia.yhup.fragment.ModifyBindPhoneFragment;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.widget.Title;

import java.util.ArrayList;

/**
 * 修改绑定信息Activity
 */
public class ModifyBindActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener
{
    private Title title;
    private RadioGroup radioGroup;
    private ViewPager viewPager;
    private ViewpageAdapter adapter;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private LinearLayout linearlayout;

    /**
     * Must match the two fragments and two buttons, since each underline slot is wid / length
     * wide.
     */
    private int length = 2; // 底部游标(标题)数目
    private int wid = 0; // 滑动块宽度

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifybind);
        initUI();
    }

    private void initUI()
    {
        title = (Title) findViewById(R.id.title);
        title.setTitle(R.drawable.ic_back, R.string.modifybind_title, 0, false);
        title.setIvBackOnClickListener(new Title.OnIvBackListener()
        {
            @Override
            public void OnClick()
            {
                ModifyBindActivity.this.finish();
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_right_out);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.vp_content);

        fragments.add(new ModifyBindPhoneFragment());
        fragments.add(new ModifyBindEmailFragment());

        radioGroup = (RadioGroup) findViewById(R.id.rdg_modifybind);
        radioGroup.setOnCheckedChangeListener(this);

        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        radioGroup.measure(w, h);// 计算出组件的高宽值
        wid = radioGroup.getMeasuredWidth();
        // The app's screen width is what sizes the slots: with 720 pixels, each slot is 360 wide.
        wid = App.getApplication().getWidth();

        linearlayout = (LinearLayout) findViewById(R.id.ll_line);
        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll_params.width = wid / length;
        ll_params.height = 2;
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
        // Float math tracks the swipe: at position 0, offset 0.25 and a 720-pixel width, the line
        // sits at 0.25 * 720 / 2 = 90 pixels.
        linearlayout.setTranslationX((position + positionOffset) * wid / length);
    }

    @Override
    public void onPageSelected(int position)
    {
        // Checking the button fires onCheckedChanged, which targets the current page and snaps the
        // underline; the title is not changed here.
        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(position);
        radioButton.setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        switch (checkedId)
        {
            case R.id.rbtn_phone:
                viewPager.setCurrentItem(0);
                // Slot starts are whole pixels: 0 for the phone tab and wid / 2 for email.
                linearlayout.setTranslationX((0) * wid / length);
                break;
            case R.id.rbtn_email:
                viewPager.setCurrentItem(1);
                linearlayout.setTranslationX((1) * wid / length);
                break;
            default:
                break;
        }
    }

}
