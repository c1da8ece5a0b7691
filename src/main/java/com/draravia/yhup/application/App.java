/*
 * Holds process-wide state: a static handle to itself, the login details of the mall account and
 * the U shop account, and the chosen city. onCreate sets up xUtils and Fresco and reloads these
 * values from one private preferences file, after which the setters change only the in-memory
 * copies. It also builds the timestamp and version values that requests send as headers, and
 * reports the screen size in pixels.
 */
package com.draravia.yhup.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.xutils.x;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用程序入口：保存商城账号和U店账号的登录信息、所选城市，并提供请求头所需的时间戳和版本号
 */
public class App extends Application {

	/** 唯一的偏好设置文件名 */
	private static final String PREFERENCES_NAME = "yhup";

	/**
	 * Set in onCreate; getApplication returns null before the application object has been created.
	 */
	private static App application;

	private SharedPreferences sharedPreferences;

	/** 商城账号 */
	private String accesskey;
	private String busiid;
	private String id;
	private String phone;
	private String email;
	private String userType;

	/** U店账号 */
	private String uShopaccesskey;
	private String uShopbusiid;
	private String uShopid;

	/** 所选城市 */
	private String city;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		x.Ext.init(this);
		Fresco.initialize(this);
		// The file must be opened before the reads below; other classes get this same instance
		// from getSharedPreferences().
		sharedPreferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		// 恢复上次保存的登录信息
		accesskey = sharedPreferences.getString("accesskey", null);
		busiid = sharedPreferences.getString("busiid", null);
		id = sharedPreferences.getString("id", null);
		phone = sharedPreferences.getString("phone", null);
		email = sharedPreferences.getString("email", null);
		userType = sharedPreferences.getString("userType", null);
		uShopaccesskey = sharedPreferences.getString("uShopaccesskey", null);
		uShopbusiid = sharedPreferences.getString("uShopbusiid", null);
		uShopid = sharedPreferences.getString("uShopid", null);
		city = sharedPreferences.getString("city", null);
	}

	public static App getApplication() {
		return application;
	}

	/**
	 * 应用唯一的偏好设置文件
	 */
	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}

	/**
	 * 请求头Timestamp：当前时间，格式yyyyMMddHHmmss
	 */
	public String getData() {
		// A new formatter per call, so callers share no formatter state; the value uses 24-hour
		// time in the device's default time zone.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	/**
	 * 请求头Version：当前版本号(versionCode)
	 */
	public int getCurrentVersion() {
		try {
			// Read from the package manager on each call rather than cached; falls back to 0 if
			// the app's own package cannot be found.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 屏幕宽度(px)
	 */
	public int getWidth() {
		// Read from the current display metrics, so the value follows rotation; CollectAdapter
		// sizes its pictures from it.
		return getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度(px)
	 */
	public int getHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public String getAccesskey() {
		return accesskey;
	}

	/**
	 * Setters only change the field; nothing here writes back to the preferences file, so a new
	 * value survives a restart only if it is stored elsewhere under the same key.
	 */
	public void setAccesskey(String accesskey) {
		this.accesskey = accesskey;
	}

	public void setBusiid(String busiid) {
		this.busiid = busiid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getuShopaccesskey() {
		return uShopaccesskey;
	}

	public void setuShopaccesskey(String uShopaccesskey) {
		this.uShopaccesskey = uShopaccesskey;
	}

	public String getuShopbusiid() {
		return uShopbusiid;
	}

	public void setuShopbusiid(String uShopbusiid) {
		this.uShopbusiid = uShopbusiid;
	}

	public String getuShopid() {
		return uShopid;
	}

	public void setuShopid(String uShopid) {
		this.uShopid = uShopid;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
