/*
 * Holds one product picture in three sizes plus its position tag. Only the medium URL and the
 * position can be read; the large and small URLs have setters only.
 */
package com.draravia.yhup.bean;

/**
 * 商品图片（大、中、小三种尺寸）
 */
public class Image {
	private String bImage;// 大图
	private String mImage;// 中图
	private String sImage;// 小图
	private String position;// 位置，"top"为轮播图

	public void setbImage(String bImage) {
		this.bImage = bImage;
	}

	public String getmImage() {
		return mImage;
	}

	public void setmImage(String mImage) {
		this.mImage = mImage;
	}

	public void setsImage(String sImage) {
		this.sImage = sImage;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
