// Stand-in for Fresco's entry point: remembers that it was initialised and hands out controller builders.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

/**
 * 图片库入口
 */
public class Fresco {
	private static Context context;

	private Fresco() {
	}

	/**
	 * 初始化，在 Application 中调用
	 */
	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/**
	 * 是否已经初始化
	 */
	public static boolean hasBeenInitialized() {
		return context != null;
	}

	/**
	 * 新建控制器构造器
	 */
	public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
		return new PipelineDraweeControllerBuilder();
	}
}
