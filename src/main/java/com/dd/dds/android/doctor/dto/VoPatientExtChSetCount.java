/*
 * Carries two counts as boxed Long values, each null until its setter runs. Callers must
 * null-check them before unboxing or doing arithmetic.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

/**
 * 实体类
 - VO_PatientExtChSetCount
 */
public class VoPatientExtChSetCount implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private Long extraregisteredCount;
	private Long chatSettingCount;
	public Long getExtraregisteredCount() {
		return extraregisteredCount;
	}
	public void setExtraregisteredCount(Long extraregisteredCount) {
		this.extraregisteredCount = extraregisteredCount;
	}
	public Long getChatSettingCount() {
		return chatSettingCount;
	}
	public void setChatSettingCount(Long chatSettingCount) {
		this.chatSettingCount = chatSettingCount;
	}
	
	

}
