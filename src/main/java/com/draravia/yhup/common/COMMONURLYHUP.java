package com.draravia.yhup.common;

/**
 * 商城接口地址
 * 
 * 服务器地址由系统属性 yhup.server 给出，默认指向本机。
 */
public class COMMONURLYHUP {
	/** 服务器根地址 */
	public static final String SERVER = System.getProperty("yhup.server",
			"http://127.0.0.1:8080/");
	private static final String BASE = SERVER + "yhup/";

	/** 登录、注册、修改用户 */
	public static final String USER = BASE + "users";
	/** 重置密码 */
	public static final String RESETPWD = BASE + "resetpwd";
	/** 验证码 */
	public static final String AUTOCODE = BASE + "autocode";
	/** 购物车 users/{id}/shopcar */
	public static final String SHOPCAR = BASE + "users/";
	/** 收货地址 users/{id}/addresses */
	public static final String ADDRESSES = BASE + "users/";
	/** 省市区 */
	public static final String SUBAREA = BASE + "subarea?data=";
	/** 订单 */
	public static final String ORDERS = BASE + "orders";
	/** 服务器时间 */
	public static final String SERVICETIME = BASE + "servicetime";
	/** 评价 products/{id}/evaluate */
	public static final String EVALUATE = BASE + "products/";
	/** 优惠券 users/{id}/coupon */
	public static final String COUPON = BASE + "users/";
	/** 收藏 users/{id}/favorite */
	public static final String FAVORITE = BASE + "users/";
	/** 首页 */
	public static final String HOME = BASE + "h5/home.html";
	/** 分类 */
	public static final String CLASSIFY = BASE + "h5/classify.html";
	/** 商品列表页，后接 type=new (新品) 或 keyword= (搜索) */
	public static final String LIST = BASE + "h5/list.html?";
	/** 商品详情 */
	public static final String DETAIL = BASE + "h5/detail.html?id=";
	/** 我的优惠券 */
	public static final String COUPONLISTPAGE = BASE + "h5/coupons.html?source=android";
	/** 物流 */
	public static final String EXPRESS = BASE + "h5/express.html?source=android";
	/** 图片 */
	public static final String COMMON_PIC = BASE + "pic/";
}
