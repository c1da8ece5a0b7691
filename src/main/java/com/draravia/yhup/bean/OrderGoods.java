/*
 * Holds one line of an order: the product with its unit price and quantity, the subtotal, the
 * shipping company and waybill number, and the recipient's details. It is Serializable and its
 * fields are only strings and doubles, so the whole object can be written at once. The spec
 * appears both as standValue, a combined color and size string, and as separate color and size
 * fields, and nothing here derives one from the other. The subtotal, logistics id and time have
 * setters only.
 */
package com.draravia.yhup.bean;

import java.io.Serializable;

/**
 * 订单中的商品
 */
public class OrderGoods implements Serializable {
	/**
	 * A fixed version id, so serialized copies stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Id of this order line, which differs from the order number kept on OrderItem and from the
	 * product id below.
	 */
	private String id;// 订单明细ID
	private String productID;// 商品ID
	private String productName;// 商品名称
	private String productPic;// 商品图片
	/**
	 * The unit price is a double but buyNum is a string, so recomputing the subtotal here needs
	 * parsing first.
	 */
	private double productPrice;// 商品单价
	private String buyNum;// 购买数量
	private double totalMoney;// 小计
	private String logisticsID;// 物流ID
	private String logisticsCompany;// 物流公司
	private String logisticsNO;// 物流单号
	private String status;// 状态
	/**
	 * A value such as "Red#XL" splits on "#" into "Red" and "XL"; String.split drops trailing
	 * empty parts, so "Red#" yields one element and no size.
	 */
	private String standValue;// 规格，"颜色#尺码"
	private String color;// 颜色
	private String size;// 尺码
	private String address;// 收货地址
	private String linkMan;// 收货人
	private String telephone;// 收货人电话
	private String time;// 下单时间

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductID() {
		return productID;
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

	public String getBuyNum() {
		return buyNum;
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

	public String getLogisticsCompany() {
		return logisticsCompany;
	}

	public void setLogisticsCompany(String logisticsCompany) {
		this.logisticsCompany = logisticsCompany;
	}

	public String getLogisticsNO() {
		return logisticsNO;
	}

	public void setLogisticsNO(String logisticsNO) {
		this.logisticsNO = logisticsNO;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStandValue() {
		return standValue;
	}

	public void setStandValue(String standValue) {
		this.standValue = standValue;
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

	public String getAddress() {
		return address;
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

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
