/*
 * Holds a goods id, a price and a remaining count for one offered service, all nullable.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

/**
 * A service on sale from a doctor: goodsid 1000 is the common consultation.
 */
public class VoShelf implements Serializable {

	private static final long serialVersionUID = 7281574073434817715L;

	private Long goodsid;
	/**
	 * A Double, so sums carry binary rounding: 0.1 + 0.2 gives 0.30000000000000004.
	 */
	private Double price;
	/**
	 * Boxed Integer; null until set.
	 */
	private Integer remain;

	public Long getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(Long goodsid) {
		this.goodsid = goodsid;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Integer getRemain() {
		return remain;
	}

	public void setRemain(Integer remain) {
		this.remain = remain;
	}
}
