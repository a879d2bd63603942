/*
 * Decodes an image file at a path into a Bitmap.
 */
package com.dd.dds.android.doctor.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具
 */
public class ImageUtils {

	/** 读入 filePath 的图片；文件不存在或不是图片时为 null */
	public static Bitmap getBitmapByPath(String filePath) {
		// Decodes at full size, with no sampling options.
		return BitmapFactory.decodeFile(filePath);
	}
}
