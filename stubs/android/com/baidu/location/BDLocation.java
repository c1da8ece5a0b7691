// Stand-in for Baidu's BDLocation: one location fix (type, latitude, longitude, city, city code).
package com.baidu.location;

/**
 * 定位结果
 */
public class BDLocation {
	private int locType;
	private double latitude;
	private double longitude;
	private String city;
	private String cityCode;

	/** 定位结果类型，167 为服务端定位失败 */
	public int getLocType() {
		return locType;
	}

	/** 纬度 */
	public double getLatitude() {
		return latitude;
	}

	/** 经度 */
	public double getLongitude() {
		return longitude;
	}

	/** 城市名 */
	public String getCity() {
		return city;
	}

	/** 城市编号 */
	public String getCityCode() {
		return cityCode;
	}
}
