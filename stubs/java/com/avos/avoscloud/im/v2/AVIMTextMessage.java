// Part of the in-process stand-in for the LeanCloud IM service, which can't be had here: a text
// message (its text is the message content).
package com.avos.avoscloud.im.v2;

public class AVIMTextMessage extends AVIMMessage {

	public String getText() {
		return getContent();
	}

	public void setText(String text) {
		setContent(text);
	}
}
