package com.dd.dds.android.doctor.activity.find;

/**
 * Event posted on ParkAppBus.main by EditNameActivity when a hospital (type 1), department (2) or doctor (3)
 * is typed by hand: value is the text, id the city id.
 */
public class EditNameToBasicInfo {

	private int type;
	private String value;
	private long id;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
