// Stand-in for the Alipay SDK's utility class (obfuscated "i"): URL check, user-agent suffix, an installed app's signature and its RSA public-key modulus.
package com.alipay.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;

/**
 * 支付宝工具
 */
public class i {

	/**
	 * 已安装应用的信息
	 */
	public static class a {
		/** 签名证书 */
		public byte[] a;

		a(byte[] signature) {
			this.a = signature;
		}
	}

	/**
	 * 是否是可打开的网页地址（http 或 https）
	 */
	public static boolean b(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String lower = url.toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	/**
	 * 追加在网页 User-Agent 之后的标识
	 */
	public static String c(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return " AlipaySDK(" + context.getPackageName() + "/" + version + ")";
	}

	/**
	 * 已安装应用的签名证书，未安装时为空
	 */
	@SuppressWarnings("deprecation")
	public static a a(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			if (info.signatures == null || info.signatures.length == 0) {
				return null;
			}
			return new a(info.signatures[0].toByteArray());
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 签名证书中 RSA 公钥的模数（十六进制），无法解析时为空
	 */
	public static String a(byte[] signature) {
		try {
			PublicKey key = CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(signature)).getPublicKey();
			if (key instanceof RSAPublicKey) {
				return ((RSAPublicKey) key).getModulus().toString(16);
			}
		} catch (Exception e) {
		}
		return null;
	}
}
