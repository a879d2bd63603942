/*
 * Holds one advertisement record: its name, image path, link, a dictionary entry for its type, a
 * status code and a start and end time. Each field is a boxed or object type with a plain getter
 * and setter, so unset values read as null.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;
import java.sql.Timestamp;

public class DtoDadvertisement extends DtoBase implements Serializable {

	/**
	 * Kept fixed so that serialized instances still read after compatible edits to the fields.
	 */
	private static final long serialVersionUID = 7437291060491285817L;

    private Long advertisementid; // 广告表id
	private String adname; // 广告名称
	private String adpath; // 广告图片
	private String adlink; // 广告连接地址
	private DtoDictionary dtodictionary; //广告类型字典表
	/**
	 * Boxed Short: unboxing a null status throws NullPointerException.
	 */
	private Short infostatus; // 信息状态 0：无效 1：有效
	/**
	 * The setters do not check that uptime comes before downtime, and either one may be null.
	 */
	private Timestamp uptime; // 开始时间
	private Timestamp downtime; // 结束时间
	private String description;	// 广告说明

    public Long getAdvertisementid() {
        return advertisementid;
    }

    public void setAdvertisementid(Long advertisementid) {
        this.advertisementid = advertisementid;
    }

    public String getAdname() {
		return adname;
	}

	public void setAdname(String adname) {
		this.adname = adname;
	}

	public String getAdpath() {
		return adpath;
	}

	public void setAdpath(String adpath) {
		this.adpath = adpath;
	}

	public String getAdlink() {
		return adlink;
	}

	public void setAdlink(String adlink) {
		this.adlink = adlink;
	}

	public DtoDictionary getDtodictionary() {
		return dtodictionary;
	}

	public void setDtodictionary(DtoDictionary dtodictionary) {
		this.dtodictionary = dtodictionary;
	}

	public Short getInfostatus() {
		return infostatus;
	}

	public void setInfostatus(Short infostatus) {
		this.infostatus = infostatus;
	}

	public Timestamp getUptime() {
		return uptime;
	}

	public void setUptime(Timestamp uptime) {
		this.uptime = uptime;
	}

	public Timestamp getDowntime() {
		return downtime;
	}

	public void setDowntime(Timestamp downtime) {
		this.downtime = downtime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
