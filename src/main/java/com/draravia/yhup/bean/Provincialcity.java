/*
 * Serializable record of one administrative area (a province, city or district) with its ID,
 * display name, initial letter and level. The initial has a setter but no getter, so it can be
 * stored here but not read back through this class.
 */
package com.draravia.yhup.bean;

import java.io.Serializable;

/**
 * 省市区
 */
public class Provincialcity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String areaID;// 地区ID
	private String areaName;// 地区名称
	private String initial;// 首字母
	private int type;// 级别：1省 2市 3区/县

	public String getAreaID() {
		return areaID;
	}

	public void setAreaID(String areaID) {
		this.areaID = areaID;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
