// Stand-in for Fresco's ImageRequest: carries the source URI and postprocessor it was built with.
package com.facebook.imagepipeline.request;

import android.net.Uri;

/**
 * 图片请求
 */
public class ImageRequest {
	private final Uri sourceUri;
	private final Postprocessor postprocessor;

	ImageRequest(Uri sourceUri, Postprocessor postprocessor) {
		this.sourceUri = sourceUri;
		this.postprocessor = postprocessor;
	}

	/**
	 * 图片地址
	 */
	public Uri getSourceUri() {
		return sourceUri;
	}

	/**
	 * 后处理，可为空
	 */
	public Postprocessor getPostprocessor() {
		return postprocessor;
	}
}
