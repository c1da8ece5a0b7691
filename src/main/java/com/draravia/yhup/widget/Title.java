/*
 * Header-bar widget that inflates a layout with a back icon, a main title and an optional second
 * title, and passes taps on the icon and the second title to listeners the caller supplies.
 * Callers fill it through one of the setTitle variants, which also set visibility and attach this
 * view as the click handler, and register listeners separately. Listeners are looked up only when
 * a tap happens, so the two steps can come in either order. The widget is its own OnClickListener
 * and dispatches by view ID, so a tap whose listener was never set does nothing.
 */
package com.draravia.yhup.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.utils.RippleEffectHelper;

public class Title extends LinearLayout implements View.OnClickListener {

	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvTitle2;
	private OnIvBackListener backListener;
	private OnTitleListener titleListener;

	private Context context;
	private View view;

	public Title(final Context context) {
		super(context);
		this.context = context;
		// Inflating with this widget as root attaches the layout's children directly to it, so the
		// returned view is this widget and the lookups below search its subtree.
		view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_title, Title.this);
		ivBack = (ImageView) view.findViewById(R.id.iv_back);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle2 = (TextView) view.findViewById(R.id.tv_title2);
		RippleEffectHelper.addRippleEffectInView(ivBack);
	}

	/**
	 * Used when the widget is declared in a layout file; it does the same setup as the
	 * one-argument constructor.
	 */
	public Title(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_title, Title.this);
		ivBack = (ImageView) view.findViewById(R.id.iv_back);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle2 = (TextView) view.findViewById(R.id.tv_title2);
		RippleEffectHelper.addRippleEffectInView(ivBack);
	}

	public Title(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_title, Title.this);
		ivBack = (ImageView) view.findViewById(R.id.iv_back);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle2 = (TextView) view.findViewById(R.id.tv_title2);
		RippleEffectHelper.addRippleEffectInView(ivBack);
	}

	/**
	 * A zero resourceId hides the back icon and attaches no click handler, so backListener is never
	 * called.
	 */
	public void setTitle(final int resourceId, final int title, final int title2, final boolean ifShowTitle2) {
		if (resourceId != 0) {
			ivBack.setImageResource(resourceId);
			ivBack.setOnClickListener(this);
		} else {
			ivBack.setVisibility(View.GONE);
		}
		// Here title and title2 are string resource IDs, resolved by TextView.setText(int).
		tvTitle.setText(title);
		if (ifShowTitle2) {
			tvTitle2.setText(title2);
			tvTitle2.setVisibility(View.VISIBLE);
			tvTitle2.setOnClickListener(this);
		} else {
			tvTitle2.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as the int variant, except that the main title is a literal string; title2 is still a
	 * resource ID.
	 */
	public void setTitle(final int resourceId, final String title, final int title2, final boolean ifShowTitle2) {
		if (resourceId != 0) {
			ivBack.setImageResource(resourceId);
			ivBack.setOnClickListener(this);
		} else {
			ivBack.setVisibility(View.GONE);
		}
		tvTitle.setText(title);
		if (ifShowTitle2) {
			tvTitle2.setText(title2);
			tvTitle2.setVisibility(View.VISIBLE);
			tvTitle2.setOnClickListener(this);
		} else {
			tvTitle2.setVisibility(View.GONE);
		}
	}

	public void setTitles(final String title) {
		tvTitle.setText(title);
	}

	/**
	 * Like setTitle, but the second title gets a drawable background instead of text; backgroundId
	 * is read only when ifShowTitle2 is true.
	 */
	@SuppressLint("NewApi")
	public void setTitleicon(final int resourceId, final String title, final boolean ifShowTitle2, final int backgroundId) {
		if (resourceId != 0) {
			ivBack.setImageResource(resourceId);
			ivBack.setOnClickListener(this);
		} else {
			ivBack.setVisibility(View.GONE);
		}
		tvTitle.setText(title);
		if (ifShowTitle2) {
			// View.setBackground needs API 16, which is why this method suppresses the NewApi lint
			// check.
			tvTitle2.setBackground(getResources().getDrawable(backgroundId));
			tvTitle2.setVisibility(View.VISIBLE);
			tvTitle2.setOnClickListener(this);
		} else {
			tvTitle2.setVisibility(View.GONE);
		}
	}

	public void setIvBackOnClickListener(final OnIvBackListener backListener) {
		this.backListener = backListener;
	}

	public void setTitleOnClickListener(final OnTitleListener titleListener) {
		this.titleListener = titleListener;
	}

	@Override
	public void onClick(final View v) {
		// The icon goes to backListener and the second title to titleListener; taps on any other
		// ID are ignored.
		switch (v.getId()) {
		case R.id.iv_back:
			if (backListener != null) {
				backListener.OnClick();
			}
			break;
		case R.id.tv_title2:
			if (titleListener != null) {
				titleListener.OnClick();
			}
			break;
		default:
			break;
		}
	}

	public TextView getTvTitle2() {
		return tvTitle2;
	}

	/**
	 * Only the field changes and the laid-out view is not swapped. Later setTitle calls configure
	 * the new view, and its taps reach titleListener only if its ID is tv_title2.
	 */
	public void setTvTitle2(final TextView tvTitle2) {
		this.tvTitle2 = tvTitle2;
	}

	/**
	 * Called on a back-icon tap, which only happens after a setTitle call with a non-zero icon.
	 */
	public interface OnIvBackListener {
		void OnClick();
	}

	public interface OnTitleListener {
		void OnClick();
	}

}
