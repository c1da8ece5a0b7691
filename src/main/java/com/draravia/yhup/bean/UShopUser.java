/*
 * Account record of a U shop seller. It holds the login identity (userId, busId, mobile,
 * accesskey), profile data, binding states, session times, store name and identity data. Getters
 * exist for the identity fields, sex, store name, real name, contact phone and ID card number.
 * Avatar, email, binding states and times are write-only here. It mirrors many fields of User but
 * is a separate class.
 */
package com.draravia.yhup.bean;

/**
 * U店（消费商）账户
 */
public class UShopUser {
	private String userId;// 用户ID
	private String busId;// 商户ID
	private String mobile;// 手机号
	private String accesskey;// 访问密钥
	private String imageUrl;// 头像
	private String email;// 邮箱
	/**
	 * Sex is kept as a string code, so comparisons must use the strings "1" and "2", not ints.
	 */
	private String sex;// 性别："1"男 "2"女
	private String emailStatus;// 邮箱绑定状态
	private String phoneStatus;// 手机绑定状态
	/**
	 * Login and end times are strings with no parsing here, so any expiry check must convert them
	 * first.
	 */
	private String loginTime;// 登录时间
	private String endTime;// 失效时间
	private String busiName;// 店铺名称
	private String realName;// 真实姓名
	/**
	 * telphone is a contact number kept apart from mobile; the two are independent strings.
	 */
	private String telphone;// 联系电话
	private String idcard;// 身份证号码

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBusId() {
		return busId;
	}

	public void setBusId(String busId) {
		this.busId = busId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAccesskey() {
		return accesskey;
	}

	public void setAccesskey(String accesskey) {
		this.accesskey = accesskey;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSex() {
		return sex;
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

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getBusiName() {
		return busiName;
	}

	public void setBusiName(String busiName) {
		this.busiName = busiName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
}
