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

	public void setLocType(int locType) {
		this.locType = locType;
	}

	/** 纬度 */
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/** 经度 */
	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** 城市名 */
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/** 城市编号 */
	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
