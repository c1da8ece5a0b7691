/*
 * Product detail record for the U shop: identity, category and brand, two prices, listing data,
 * commission, and four lists for specs, images, banner pictures and detail pictures. Of the
 * single-value fields only productName, priceShow and commission have getters; the rest are set
 * but not read back through this class. Each list is stored as the reference the caller passes, so
 * later changes to that list show up here.
 */
package com.draravia.yhup.bean;

import java.util.List;

/**
 * U店商品详情
 */
public class UShopGoodsDetails {
	private String id;// 商品ID
	private String categoryID;// 分类ID
	private String categoryName;// 分类名称
	private String brandID;// 品牌ID
	private String brandname;// 品牌名称
	private String productName;// 商品名称
	/**
	 * The shown price and priceValue are separate doubles, and only priceShow can be read back.
	 */
	private double priceShow;// 展示价格
	private double priceValue;// 实际价格
	/**
	 * Listing time, sort order and sales count arrive as strings, so sorting or arithmetic on them
	 * needs parsing first.
	 */
	private String onlineTime;// 上架时间
	private String sortOrder;// 排序
	private String sellNum;// 销量
	/**
	 * The commission is a string as well, unlike the two double prices.
	 */
	private String commission;// 佣金
	/**
	 * Spec groups, each carrying its own StandValue options. The field stays null until it is set.
	 */
	private List<Standard> listStandard;// 规格
	private List<Image> listImage;// 图片
	/**
	 * Banner and detail pictures are plain strings, while listImage holds Image objects.
	 */
	private List<String> listBanner;// 轮播图
	private List<String> listContent;// 详情图

	public void setId(String id) {
		this.id = id;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setBrandID(String brandID) {
		this.brandID = brandID;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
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

	public void setOnlineTime(String onlineTime) {
		this.onlineTime = onlineTime;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setSellNum(String sellNum) {
		this.sellNum = sellNum;
	}

	public String getCommission() {
		return commission;
	}

	public void setCommission(String commission) {
		this.commission = commission;
	}

	public List<Standard> getListStandard() {
		return listStandard;
	}

	public void setListStandard(List<Standard> listStandard) {
		this.listStandard = listStandard;
	}

	public List<Image> getListImage() {
		return listImage;
	}

	public void setListImage(List<Image> listImage) {
		this.listImage = listImage;
	}

	public List<String> getListBanner() {
		return listBanner;
	}

	public void setListBanner(List<String> listBanner) {
		this.listBanner = listBanner;
	}

	public List<String> getListContent() {
		return listContent;
	}

	public void setListContent(List<String> listContent) {
		this.listContent = listContent;
	}
}
