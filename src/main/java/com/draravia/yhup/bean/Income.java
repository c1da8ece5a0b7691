/*
 * Holds one U shop income record as strings. IncomeDetailAdapter reads three of them: the product
 * name, the order time it hands to TimeUtil.changeDate, and the income amount it shows after a
 * plus sign. The order id and order total are set but have no getters.
 */
package com.draravia.yhup.bean;

/**
 * U店收入明细
 */
public class Income {
	private String productName;// 商品名称
	private String orderId;// 订单号
	private String orderTime;// 下单时间
	private String totalMoney;// 订单金额
	private String incomeMoney;// 收入金额

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getIncomeMoney() {
		return incomeMoney;
	}

	public void setIncomeMoney(String incomeMoney) {
		this.incomeMoney = incomeMoney;
	}
}
