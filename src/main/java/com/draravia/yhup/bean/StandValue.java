/*
 * One option value of a product spec plus its picture URL, which has a setter but no getter.
 */
package com.draravia.yhup.bean;

/**
 * 规格值
 */
public class StandValue {
	private String value;// 规格值
	private String imageUrl;// 图片

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
