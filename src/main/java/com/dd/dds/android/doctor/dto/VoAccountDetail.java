/*
 * Describes one money entry for a doctor's account. It mixes payment fields (payer, patient,
 * amount, payment time, business item) with withdrawal fields (amount, status, request time).
 * Unlike the Dto classes it does not extend DtoBase, and every field is a boxed or object type
 * that stays null until set.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;
import java.sql.Timestamp;

public class VoAccountDetail implements Serializable{

	/**
	 * Fixed version id, so serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = -7057624193075726637L;

	private String patientname; 		//付款病人姓名

	private String payusername;			//充值人名称

	private Long withdrawalsid;			// 充值 ID
	/**
	 * total and withdrawalsmoney are separate Doubles; nothing here computes one from the other.
	 */
	private Double total;               // 充值金额
	private Timestamp createdate;         // 付款时间
	private Long userid;				// 医生id
	private String username;			// 申请提现医生
	/**
	 * goodsid and goodsname are set independently, and the class keeps no lookup between them.
	 */
	private Long goodsid;				// 微医业务类型(VIP,红包)
	private String goodsname;			//微医业务名称
	private Double withdrawalsmoney;	// 提现金额
	/**
	 * Boxed Short, so callers must check for null before comparing it with a primitive code.
	 */
	private Short infostatus;			// 状态
	private Timestamp withdrawalsdate;  //申请时间

	public String getPatientname() {
		return patientname;
	}

	public void setPatientname(String patientname) {
		this.patientname = patientname;
	}

	public String getPayusername() {
		return payusername;
	}

	public void setPayusername(String payusername) {
		this.payusername = payusername;
	}

	public Long getWithdrawalsid() {
		return withdrawalsid;
	}

	public void setWithdrawalsid(Long withdrawalsid) {
		this.withdrawalsid = withdrawalsid;
	}

	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	public Timestamp getCreatedate() {
		return createdate;
	}

	public void setCreatedate(Timestamp createdate) {
		this.createdate = createdate;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Long getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(Long goodsid) {
		this.goodsid = goodsid;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public Double getWithdrawalsmoney() {
		return withdrawalsmoney;
	}

	public void setWithdrawalsmoney(Double withdrawalsmoney) {
		this.withdrawalsmoney = withdrawalsmoney;
	}

	public Short getInfostatus() {
		return infostatus;
	}

	public void setInfostatus(Short infostatus) {
		this.infostatus = infostatus;
	}

	public Timestamp getWithdrawalsdate() {
		return withdrawalsdate;
	}

	public void setWithdrawalsdate(Timestamp withdrawalsdate) {
		this.withdrawalsdate = withdrawalsdate;
	}
}
