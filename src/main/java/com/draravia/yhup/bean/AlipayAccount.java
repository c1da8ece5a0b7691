/*
 * Holds the Alipay account a U shop withdraws to: account, real name and company name as plain
 * strings. The company name has a setter but no getter here.
 */
package com.draravia.yhup.bean;

/**
 * U店提现绑定的支付宝账户
 */
public class AlipayAccount {
	private String alipayAccount;// 支付宝账号
	private String alipayName;// 真实姓名
	private String alipayCompay;// 公司名称

	public String getAlipayAccount() {
		return alipayAccount;
	}

	public void setAlipayAccount(String alipayAccount) {
		this.alipayAccount = alipayAccount;
	}

	public String getAlipayName() {
		return alipayName;
	}

	public void setAlipayName(String alipayName) {
		this.alipayName = alipayName;
	}

	public void setAlipayCompay(String alipayCompay) {
		this.alipayCompay = alipayCompay;
	}
}
