package com.dd.dds.android.doctor.activity.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import org.robolectric.Robolectric;

/**
 * The device's media store, as far as a camera request needs it: for apps of this target SDK Android turns the
 * file uri the app hands the camera into a media content uri, which here names the same file.
 */
public class DeviceMediaStore extends ContentProvider {

	private static final String PREFIX = "/external/file";

	public static void install() {
		Robolectric.buildContentProvider(DeviceMediaStore.class).create("media");
	}

	/** The file behind a content uri this store made. */
	public static File file(Uri uri) {
		return new File(uri.getPath().substring(PREFIX.length()));
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// a scan of the file at path arg
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media" + PREFIX + arg));
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
