/*
 * String constants for the U shop server endpoints, each built on COMMONURLYHUP.SERVER plus
 * "ushop/". Some end in "?data=" or "?userId=" and expect a value appended. Several share the
 * "users/" prefix and need an ID and a sub-path appended.
 */
package com.draravia.yhup.common;

/**
 * U店接口地址
 * 
 */
public class COMMONURLUSHOP {
	/**
	 * Computed once when the class loads, from SERVER, which itself comes from the yhup.server
	 * system property. Changing that property after both classes have loaded has no effect here.
	 */
	private static final String BASE = COMMONURLYHUP.SERVER + "ushop/";

	/** 成为消费商 */
	public static final String USER = BASE + "users";
	/** U店登录 */
	public static final String WSUSERS = BASE + "wsusers?data=";
	/** 支付宝 users/{id}/alipay */
	public static final String ALIPAY = BASE + "users/";
	/** 收入 users/{id}/income */
	public static final String INCOME = BASE + "users/";
	/** 会员 */
	public static final String ENDUSERS = BASE + "endusers?data=";
	/** 商品列表 */
	public static final String PRODUCTS_LIST = BASE + "products?data=";
	/** 商品详情 */
	public static final String PRODUCTS_CONTENT = BASE + "products/";
	/** 推广二维码 */
	public static final String GET_QRCODE = BASE + "qrcode?userId=";
	/** U店订单 */
	public static final String ORDERS = BASE + "orders?data=";
	/** 图片 */
	public static final String COMMON_PIC = BASE + "pic/";
	/** 头像 */
	public static final String COMMON_HEAD = BASE + "head/";
}
