// A stand-in for leanchatlib's EmotionHelper (emoticon codes to images), which can't be had here.
// There are no emoticon images, so text comes back as it is.
package com.avoscloud.leanchatlib.controller;

import android.content.Context;

public class EmotionHelper {

	public static CharSequence replace(Context context, String text) {
		return text;
	}
}
