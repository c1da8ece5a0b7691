/*
 * Placeholder view for empty or failed screens: it shows an icon, a tip and an optional retry
 * button, and forwards button taps to a registered OnBtnClickListener. Each of the three
 * constructors inflates widget_statebg into this layout and looks up the same three children, so
 * setBgContent works whichever constructor built the view.
 */
package com.draravia.yhup.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.utils.BitmapHelper;

/**
 * 空白背景图
 */
public class NoBackGround extends LinearLayout implements View.OnClickListener {
	private OnBtnClickListener listener;
	private ImageView ivIcon;
	private TextView tvTips;
	private Button btnLoad;
	/**
	 * Inflating with this as root attaches the layout to this view and returns this view itself.
	 */
	private View view;
	private Context context;

	/**
	 * 设置界面显示的内容
	 * 
	 * @param resourceId>图标资源文件
	 * @param tips>提示内容
	 * @param isShowBtn>是否显示Button按钮
	 * @param button>Button按钮显示内容
	 */
	public void setBgContent(int resourceId, int tips, boolean isShowBtn, int button) {
		// resourceId is a drawable decoded through BitmapHelper; tips and button are string
		// resource ids passed to setText.
		ivIcon.setImageBitmap(BitmapHelper.readBitMap(context, resourceId));
		tvTips.setText(tips);
		if (isShowBtn) {
			btnLoad.setText(button);
			btnLoad.setVisibility(View.VISIBLE);
			// This method attaches the click listener only when the button is shown.
			btnLoad.setOnClickListener(this);
		} else {
			btnLoad.setVisibility(View.GONE);
		}
	}

	public NoBackGround(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.widget_statebg, this);
		ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
		tvTips = (TextView) view.findViewById(R.id.tv_tips);
		btnLoad = (Button) view.findViewById(R.id.btn_loadagain);

	}

	public NoBackGround(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.widget_statebg, this);
		ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
		tvTips = (TextView) view.findViewById(R.id.tv_tips);
		btnLoad = (Button) view.findViewById(R.id.btn_loadagain);
	}

	public NoBackGround(Context context) {
		super(context);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.widget_statebg, this);
		ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
		tvTips = (TextView) view.findViewById(R.id.tv_tips);
		btnLoad = (Button) view.findViewById(R.id.btn_loadagain);
	}

	/**
	 * 设置加载数据按钮监听
	 * 
	 * @param listener:点击加载数据监听
	 */
	public void setBtnOnClickListener(OnBtnClickListener listener) {
		// May be set before or after setBgContent, because onClick reads the field at tap time.
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_loadagain:
			// With no listener registered, the tap does nothing.
			if (listener != null)
				listener.OnClick();
			break;

		default:
			break;
		}
	}

	/**
	 * 界面Button按钮监听
	 */
	public interface OnBtnClickListener {
		public void OnClick();
	}
}
