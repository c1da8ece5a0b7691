/*
 * Holds one delivery address: the recipient and phone, the province, city and district as
 * Provincialcity objects, and the street detail. It is Serializable, which succeeds only if
 * Provincialcity is serializable too. The default flag appears twice, as the string isDis and the
 * boolean check, and nothing here keeps the two in step.
 */
package com.draravia.yhup.bean;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address implements Serializable {
	/**
	 * A fixed version id, so serialized copies stay readable while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String id;// 地址ID
	private String putName;// 收货人
	private String putMobile;// 收货人电话
	private Provincialcity provin;// 省
	private Provincialcity city;// 市
	private Provincialcity area;// 区/县
	private String address;// 详细地址
	private String isDis;// "1"为默认地址
	/**
	 * Set on its own through setCheck; changing isDis does not touch it.
	 */
	private boolean check;// 是否默认地址

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPutName() {
		return putName;
	}

	public void setPutName(String putName) {
		this.putName = putName;
	}

	public String getPutMobile() {
		return putMobile;
	}

	public void setPutMobile(String putMobile) {
		this.putMobile = putMobile;
	}

	public Provincialcity getProvin() {
		return provin;
	}

	public void setProvin(Provincialcity provin) {
		this.provin = provin;
	}

	public Provincialcity getCity() {
		return city;
	}

	public void setCity(Provincialcity city) {
		this.city = city;
	}

	public Provincialcity getArea() {
		return area;
	}

	public void setArea(Provincialcity area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIsDis() {
		return isDis;
	}

	public void setIsDis(String isDis) {
		this.isDis = isDis;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
