// Stand-in for Fresco's PipelineDraweeControllerBuilder: keeps the request it is given and builds a controller carrying it;
// the view replaces its old controller outright.
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * 控制器构造器
 */
public class PipelineDraweeControllerBuilder {
	private ImageRequest imageRequest;

	PipelineDraweeControllerBuilder() {
	}

	/**
	 * 设置图片请求
	 */
	public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
		this.imageRequest = imageRequest;
		return this;
	}

	/**
	 * 设置视图原有的控制器
	 */
	public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
		return this;
	}

	/**
	 * 生成控制器
	 */
	public DraweeController build() {
		return new PipelineDraweeController(imageRequest);
	}
}
