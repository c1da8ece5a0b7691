/*
 * Member record of a U shop: IDs, contact data, binding states, login and validity times, access
 * key, avatar, address and the income the member brought in. Only nickName, loginTime, imageUrl,
 * address and income can be read back; the other fields are write-only here. Unlike User and
 * UShopUser, income is a double and the key field is accessKey with a capital K, so the setter
 * names differ.
 */
package com.draravia.yhup.bean;

/**
 * U店会员
 */
public class Vip {
	private String id;// 会员ID
	private String busiId;// 商户ID
	private String openId;// openId
	private String nickName;// 昵称
	private String mobile;// 手机号
	private String email;// 邮箱
	private String sex;// 性别
	private String emailStatus;// 邮箱绑定状态
	private String phoneStatus;// 手机绑定状态
	private String loginTime;// 登录时间
	private String accessKey;// 访问密钥
	/**
	 * The validity end is a string named validEndTime, where the user classes use endTime.
	 */
	private String validEndTime;// 失效时间
	private String imageUrl;// 头像
	private String address;// 地址
	/**
	 * Held as a double, so it can be added directly without parsing.
	 */
	private double income;// 贡献收入

	public void setId(String id) {
		this.id = id;
	}

	public void setBusiId(String busiId) {
		this.busiId = busiId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setEmailStatus(String emailStatus) {
		this.emailStatus = emailStatus;
	}

	public void setPhoneStatus(String phoneStatus) {
		this.phoneStatus = phoneStatus;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public void setValidEndTime(String validEndTime) {
		this.validEndTime = validEndTime;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getIncome() {
		return income;
	}

	public void setIncome(double income) {
		this.income = income;
	}
}
