// Stand-in for Umeng's UMShareListener (old three-method form): told how a share ended.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享结果回调
 */
public interface UMShareListener {
	/** 分享成功 */
	void onResult(SHARE_MEDIA platform);

	/** 分享失败 */
	void onError(SHARE_MEDIA platform, Throwable t);

	/** 分享取消 */
	void onCancel(SHARE_MEDIA platform);
}
