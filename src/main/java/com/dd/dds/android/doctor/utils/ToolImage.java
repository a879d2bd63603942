/*
 * Sets up Universal Image Loader, builds display options with a placeholder and a fade-in, and
 * clears the memory cache. initImageLoader may be called any number of times; only the first call
 * configures the loader.
 */
package com.dd.dds.android.doctor.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 图片加载（Universal Image Loader）的初始化、显示参数和缓存
 */
public class ToolImage {

	/** 返回已初始化的 ImageLoader，未初始化时先用默认配置初始化 */
	public static ImageLoader initImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			// The application context is passed so that the loader keeps no activity alive.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return imageLoader;
	}

	/** 加载中、地址为空和失败时都显示 defaultRes，加载完成后淡入 */
	public static DisplayImageOptions getFadeOptions(int defaultRes) {
		// A new options object is built on each call, and the fade lasts 300 ms.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}

	/** 清空内存中的图片缓存 */
	public static void clearCache() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Skipped before init, because the loader cannot clear a cache it has not set up; the disk
		// cache is left untouched.
		if (imageLoader.isInited()) {
			imageLoader.clearMemoryCache();
		}
	}
}
