package com.dd.dds.android.doctor.dto;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * VO_HRPhoto entity.
 */
public class VoHRPhoto implements Serializable {

    // Fields    

	private static final long serialVersionUID = -6672757309176680560L;
	/**
	 * Every field is a wrapper type, so each stays null until its setter runs. Unboxing an unset
	 * Long or Short into a primitive throws NullPointerException.
	 */
	private Long hrphotoid;
     private Long healthrecordid;
     private String path;
     private String name;
     private Long dictionaryid;
     private Long count;
     private Timestamp latestdate;
     private String maxpath;
     private String minpath;
     private Short tag;
     /**
      * This field is package-private, so classes in this package can read or replace it without
      * the accessors. Serializing this object fails unless the runtime list is Serializable.
      */
     List<VoHRPhoto> allPic;
     
     /**
		 * @return the tag
		 */
		public Short getTag() {
			return tag;
		}

		/**
		 * @param tag the tag to set
		 */
		public void setTag(Short tag) {
			this.tag = tag;
		}

	/**
	 * @return the allPic
	 */
	public List<VoHRPhoto> getAllPic() {
		return allPic;
	}

	/**
	 * @param allPic the allPic to set
	 */
	public void setAllPic(List<VoHRPhoto> allPic) {
		// The caller's list is stored itself, not a copy, so later changes to it show through
		// getAllPic.
		this.allPic = allPic;
	}

	/**
	 * @return the maxpath
	 */
	public String getMaxpath() {
		return maxpath;
	}

	/**
	 * @param maxpath the maxpath to set
	 */
	public void setMaxpath(String maxpath) {
		this.maxpath = maxpath;
	}

	/**
	 * @return the minpath
	 */
	public String getMinpath() {
		return minpath;
	}

	/**
	 * @param minpath the minpath to set
	 */
	public void setMinpath(String minpath) {
		this.minpath = minpath;
	}

	/**
	 * @return the latestdate
	 */
	public Timestamp getLatestdate() {
		return latestdate;
	}

	/**
	 * @param latestdate the latestdate to set
	 */
	public void setLatestdate(Timestamp latestdate) {
		// The caller's Timestamp object is kept, so mutating it afterwards changes this field too.
		this.latestdate = latestdate;
	}

	/**
	 * @return the count
	 */
	public Long getCount() {
		return count;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(Long count) {
		this.count = count;
	}

	/**
	 * @return the dictionaryid
	 */
	public Long getDictionaryid() {
		return dictionaryid;
	}

	/**
	 * @param dictionaryid the dictionaryid to set
	 */
	public void setDictionaryid(Long dictionaryid) {
		this.dictionaryid = dictionaryid;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	// Property accessors
    public Long getHrphotoid() {
		return hrphotoid;
	}

	public void setHrphotoid(Long hrphotoid) {
		this.hrphotoid = hrphotoid;
	}

	public Long getHealthrecordid() {
		return healthrecordid;
	}

	public void setHealthrecordid(Long healthrecordid) {
		this.healthrecordid = healthrecordid;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

  
}
