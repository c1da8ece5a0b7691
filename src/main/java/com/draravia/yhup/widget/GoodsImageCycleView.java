/*
 * Shows a paged image carousel with one dot per image. setImageResources copies the URLs, rebuilds
 * the dots, installs a fresh adapter and, for two or more images, schedules cycleTask on this
 * view's queue. cycleTask moves ahead one page and reposts itself, the pager's page-change
 * callback repaints the dots, and detaching from the window removes the pending task. Loading
 * images and handling clicks are left to the ImageCycleViewListener, which is set before any page
 * is built.
 */
package com.draravia.yhup.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draravia.yhup.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品图片轮播：每页一张图，底部圆点指示当前页，多于一张时每 3 秒自动翻到下一页。
 */
public class GoodsImageCycleView extends LinearLayout {
	/** 自动翻页间隔（毫秒） */
	private static final int CYCLE_DELAY = 3000;

	private Context context;
	private ViewPager advPager;
	private ViewGroup groupDots;
	private List<ImageView> dots = new ArrayList<ImageView>();
	/**
	 * Replaced, not mutated, on each setImageResources call; the adapter and cycleTask read the
	 * field live, so they see the latest list.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	private ImageCycleViewListener listener;

	/** 自动翻到下一页 */
	private Runnable cycleTask = new Runnable() {
		@Override
		public void run() {
			if (imageUrls.size() > 1) {
				// The modulo wraps the last page back to the first: with 3 images, page 2 goes to
				// (2 + 1) % 3 = 0.
				advPager.setCurrentItem((advPager.getCurrentItem() + 1) % imageUrls.size());
				// Reposting from inside run keeps the cycle going; it stops when the list has one
				// image or fewer, or when the callback is removed.
				postDelayed(cycleTask, CYCLE_DELAY);
			}
		}
	};

	public GoodsImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.ad_cycle_viewhome, this);
		advPager = (ViewPager) findViewById(R.id.adv_pager);
		groupDots = (ViewGroup) findViewById(R.id.viewGroup);
		advPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 设置轮播图片
	 * 
	 * @param imageUrlList>图片地址
	 * @param imageNameList>与图片对应的第二组数据（调用方传同一组地址）
	 * @param imageCycleViewListener>显示图片和点击图片的回调
	 */
	public void setImageResources(List<String> imageUrlList, List<String> imageNameList,
			ImageCycleViewListener imageCycleViewListener) {
		// Removing any pending task first stops a repeated call from running two cycles at once,
		// which would double the paging rate.
		removeCallbacks(cycleTask);
		listener = imageCycleViewListener;
		// A copy, so later changes to the caller's list don't change what the adapter counts.
		imageUrls = new ArrayList<String>(imageUrlList);
		// 每张图一个圆点
		groupDots.removeAllViews();
		dots.clear();
		// An 8dp dot, truncated to whole pixels; at density 2 each dot is 16px with 8px margins on
		// each side.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < imageUrls.size(); i++) {
			ImageView dot = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			dot.setLayoutParams(lp);
			groupDots.addView(dot);
			dots.add(dot);
		}
		advPager.setAdapter(new CyclePagerAdapter());
		advPager.setCurrentItem(0);
		// Paints the dots directly rather than relying on a page-change callback for the first
		// page.
		selectDot(0);
		if (imageUrls.size() > 1) {
			postDelayed(cycleTask, CYCLE_DELAY);
		}
	}

	/**
	 * 当前页圆点为白色，其余为灰色
	 */
	private void selectDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			// Each dot gets a new oval on every call, so the dots never share one drawable and
			// recoloring one can't recolor the others.
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(getResources().getColor(i == position ? R.color.white : R.color.dot_normal));
			dots.get(i).setImageDrawable(shape);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-reposting cycle when the view leaves the window; nothing in this class
		// restarts it on reattach, only a new setImageResources call does.
		removeCallbacks(cycleTask);
		super.onDetachedFromWindow();
	}

	/**
	 * 轮播页面适配器
	 */
	private class CyclePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the image views themselves, as returned from instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			SimpleDraweeView imageView = new SimpleDraweeView(context);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the captured page index, which equals the image index because
					// pages are not duplicated for looping.
					listener.onImageClick(position, v);
				}
			});
			// Calls the listener that setImageResources stored; a null listener would fail here as
			// soon as the first page is built.
			listener.displayImage(imageUrls.get(position), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 轮播图片的回调
	 */
	public interface ImageCycleViewListener {
		/**
		 * 加载图片
		 */
		public void displayImage(String imageURL, SimpleDraweeView imageView);

		/**
		 * 点击图片
		 */
		public void onImageClick(int position, View imageView);
	}
}
