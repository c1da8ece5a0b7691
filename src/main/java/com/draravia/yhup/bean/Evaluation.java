/*
 * Holds one product review tied to an order line: the order detail id, the product id, three
 * scores for looks, comfort and service, and the review text. Every field, the scores included, is
 * a string, so numeric scores must be converted before they are set.
 */
package com.draravia.yhup.bean;

/**
 * 商品评价
 */
public class Evaluation {
	private String orderDetailId;// 订单明细ID
	private String productId;// 商品ID
	private String face;// 外观评分
	private String comfort;// 舒适度评分
	private String service;// 服务评分
	private String content;// 评价内容

	public String getOrderDetailId() {
		return orderDetailId;
	}

	public void setOrderDetailId(String orderDetailId) {
		this.orderDetailId = orderDetailId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getComfort() {
		return comfort;
	}

	public void setComfort(String comfort) {
		this.comfort = comfort;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
