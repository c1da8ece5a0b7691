// Stand-in for Umeng's SHARE_MEDIA: the share platforms the app uses.
package com.umeng.socialize.bean;

/**
 * 分享平台
 */
public enum SHARE_MEDIA {
	/** 新浪微博 */
	SINA,
	/** QQ */
	QQ,
	/** 微信好友 */
	WEIXIN,
	/** 微信朋友圈 */
	WEIXIN_CIRCLE
}
