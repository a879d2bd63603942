/*
 * Starts the two ways of getting a picture, picking from the gallery and taking one with the
 * camera, each with its own request code for onActivityResult. For the camera, the photo goes to a
 * new file named by the current time, and its path is left in a static field for the chat screen
 * to read.
 */
package com.dd.dds.android.doctor.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.activity.chat.ChatActivity;

/**
 * 选图、拍照
 */
public class PhotoUtil {

	/** 从相册选图的请求码 */
	private static final int REQUEST_SELECT_PHOTO = 0;
	/** 拍照的请求码 */
	private static final int REQUEST_TAKE_PHOTO = 1;

	/** 以当前时间（到毫秒）取的文件名，不带扩展名 */
	public static String file_name() {
		return new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
	}

	/** 打开相册选图，结果以请求码 0 返回 */
	public static void selectPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The picked image comes back as a content Uri in the result data;
		// ProviderPathUtils.getPath turns such a Uri into a file path.
		activity.startActivityForResult(intent, REQUEST_SELECT_PHOTO);
	}

	/**
	 * 拍照存到 AppContext.IMAGE_PATH 下的新文件，结果以请求码 1 返回；
	 * 文件路径记在 ChatActivity.picfile，聊天页收到结果后从那里读图
	 */
	public static void takePhoto(Activity activity) {
		File dir = new File(AppContext.IMAGE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, file_name() + ".jpg");
		// Set before launching, because the camera writes to the file given in EXTRA_OUTPUT and
		// the result carries no path; each later takePhoto overwrites it.
		ChatActivity.picfile = file.getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}
}
