/*
 * Order header for the U shop: order number, time, buyer, merchant, total, status, recipient
 * contact and its item lines. Only createTime and the recipient fields (linkMan, address,
 * telephone) have getters. The rest, including detailList, are set but not read back through this
 * class.
 */
package com.draravia.yhup.bean;

import java.util.List;

/**
 * U店订单
 */
public class UShopOrder {
	private String orderNO;// 订单号
	private String createTime;// 下单时间
	private String userID;// 用户ID
	private String userName;// 用户名
	private String busiID;// 商户ID
	private String busiName;// 商户名称
	/**
	 * The total is stored as given and is not recomputed from the item lines.
	 */
	private double totalPrice;// 订单总价
	private String status;// 订单状态
	private String linkMan;// 收货人
	private String address;// 收货地址
	private String telephone;// 收货人电话
	/**
	 * Item lines are kept as the passed list reference, with no getter in this class.
	 */
	private List<UShopOrderItem> detailList;// 订单中的商品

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

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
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

	public void setDetailList(List<UShopOrderItem> detailList) {
		this.detailList = detailList;
	}
}
