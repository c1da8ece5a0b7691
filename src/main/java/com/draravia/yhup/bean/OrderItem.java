/*
 * Holds one order: its number and times, buyer and merchant, total and original price, status,
 * delivery details, buyer note, chosen address and coupon ids, and the OrderGoods lines in it. It
 * is Serializable, so the whole order can be written at once as long as the list object stored in
 * it is serializable; OrderGoods itself is. All money and time fields are strings, so comparisons
 * and sums need parsing first. The user, merchant and original price fields have setters only.
 */
package com.draravia.yhup.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单
 */
public class OrderItem implements Serializable {
	/**
	 * A fixed version id, so serialized orders stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String orderNO;// 订单号
	private String createTime;// 下单时间
	private String userID;// 用户ID
	private String userName;// 用户名
	private String busiID;// 商户ID
	private String busiName;// 商户名称
	/**
	 * Stored as text, so "100.5" and "100.50" are different strings for the same amount.
	 */
	private String totalPrice;// 订单总价
	private String initPrice;// 原价
	private String status;// 订单状态
	private String linkMan;// 收货人
	private String address;// 收货地址
	private String telephone;// 收货人电话
	private String orderDesc;// 买家留言
	private String addressId;// 地址ID
	/**
	 * Holds a coupon id when one was applied; nothing here checks that it matches a real coupon.
	 */
	private String couponId;// 优惠券ID
	private String payTime;// 付款时间
	/**
	 * Stored as received, so it is not counted down here and only holds the value from when the
	 * order was loaded.
	 */
	private String lastTime;// 剩余付款时间
	private String nonReturnable;// "1"为不可退货
	/**
	 * The reference is stored and returned as is, so edits made through getList change this order.
	 */
	private List<OrderGoods> list;// 订单中的商品

	public String getOrderNO() {
		return orderNO;
	}

	public void setOrderNO(String orderNO) {
		this.orderNO = orderNO;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setBusiID(String busiID) {
		this.busiID = busiID;
	}

	public void setBusiName(String busiName) {
		this.busiName = busiName;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setInitPrice(String initPrice) {
		this.initPrice = initPrice;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getOrderDesc() {
		return orderDesc;
	}

	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getNonReturnable() {
		return nonReturnable;
	}

	public void setNonReturnable(String nonReturnable) {
		this.nonReturnable = nonReturnable;
	}

	public List<OrderGoods> getList() {
		return list;
	}

	/**
	 * Replaces the whole list; null is accepted, and getList then returns null.
	 */
	public void setList(List<OrderGoods> list) {
		this.list = list;
	}
}
