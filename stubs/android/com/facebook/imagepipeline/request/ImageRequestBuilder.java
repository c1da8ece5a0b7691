// Stand-in for Fresco's ImageRequestBuilder: keeps the source URI and postprocessor and builds an ImageRequest from them.
package com.facebook.imagepipeline.request;

import android.net.Uri;

/**
 * 图片请求构造器
 */
public class ImageRequestBuilder {
	private final Uri sourceUri;
	private Postprocessor postprocessor;

	private ImageRequestBuilder(Uri sourceUri) {
		this.sourceUri = sourceUri;
	}

	/**
	 * 以图片地址新建构造器
	 */
	public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
		return new ImageRequestBuilder(uri);
	}

	/**
	 * 设置后处理
	 */
	public ImageRequestBuilder setPostprocessor(Postprocessor postprocessor) {
		this.postprocessor = postprocessor;
		return this;
	}

	/**
	 * 生成请求
	 */
	public ImageRequest build() {
		return new ImageRequest(sourceUri, postprocessor);
	}
}
