package com.draravia.yhup.password;

/**
 * GridPasswordView 的输入类型
 */
public enum PasswordType {
	/** 数字密码 */
	NUMBER,
	/** 文字密码 */
	TEXT,
	/** 明文可见的文字密码 */
	TEXTVISIBLE,
	/** 网页文字密码 */
	TEXTWEB
}
