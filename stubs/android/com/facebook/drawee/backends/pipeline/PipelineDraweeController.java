// Stand-in for Fresco's PipelineDraweeController: carries the image request it was built with.
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * 由 PipelineDraweeControllerBuilder 生成的控制器
 */
public class PipelineDraweeController implements DraweeController {
	private final ImageRequest imageRequest;

	PipelineDraweeController(ImageRequest imageRequest) {
		this.imageRequest = imageRequest;
	}

	/**
	 * 要显示的图片请求
	 */
	public ImageRequest getImageRequest() {
		return imageRequest;
	}
}
