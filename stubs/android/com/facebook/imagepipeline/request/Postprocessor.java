// Stand-in for Fresco's Postprocessor: a named step applied to a decoded image.
package com.facebook.imagepipeline.request;

/**
 * 图片后处理
 */
public interface Postprocessor {
	/**
	 * 处理的名称
	 */
	String getName();
}
