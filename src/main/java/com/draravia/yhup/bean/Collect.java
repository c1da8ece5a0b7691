/*
 * Holds one favorited product as strings from the server. CollectAdapter shows its image, name and
 * price and builds the delete URL from favId; prodImg is passed to Uri.parse and prodPrice is
 * printed as is after the currency symbol.
 */
package com.draravia.yhup.bean;

/**
 * 收藏的商品
 */
public class Collect {
	/**
	 * Identifies the favorite record itself, not the product; delete requests use this id, not
	 * prodId.
	 */
	private String favId;// 收藏ID
	private String prodId;// 商品ID
	private String prodName;// 商品名称
	private String prodImg;// 商品图片
	private String prodPrice;// 商品价格
	private String sellNum;// 销量
	private String expire;// 是否失效
	private String favTime;// 收藏时间

	public String getFavId() {
		return favId;
	}

	public void setFavId(String favId) {
		this.favId = favId;
	}

	public String getProdId() {
		return prodId;
	}

	public void setProdId(String prodId) {
		this.prodId = prodId;
	}

	public String getProdName() {
		return prodName;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public String getProdImg() {
		return prodImg;
	}

	public void setProdImg(String prodImg) {
		this.prodImg = prodImg;
	}

	public String getProdPrice() {
		return prodPrice;
	}

	public void setProdPrice(String prodPrice) {
		this.prodPrice = prodPrice;
	}

	public void setSellNum(String sellNum) {
		this.sellNum = sellNum;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public void setFavTime(String favTime) {
		this.favTime = favTime;
	}
}
