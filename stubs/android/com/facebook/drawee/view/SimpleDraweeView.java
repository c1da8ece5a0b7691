// Stand-in for Fresco's SimpleDraweeView: an ImageView that keeps the URI (and controller) it was given. A controller
// built from an image request does the pipeline's part: the picture at the request's address is read and decoded off
// the main thread, then handed to the request's postprocessor and shown, on the main thread.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 网络图片视图：记住要显示的图片地址；由图片请求生成的控制器会下载、后处理并显示图片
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
	 * 设置控制器：图片地址取自控制器的请求，在后台下载解码，回到主线程后处理并显示
	 */
	public void setController(DraweeController controller) {
		this.controller = controller;
		if (controller instanceof PipelineDraweeController
				&& ((PipelineDraweeController) controller).getImageRequest() != null) {
			final ImageRequest request = ((PipelineDraweeController) controller).getImageRequest();
			imageUri = request.getSourceUri();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try (InputStream in = new URL(request.getSourceUri().toString()).openStream()) {
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						if (bitmap != null) {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if (request.getPostprocessor() instanceof BasePostprocessor) {
										((BasePostprocessor) request.getPostprocessor()).process(bitmap);
									}
									setImageBitmap(bitmap);
								}
							});
						}
					} catch (IOException e) {
						// 取不到图片：保持原样
					}
				}
			}).start();
		}
	}
}
