/*
 * Serializable cart line for one product variant. It combines server data (IDs, name, price,
 * image, quantity, stock, variant) with two client-side flags: whether the line is no longer valid
 * and whether the user has ticked it. Setters store values as given, so no limit of number against
 * invNum and no match between stands and color or size is enforced here.
 */
package com.draravia.yhup.bean;

import java.io.Serializable;

/**
 * 购物车中的商品
 */
public class ShoppingCart implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;// 购物车ID
	private String productId;// 商品ID
	private String productName;// 商品名称
	/**
	 * Held as a double, so totals built by adding lines carry binary rounding and should be
	 * rounded before display.
	 */
	private double priceShow;// 价格
	private String img;// 商品图片
	private int number;// 数量
	private int invNum;// 库存
	/**
	 * Joined form of the two variant values; for example red and XL are held as "red#XL". The
	 * class does not derive color or size from this field, or this field from them.
	 */
	private String stands;// 规格，"颜色#尺码"
	private String color;// 颜色
	private String size;// 尺码
	/**
	 * Client-side flags with no link to the server fields; both start false on a new instance.
	 */
	private boolean ifFailure;// 是否失效
	private boolean choosed;// 是否选中

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public double getPriceShow() {
		return priceShow;
	}

	public void setPriceShow(double priceShow) {
		this.priceShow = priceShow;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getInvNum() {
		return invNum;
	}

	public void setInvNum(int invNum) {
		this.invNum = invNum;
	}

	public String getStands() {
		return stands;
	}

	public void setStands(String stands) {
		this.stands = stands;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public boolean isIfFailure() {
		return ifFailure;
	}

	public void setIfFailure(boolean ifFailure) {
		this.ifFailure = ifFailure;
	}

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}
}
