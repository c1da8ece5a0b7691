// Stand-in for Fresco's entry point: nothing to set up; hands out controller builders.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

/**
 * 图片库入口
 */
public class Fresco {
	private Fresco() {
	}

	/**
	 * 初始化，在 Application 中调用
	 */
	public static void initialize(Context ctx) {
	}

	/**
	 * 新建控制器构造器
	 */
	public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
		return new PipelineDraweeControllerBuilder();
	}
}
