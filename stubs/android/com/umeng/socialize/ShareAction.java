// Stand-in for Umeng's ShareAction: keeps the platform, text, link and image it is given and, on share(), answers its listener with onResult for the platform.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 一次分享：平台、标题、内容、网址、图片及回调
 */
public class ShareAction {
	/** 最近一次 share() 的分享 */
	private static ShareAction lastShare;

	private SHARE_MEDIA platform;
	private String text;
	private String targetUrl;
	private UMImage media;
	private UMShareListener listener;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * 分享，并告知回调分享成功
	 */
	public void share() {
		lastShare = this;
		if (listener != null) {
			listener.onResult(platform);
		}
	}

	/**
	 * 最近一次分享，没有分享过时为空
	 */
	public static ShareAction getLastShare() {
		return lastShare;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	public String getText() {
		return text;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public UMImage getMedia() {
		return media;
	}
}
