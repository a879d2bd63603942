package com.dd.dds.android.doctor.activity.chat;

/**
 * Event posted on ParkAppBus.main: its type says what happened (for example 1 delete a record, 2 edit it,
 * 4 records changed, 6 messages read, 7 signed in elsewhere), id names the record, callBack asks the
 * receiver to act.
 */
public class CallBackFlag {

	private int type;
	private Long id;
	private boolean callBack;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isCallBack() {
		return callBack;
	}

	public void setCallBack(boolean callBack) {
		this.callBack = callBack;
	}
}
