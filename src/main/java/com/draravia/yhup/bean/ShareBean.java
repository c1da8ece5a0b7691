/*
 * Holds what one share action sends: title, body text, link and a picture as a UMImage from the
 * Umeng social library. It is a plain mutable bean with no checks, so any field may still be null
 * when it is read.
 */
package com.draravia.yhup.bean;

import com.umeng.socialize.media.UMImage;

/**
 * 分享内容
 */
public class ShareBean {
	private String title;// 标题
	private String content;// 内容
	private String url;// 链接
	private UMImage image;// 图片

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public UMImage getImage() {
		return image;
	}

	public void setImage(UMImage image) {
		this.image = image;
	}
}
