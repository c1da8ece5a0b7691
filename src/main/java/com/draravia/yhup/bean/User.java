/*
 * Profile and session record of a mall user. Besides plain accessors it has alias getters that
 * return another field: getAccount returns mobile, getUserName returns realName and getUserAddress
 * returns address. Both setNickName and setNickname write nickName. The fields from imageUrl
 * onward (avatar, login time, binding states, income, end time, openId) are write-only here.
 * ModifyBindEmailFragment builds a fresh User with every other editable text field set to "" and
 * only email filled, then passes it to AccountRequest.
 */
package com.draravia.yhup.bean;

/**
 * 商城用户
 */
public class User {
	private String userId;// 用户ID
	private String busId;// 商户ID
	private String mobile;// 手机号，即登录账号
	private String accesskey;// 访问密钥
	private String userType;// 用户类型
	private String nickName;// 昵称
	private String realName;// 真实姓名
	private String sex;// 性别："1"男 "2"女
	private String email;// 邮箱
	private String address;// 地址
	private String userTelephone;// 联系电话
	private String birthday;// 生日
	/**
	 * monthWage and income are separate strings; neither is parsed or tied to the other here.
	 */
	private String monthWage;// 月收入
	private String isMarry;// 婚姻状况
	private String idcard;// 身份证号码
	private String busiName;// 商户/单位名称
	private String imageUrl;// 头像
	private String loginTime;// 登录时间
	private String phoneStatus;// 手机绑定状态
	private String emailStatus;// 邮箱绑定状态
	private String income;// 收入
	private String endTime;// 失效时间
	private String openId;// openId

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

	/**
	 * Alias of getMobile: the mobile number doubles as the login account, so setting mobile also
	 * changes what this returns.
	 */
	public String getAccount() {
		return mobile;
	}

	public String getAccesskey() {
		return accesskey;
	}

	public void setAccesskey(String accesskey) {
		this.accesskey = accesskey;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * Writes the same field as setNickName, so callers using either spelling end up with the same
	 * nickName.
	 */
	public void setNickname(String nickName) {
		this.nickName = nickName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	/**
	 * Returns realName, not nickName or mobile; there is no getRealName.
	 */
	public String getUserName() {
		return realName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Returns the same value as getAddress under another name.
	 */
	public String getUserAddress() {
		return address;
	}

	public String getUserTelephone() {
		return userTelephone;
	}

	public void setUserTelephone(String userTelephone) {
		this.userTelephone = userTelephone;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getMonthWage() {
		return monthWage;
	}

	public void setMonthWage(String monthWage) {
		this.monthWage = monthWage;
	}

	public String getIsMarry() {
		return isMarry;
	}

	public void setIsMarry(String isMarry) {
		this.isMarry = isMarry;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getBusiName() {
		return busiName;
	}

	public void setBusiName(String busiName) {
		this.busiName = busiName;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public void setPhoneStatus(String phoneStatus) {
		this.phoneStatus = phoneStatus;
	}

	public void setEmailStatus(String emailStatus) {
		this.emailStatus = emailStatus;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
