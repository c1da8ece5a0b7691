/*
 * One product line of a U shop order: the product, unit price, quantity, subtotal, shipping data,
 * and its own copy of the recipient details and order time. Only name, picture, unit price,
 * recipient name and time can be read through getters. The other fields are set but not read here.
 */
package com.draravia.yhup.bean;

/**
 * U店订单中的商品
 */
public class UShopOrderItem {
	private String id;// 订单明细ID
	private String productID;// 商品ID
	private String productName;// 商品名称
	private String productPic;// 商品图片
	private double productPrice;// 商品单价
	/**
	 * The quantity is a string while price and subtotal are doubles. Computing a subtotal
	 * therefore needs a parse first; for example "3" at 12.5 gives 37.5.
	 */
	private String buyNum;// 购买数量
	/**
	 * The subtotal is stored as given and is not checked against productPrice times buyNum.
	 */
	private double totalMoney;// 小计
	/**
	 * Shipping carrier ID, carrier name and tracking number are independent strings, each set on
	 * its own.
	 */
	private String logisticsID;// 物流ID
	private String logisticsCompany;// 物流公司
	private String logisticsNO;// 物流单号
	private String status;// 状态
	/**
	 * Recipient data is held per line, separately from the copy in UShopOrder.
	 */
	private String address;// 收货地址
	private String linkMan;// 收货人
	private String telephone;// 收货人电话
	private String time;// 下单时间

	public void setId(String id) {
		this.id = id;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductPic() {
		return productPic;
	}

	public void setProductPic(String productPic) {
		this.productPic = productPic;
	}

	public double getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public void setBuyNum(String buyNum) {
		this.buyNum = buyNum;
	}

	public void setTotalMoney(double totalMoney) {
		this.totalMoney = totalMoney;
	}

	public void setLogisticsID(String logisticsID) {
		this.logisticsID = logisticsID;
	}

	public void setLogisticsCompany(String logisticsCompany) {
		this.logisticsCompany = logisticsCompany;
	}

	public void setLogisticsNO(String logisticsNO) {
		this.logisticsNO = logisticsNO;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
