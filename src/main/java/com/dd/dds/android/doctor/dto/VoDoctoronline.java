/*
 * Holds a doctor's online record: an id, a work state code and a period string, each null until
 * set.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

public class VoDoctoronline implements Serializable {

	private static final long serialVersionUID = -1272387558466605484L;
	
	private Long doctoronlineid;
	private Short work; // 工作状态
	/**
	 * Kept as a raw string; nothing here parses it or checks its length.
	 */
	private String period; // 上班时段[0100110.....]从周六到周日时段
	
	public Long getDoctoronlineid() {
		return doctoronlineid;
	}
	public void setDoctoronlineid(Long doctoronlineid) {
		this.doctoronlineid = doctoronlineid;
	}
	public Short getWork() {
		return work;
	}
	public void setWork(Short work) {
		this.work = work;
	}
	public String getPeriod() {
		return period;
	}
	public void setPeriod(String period) {
		this.period = period;
	}
	
	
}
