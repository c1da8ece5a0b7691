package com.draravia.yhup.password;

/**
 * GridPasswordView 的输入类型
 */
public enum PasswordType {
	/** 数字密码 */
	NUMBER
}
