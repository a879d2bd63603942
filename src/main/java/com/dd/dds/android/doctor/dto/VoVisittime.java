/*
 * Holds one visit-time record as a serializable bean of ids, Short values, a date string and
 * hospital and department names. The accessors only store and return values, so nothing here
 * checks ranges or consistency between fields.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

/**
 * VO_Visittime Entity
 */
public class VoVisittime  implements Serializable {

	private static final long serialVersionUID = 7247227989413174082L;
	private Long visittimeid;
     /**
      * week, period and remain are boxed Shorts that read null until set, and unboxing one while
      * it is null throws NullPointerException.
      */
     private Short week;
     private Short period;
     private Short remain;
     private Long practicepointid;
     /**
      * The date is kept as a plain String rather than a date type. Its format is whatever the
      * caller supplies, and no parsing or comparison happens here.
      */
     private String date;
     private String hospitalname;
     private String departmentname;
   
   
     //getter and setter
    public String getDate() {
        return date;
    }
    
    public void setDate(String date) {
        this.date = date;
    }
    
    public Long getVisittimeid() {
        return this.visittimeid;
    }
    
    public void setVisittimeid(Long visittimeid) {
        this.visittimeid = visittimeid;
    }
    
    
    public Short getWeek() {
        return this.week;
    }
    
    public void setWeek(Short week) {
        this.week = week;
    }
    
    
    public Short getPeriod() {
        return this.period;
    }
    
    public void setPeriod(Short period) {
        this.period = period;
    }
    
    
    public Short getRemain() {
        return this.remain;
    }
    
    public void setRemain(Short remain) {
        this.remain = remain;
    }

	public Long getPracticepointid() {
		return practicepointid;
	}

	public void setPracticepointid(Long practicepointid) {
		this.practicepointid = practicepointid;
	}

	public String getHospitalname() {
		return hospitalname;
	}

	public void setHospitalname(String hospitalname) {
		this.hospitalname = hospitalname;
	}

	public String getDepartmentname() {
		return departmentname;
	}

	public void setDepartmentname(String departmentname) {
		this.departmentname = departmentname;
	}
    
   

}
