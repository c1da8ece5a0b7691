// Stand-in for Fresco's BasePostprocessor: subclasses override getName() and process(Bitmap), which works on the bitmap in place.
package com.facebook.imagepipeline.request;

import android.graphics.Bitmap;

/**
 * 图片后处理基类，子类在 process 中直接修改图片
 */
public abstract class BasePostprocessor implements Postprocessor {

	@Override
	public String getName() {
		return getClass().getName();
	}

	/**
	 * 处理解码后的图片，默认不改动
	 */
	public void process(Bitmap bitmap) {
	}
}
