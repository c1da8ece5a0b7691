/*
 * Product spec grouping its StandValue options. Only the option list has a getter, so id and name
 * are write-only here.
 */
package com.draravia.yhup.bean;

import java.util.List;

/**
 * 商品规格
 */
public class Standard {
	private String id;// 规格ID
	private String name;// 规格名称
	private List<StandValue> listValue;// 规格值

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<StandValue> getListValue() {
		return listValue;
	}

	public void setListValue(List<StandValue> listValue) {
		this.listValue = listValue;
	}
}
