package com.dd.dds.android.doctor.activity.service;

/**
 * Event posted on ParkAppBus.main by ClassDetailActivity when a course is collected or un-collected
 * (type 1), so the collection list reloads.
 */
public class ClassdetailToCollection {

	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
