/*
 * Holds one product on sale in a U shop. The two prices are doubles while stock, sales, favorites
 * and commission stay strings, so only the prices allow direct arithmetic. Category, brand, real
 * price, sort order and commission have setters only, so the readable fields are id, name, display
 * price, listing time, sales, favorites, stock and image.
 */
package com.draravia.yhup.bean;

/**
 * U店在售商品
 */
public class GoodsSale {
	private String id;// 商品ID
	private String categoryId;// 分类ID
	private String brandId;// 品牌ID
	private String brandName;// 品牌名称
	private String productName;// 商品名称
	/**
	 * Double arithmetic is binary, so a sum such as 0.1 + 0.2 comes out as 0.30000000000000004
	 * unless it is rounded when shown.
	 */
	private double priceShow;// 展示价格
	/**
	 * Kept apart from priceShow, and only priceShow has a getter.
	 */
	private double priceValue;// 实际价格
	private String onlineTime;// 上架时间
	private String sortOrder;// 排序
	private String sellNum;// 销量
	private String commission;// 佣金
	private String collect;// 收藏数
	/**
	 * Stock is text, so as strings "9" sorts after "10"; parse it before comparing counts.
	 */
	private String invNum;// 库存
	private String imageUrl;// 展示图片

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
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

	public void setPriceValue(double priceValue) {
		this.priceValue = priceValue;
	}

	public String getOnlineTime() {
		return onlineTime;
	}

	public void setOnlineTime(String onlineTime) {
		this.onlineTime = onlineTime;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getSellNum() {
		return sellNum;
	}

	public void setSellNum(String sellNum) {
		this.sellNum = sellNum;
	}

	public void setCommission(String commission) {
		this.commission = commission;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public String getInvNum() {
		return invNum;
	}

	public void setInvNum(String invNum) {
		this.invNum = invNum;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
