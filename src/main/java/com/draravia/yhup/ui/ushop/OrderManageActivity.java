/*
 * Shows unfinished and finished orders as two pages of a ViewPager, tied to a two-button radio
 * group and a sliding underline. Swiping calls onPageSelected, which checks the matching radio
 * button; checking a button calls onCheckedChanged, which moves the pager and the underline. While
 * a swipe is under way, onPageScrolled moves the underline in step with the pages.
 */
package com.draravia.yhup.ui.ushop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.draravia.yhup.R;
import com.draravia.yhup.adapter.UShopViewpageAdapter;
import com.draravia.yhup.application.App;
import com.draravia.yhup.fragment.OrderFinishFragment;
import com.draravia.yhup.fragment.OrderUnfinishFragment;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.widget.Title;
import com.draravia.yhup.widget.Title.OnIvBackListener;

import java.util.ArrayList;

/**
 * 订单管理
 */
public class OrderManageActivity extends BaseActivity implements OnPageChangeListener, OnCheckedChangeListener {
	private Title title;
	private ArrayList<Fragment> fragments = new ArrayList<>();
	private LinearLayout linearlayout;
	private RadioGroup radioGroup;
	private ViewPager viewPager;
	/**
	 * Number of tabs; the underline width and offsets are wid divided by it, so it must match the
	 * number of fragments.
	 */
	private int length = 2;
	private int wid = 0;
	private UShopViewpageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordermanage);
		initUI();
	}

	private void initUI() {
		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, R.string.main_order, R.string.next, false);
		title.setIvBackOnClickListener(new OnIvBackListener() {

			@Override
			public void OnClick() {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		viewPager = (ViewPager) findViewById(R.id.vp_main_content);
		fragments.add(new OrderUnfinishFragment());
		fragments.add(new OrderFinishFragment());

		radioGroup = (RadioGroup) findViewById(R.id.product_testing_head_giude);
		radioGroup.setOnCheckedChangeListener(this);
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		radioGroup.measure(w, h);
		wid = radioGroup.getMeasuredWidth();
		// The measured group width is replaced by the screen width from the application, so each
		// tab slot is an equal share of the screen.
		wid = App.getApplication().getWidth(); // 屏幕宽度

		linearlayout = (LinearLayout) findViewById(R.id.ll_main_line);
		LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Example: on a 1080-pixel screen the underline is 540 pixels wide and 2 pixels tall.
		ll_params.width = wid / length;
		ll_params.height = 2;
		linearlayout.setLayoutParams(ll_params);

		adapter = new UShopViewpageAdapter(fragments, getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Example: halfway from page 0 to page 1 (position 0, offset 0.5) on a 1080-pixel screen
		// gives 0.5 * 1080 / 2 = 270 pixels.
		linearlayout.setTranslationX((position + positionOffset) * wid / length);
	}

	@Override
	public void onPageSelected(int position) {
		((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		// A tap moves the underline at once, not only through onPageScrolled.
		case R.id.rbtn_unfinish:
			viewPager.setCurrentItem(0);
			linearlayout.setTranslationX(0 * wid / length);
			break;
		case R.id.rbtn_finish:
			viewPager.setCurrentItem(1);
			linearlayout.setTranslationX(1 * wid / length);
			break;
		}
	}
}
