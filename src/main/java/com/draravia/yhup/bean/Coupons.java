/*
 * Holds one coupon as strings: id, name, type, spend threshold, amount off, status and its times.
 * Only id, name, threshold and reduction can be read back, the rest have setters only, and
 * BalanceCouponsAdapter shows getName for each checkout option.
 */
package com.draravia.yhup.bean;

/**
 * 优惠券
 */
public class Coupons {
	private String id;// 优惠券ID
	private String name;// 名称
	private String type;// 类型
	/**
	 * Threshold and reduction are both strings, so comparing either with an order total needs
	 * parsing first.
	 */
	private String useLimit;// 满多少可用
	private String reduction;// 减免金额
	private String status;// 状态
	private String getTime;// 领取时间
	private String startTime;// 生效时间
	private String endTime;// 失效时间

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUseLimit() {
		return useLimit;
	}

	public void setUseLimit(String useLimit) {
		this.useLimit = useLimit;
	}

	public String getReduction() {
		return reduction;
	}

	public void setReduction(String reduction) {
		this.reduction = reduction;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setGetTime(String getTime) {
		this.getTime = getTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
