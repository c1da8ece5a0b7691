/*
 * Shows the user's orders split by status across six ViewPager pages, each an OrderFragment built
 * with a status code, with a row of six tab labels and a cursor view beneath them. Tapping a label
 * moves the pager to its page, and the pager's callbacks then slide the cursor as pages scroll and
 * recolor the labels when a page is selected. The cursor's width and step come from sizes measured
 * on the first window focus, so scrolling before that leaves the cursor at the left edge.
 */
package com.draravia.yhup.ui.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.adapter.MyOrderViewPageAdapter;
import com.draravia.yhup.fragment.OrderFragment;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.widget.Title;

import java.util.ArrayList;

public class MyOrderActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{

	private Title title;
	private TextView tvNoPay,tvHasPay,tvHasSend,tvEvaluation,tvComplete,tvReturn;
	public static final String ORDERTYPE_NOPAY = "1";
	public static final String ORDERTYPE_HASPAY = "2";
	public static final String ORDERTYPE_HASSEND = "3";
	public static final String ORDERTYPE_EVALUATION = "4";
	public static final String ORDERTYPE_COMPLETE = "5";
	/**
	 * Unlike the others this code is a comma-separated list, handed to a single fragment as it
	 * stands.
	 */
	public static final String ORDERTYPE_RETURN = "6,7,8";
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ViewPager viewPager;
	private View imageView;
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Cursor width and per-page step in pixels; 0 until onWindowFocusChanged measures the first
	 * tab.
	 */
	private Integer imageViewW = 0;
	private Integer moveI;
	/**
	 * Pager width plus page margin, the pixels scrolled between two adjacent pages; 0 until first
	 * focus.
	 */
	private Integer viewPagerW = 0;
	private boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		initUI();
	}

	private void initUI() {
		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, R.string.myorder_title, 0,false);
		title.setIvBackOnClickListener(new Title.OnIvBackListener() {
			
			@Override
			public void OnClick() {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		viewPager = (ViewPager) findViewById(R.id.vp_content);
		// The order of these adds fixes page indices 0–5, which setState and onClick rely on to
		// match the tab labels.
		fragments.add(new OrderFragment(ORDERTYPE_NOPAY));
		fragments.add(new OrderFragment(ORDERTYPE_HASPAY));
		fragments.add(new OrderFragment(ORDERTYPE_HASSEND));
		fragments.add(new OrderFragment(ORDERTYPE_EVALUATION));
		fragments.add(new OrderFragment(ORDERTYPE_COMPLETE));
		fragments.add(new OrderFragment(ORDERTYPE_RETURN));
		MyOrderViewPageAdapter adapter = new MyOrderViewPageAdapter(fragments, getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// This activity receives the scroll and select callbacks that drive tabMove and setState.
		viewPager.setOnPageChangeListener(this);
		tvNoPay = (TextView) findViewById(R.id.tv_nopay);
		tvNoPay.setOnClickListener(this);
		tvHasPay = (TextView) findViewById(R.id.tv_haspay);
		tvHasPay.setOnClickListener(this);
		tvHasSend = (TextView) findViewById(R.id.tv_hassend);
		tvHasSend.setOnClickListener(this);
		tvEvaluation = (TextView) findViewById(R.id.tv_evaluation);
		tvEvaluation.setOnClickListener(this);
		tvComplete = (TextView) findViewById(R.id.tv_complete);
		tvComplete.setOnClickListener(this);
		tvReturn = (TextView) findViewById(R.id.tv_return);
		tvReturn.setOnClickListener(this);
		imageView = findViewById(R.id.cursor);
		layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		tabMove(position, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		setState(position);
	}
	
	private void tabMove(int position,int positionOffsetPixels) {
		// The left margin is whole pages times the cursor width plus the scrolled fraction of the
		// current page: with a 120 px tab and a 1080 px pager, position 1 and a 540 px offset give
		// 120 + 0.5 × 120 = 180. Before measurement both widths are 0, so the product is NaN and
		// the int cast turns it into 0.
		moveI = (int)(imageViewW * position + ((double)positionOffsetPixels / viewPagerW) * imageViewW);
		layoutParams.leftMargin = moveI;
		imageView.setLayoutParams(layoutParams);
	}
	
	private void setState(int position) {
		// Each case passes the selected page's label first and the other five after it; only the
		// first turns pink, so the order of the rest does not matter.
		switch (position) {
		case 0:
			setTextColor(tvNoPay, tvHasPay, tvHasSend, tvEvaluation,tvComplete,tvReturn);
			break;
		case 1:
			setTextColor(tvHasPay, tvNoPay, tvHasSend, tvEvaluation,tvComplete,tvReturn);
			break;
		case 2:
			setTextColor(tvHasSend, tvHasPay, tvNoPay, tvEvaluation,tvComplete,tvReturn);
			break;
		case 3:
			setTextColor(tvEvaluation, tvHasPay, tvNoPay, tvHasSend,tvComplete,tvReturn);
			break;
		case 4:
			setTextColor(tvComplete, tvHasPay, tvNoPay, tvHasSend,tvEvaluation,tvReturn);
			break;
		case 5:
			setTextColor(tvReturn, tvHasPay, tvNoPay, tvHasSend,tvEvaluation,tvComplete);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Takes all six labels in every call so the previously selected one is reset to gray.
	 */
	private void setTextColor(TextView tv1,TextView tv2,TextView tv3,TextView tv4,TextView tv5,TextView tv6) {
		tv1.setTextColor(getResources().getColor(R.color.pink));
		tv2.setTextColor(getResources().getColor(R.color.gray2));
		tv3.setTextColor(getResources().getColor(R.color.gray2));
		tv4.setTextColor(getResources().getColor(R.color.gray2));
		tv5.setTextColor(getResources().getColor(R.color.gray2));
		tv6.setTextColor(getResources().getColor(R.color.gray2));
	}

	@Override
	public void onClick(View v) {
		// Each label jumps to its page; the resulting onPageSelected recolors the labels and the
		// scroll callbacks move the cursor.
		switch (v.getId()) {
		case R.id.tv_nopay:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_haspay:
			viewPager.setCurrentItem(1);
			break;
		case R.id.tv_hassend:
			viewPager.setCurrentItem(2);
			break;
		case R.id.tv_evaluation:
			viewPager.setCurrentItem(3);
			break;
		case R.id.tv_complete:
			viewPager.setCurrentItem(4);
			break;
		case R.id.tv_return:
			viewPager.setCurrentItem(5);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Widths are 0 before layout, so measuring waits for the first focus; isFirst stops later
		// focus changes from resizing the cursor again.
		if (isFirst) {
			isFirst = false;
			Integer width = tvNoPay.getWidth();//获取textview的宽度
			viewPagerW = viewPager.getWidth()+viewPager.getPageMargin();
			imageViewW = width;
			layoutParams.width = imageViewW;
			imageView.setLayoutParams(layoutParams);
		}
	}
	
}
