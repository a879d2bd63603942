/*
 * Keeps decoded emoji bitmaps in one process-wide LruCache keyed by the emoji text; when the total
 * size passes the cap, the least recently used bitmaps are dropped.
 */
package com.dd.dds.android.doctor.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 表情图片的内存缓存（按表情文字存取），最多占可用内存的 1/16
 */
public class EmojiLruCache {

	private static EmojiLruCache instance;

	private final LruCache<String, Bitmap> cache;

	private EmojiLruCache() {
		// The capacity is in bytes because sizeOf returns each bitmap's byte count; a 64 MB heap
		// limit gives a 4 MB cache.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 16);
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized EmojiLruCache getInstance() {
		if (instance == null) {
			instance = new EmojiLruCache();
		}
		return instance;
	}

	/** 取缓存的表情图片，没有时为 null */
	public Bitmap getEmojiFromCache(String key) {
		return cache.get(key);
	}

	/** 缓存表情图片 */
	public void putEmojiToCache(String key, Bitmap bitmap) {
		// Null keys and null bitmaps are skipped, because LruCache does not accept them.
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}
}
