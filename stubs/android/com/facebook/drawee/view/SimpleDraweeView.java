// Stand-in for Fresco's SimpleDraweeView: an ImageView that keeps the URI (and controller) it was given; it loads nothing.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.interfaces.DraweeController;

/**
 * 网络图片视图：记住要显示的图片地址
 */
public class SimpleDraweeView extends ImageView {
	private Uri imageUri;
	private DraweeController controller;

	public SimpleDraweeView(Context context) {
		super(context);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 设置图片地址
	 */
	@Override
	public void setImageURI(Uri uri) {
		imageUri = uri;
	}

	/**
	 * 当前的图片地址
	 */
	public Uri getImageUri() {
		return imageUri;
	}

	public DraweeController getController() {
		return controller;
	}

	/**
	 * 设置控制器，图片地址取自控制器的请求
	 */
	public void setController(DraweeController controller) {
		this.controller = controller;
		if (controller instanceof PipelineDraweeController
				&& ((PipelineDraweeController) controller).getImageRequest() != null) {
			imageUri = ((PipelineDraweeController) controller).getImageRequest().getSourceUri();
		}
	}
}
