/*
 * Holds one message record as a serializable bean of ids, a title, content, a send timestamp, a
 * status and a user name. Every accessor only stores or returns its field, with no checks or
 * derived values.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * VO_Message Entity
 */
public class VoMessage  implements Serializable {

	/**
	 * The explicit serialVersionUID keeps the serialized class identity fixed. Compatible field
	 * changes therefore still read older streams, but changing this value does not.
	 */
	private static final long serialVersionUID = -705397143302368548L;
	private Long messageid;
    private Long userid;
    /**
     * Unlike the boxed ids, this is a primitive long, so it reads 0 rather than null before any
     * setter call. Callers cannot tell an unset value from an explicit 0.
     */
    private long ddictionaryid;
    private String title;
    private String content;
    private Timestamp messagedate;
    /**
     * This boxed Short stays null until it is set, and unboxing it to a short while it is null
     * throws NullPointerException.
     */
    private Short infostatus;
    private String username;
    
    
    
    
    /**
	 * @return the infostatus
	 */
	public Short getInfostatus() {
		return infostatus;
	}
	/**
	 * @param infostatus the infostatus to set
	 */
	public void setInfostatus(Short infostatus) {
		this.infostatus = infostatus;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	//getters and setters
	public Long getMessageid() {
        return this.messageid;
    }
    
    public void setMessageid(Long messageid) {
        this.messageid = messageid;
    }
    
    
    public Long getUserid() {
        return this.userid;
    }
    
    public void setUserid(Long userid) {
        this.userid = userid;
    }
    
    
    public long getDdictionaryid() {
        return this.ddictionaryid;
    }
    
    public void setDdictionaryid(long ddictionaryid) {
        this.ddictionaryid = ddictionaryid;
    }
    
    
    public String getContent() {
        return this.content;
    }
    
    public void setContent(String content) {
        this.content = content;
    }
    
    
    public Timestamp getMessagedate() {
        return this.messagedate;
    }
    
    public void setMessagedate(Timestamp messagedate) {
        this.messagedate = messagedate;
    }
	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}
	/**
	 * @param username the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}
    
   
}
