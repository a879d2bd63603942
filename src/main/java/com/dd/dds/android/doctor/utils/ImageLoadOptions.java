/*
 * Holds two lazily built DisplayImageOptions that every caller shares. Both cache in memory and on
 * disk and follow EXIF orientation; they differ only in bitmap format.
 */
package com.dd.dds.android.doctor.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 网络图片的显示参数（Universal Image Loader）
 */
public class ImageLoadOptions {

	private static DisplayImageOptions options;
	private static DisplayImageOptions options2;

	/** 头像等小图：缓存到内存和磁盘，按 EXIF 方向显示，RGB_565 省内存 */
	public static DisplayImageOptions getOptions() {
		if (options == null) {
			// RGB_565 uses 2 bytes per pixel, against 4 for ARGB_8888, but it has no alpha
			// channel.
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return options;
	}

	/** 二维码、课程图片等要保持原样的图：缓存到内存和磁盘，ARGB_8888 全色 */
	public static DisplayImageOptions getOptions2() {
		if (options2 == null) {
			options2 = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.build();
		}
		return options2;
	}
}
