// A stand-in for ShareSDK's PlatformDb (a platform's stored authorization), which can't be had
// here. The user id is "" until an authorization completes.
package cn.sharesdk.framework;

public class PlatformDb {

	private String userId = "";

	public String getUserId() {
		return userId;
	}

	void setUserId(String userId) {
		this.userId = userId;
	}
}
