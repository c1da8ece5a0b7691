// Stand-in for Fresco's DraweeController: the type a SimpleDraweeView takes its image request through.
package com.facebook.drawee.interfaces;

/**
 * 图片控制器：视图通过它得到要显示的图片请求
 */
public interface DraweeController {
}
