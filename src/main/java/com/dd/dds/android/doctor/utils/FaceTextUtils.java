/*
 * Turns chat text into a SpannableString in which emoji codes are drawn as images. A regex finds
 * bracketed Chinese text, each match that is in the app's emoticon map gets an ImageSpan of its
 * drawable, and all other text is left as it is.
 */
package com.dd.dds.android.doctor.utils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.dd.dds.android.doctor.AppContext;

/**
 * 表情文字（如 "[微笑]"）转为表情图片
 */
public class FaceTextUtils {

	/** 方括号中的汉字，与表情选择框用的表情文字同形 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[\u4e00-\u9fff]+\\]");

	/**
	 * 把 text 中属于 AppContext.mEmoticonsMap 的表情文字换成表情图片（ImageSpan），
	 * 其余文字不变；text 为 null 时为空串
	 */
	public static SpannableString toSpannableString(Context context, String text) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		AppContext app = AppContext.getInstance();
		// Without the app instance or its map, the text comes back with no images.
		Map<String, Integer> emoticons = app == null ? null : app.mEmoticonsMap;
		if (emoticons == null || text == null) {
			return spannable;
		}
		// Images are 20 dp square; at density 2 that is 40 px.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		Matcher matcher = FACE_PATTERN.matcher(text);
		while (matcher.find()) {
			Integer resId = emoticons.get(matcher.group());
			// Bracketed text that is not a known emoji stays as plain text.
			if (resId == null) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
