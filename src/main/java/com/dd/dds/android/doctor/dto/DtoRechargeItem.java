/*
 * Records one recharge of a user's balance: the amount, when it happened, an outtradeno string and
 * two result codes. Boxed types let each value be absent, and the setters store what they are
 * given without checks.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;
import java.sql.Timestamp;

public class   DtoRechargeItem extends DtoBase implements Serializable {

	/**
	 * Kept fixed so that serialized items stay readable when compatible fields are added.
	 */
	private static final long serialVersionUID = -3642785044579501927L;

	private Long rechargeitemid;
	private DtoUser user;
	private Double rechargesum;
	private Timestamp rechargedate;
	private String outtradeno;
	/**
	 * Two separate Short result codes, each set on its own; nothing here ties one to the other.
	 */
	private Short rechargeresult_syn;
	private Short rechargeresult_asyn;

	public Long getRechargeitemid() {
		return rechargeitemid;
	}

	public void setRechargeitemid(Long rechargeitemid) {
		this.rechargeitemid = rechargeitemid;
	}

	public DtoUser getUser() {
		return user;
	}

	public void setUser(DtoUser user) {
		this.user = user;
	}

	public Double getRechargesum() {
		return rechargesum;
	}

	public void setRechargesum(Double rechargesum) {
		this.rechargesum = rechargesum;
	}

	public Timestamp getRechargedate() {
		return rechargedate;
	}

	public void setRechargedate(Timestamp rechargedate) {
		this.rechargedate = rechargedate;
	}

	public String getOuttradeno() {
		return outtradeno;
	}

	public void setOuttradeno(String outtradeno) {
		this.outtradeno = outtradeno;
	}

	public Short getRechargeresult_syn() {
		return rechargeresult_syn;
	}

	public void setRechargeresult_syn(Short rechargeresult_syn) {
		this.rechargeresult_syn = rechargeresult_syn;
	}

	public Short getRechargeresult_asyn() {
		return rechargeresult_asyn;
	}

	public void setRechargeresult_asyn(Short rechargeresult_asyn) {
		this.rechargeresult_asyn = rechargeresult_asyn;
	}
}
