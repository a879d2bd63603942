/*
 * Checks for a newer app version on request. checkAppUpdate asks the server on a background thread
 * and passes either the Update or the AppException to a Handler on the main thread. That handler
 * compares the returned version code with the installed one. It then opens a download prompt or
 * toasts that the app is current. The prompt's button opens the address built by getDownloadUrl in
 * whatever app handles that link.
 */
package com.dd.dds.android.doctor.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.entity.Update;

/**
 * "关于"页的检查更新：向服务器取最新版本，比本机新时提示下载，否则提示已是最新版本
 */
public class UpdateManagerAbout {

	private static final int MSG_RESULT = 1;
	private static final int MSG_ERROR = -1;

	/**
	 * Created on the first call of getUpdateManager and reused afterwards.
	 */
	private static UpdateManagerAbout updateManager;

	public static UpdateManagerAbout getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManagerAbout();
		}
		return updateManager;
	}

	/**
	 * 在后台线程检查更新，结果在主线程提示。mustUpdate 为 true 时提示框只能选择下载
	 */
	public void checkAppUpdate(final Context context, final boolean mustUpdate) {
		final AppContext appContext = AppContext.getInstance();
		final PackageInfo packageInfo = appContext.getPackageInfo();
		// Bound to the main looper, so the dialog and toasts are shown on the UI thread even
		// though the message is sent from the worker thread.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The check may finish after the screen has begun closing, and a dialog cannot be
				// shown on a finishing activity, so the result is dropped.
				if (context instanceof Activity && ((Activity) context).isFinishing()) {
					return;
				}
				if (msg.what == MSG_ERROR) {
					((AppException) msg.obj).makeToast(context);
					return;
				}
				Update update = (Update) msg.obj;
				// A null Update or a null version code counts as not newer. Example: server code
				// 12 against installed 11 shows the dialog, while 11 against 11 toasts "当前已是最新版本".
				if (update != null && update.getVersionCode() != null
						&& update.getVersionCode() > packageInfo.versionCode) {
					showNoticeDialog(context, update, mustUpdate);
				} else {
					UIHelper.ToastMessage(context, "当前已是最新版本");
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					msg.what = MSG_RESULT;
					msg.obj = appContext.checkVersion(packageInfo.versionName);
				} catch (AppException e) {
					msg.what = MSG_ERROR;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 提示有新版本，"立即下载"用浏览器等打开下载地址 */
	private void showNoticeDialog(final Context context, Update update, boolean mustUpdate) {
		final String url = getDownloadUrl(update);
		// The version name and the update log are added to the message only when present.
		String message = "发现新版本" + (update.getVersionName() == null ? "" : " " + update.getVersionName());
		if (update.getUpdateLog() != null && update.getUpdateLog().length() > 0) {
			message += "\n\n" + update.getUpdateLog();
		}
		// With mustUpdate set, the dialog cannot be cancelled by back or by an outside touch, and
		// no negative button is added below.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("软件版本更新")
				.setMessage(message).setCancelable(!mustUpdate)
				.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// NEW_TASK lets the intent start from a context that is not an activity,
						// such as the application.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// startActivity throws when no app can open the URL, and the toast is
						// shown instead of a crash.
						try {
							context.startActivity(intent);
						} catch (Exception e) {
							UIHelper.ToastMessage(context, "无法打开下载地址");
						}
					}
				});
		if (!mustUpdate) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.show();
	}

	/**
	 * 下载地址：服务器给的完整地址原样使用；给的是相对路径时接在 AppContext 的下载地址
	 * （getDownapkurl）之后；没给时就是 getDownapkurl
	 */
	private static String getDownloadUrl(Update update) {
		String base = AppContext.getInstance().getDownapkurl();
		String path = update.getDownloadUrl();
		// An absent or empty path falls back to the base address alone.
		if (path == null || path.length() == 0) {
			return base;
		}
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		// Example: base "…/" with path "/app.apk" drops the path's leading slash, giving base +
		// "app.apk". A base without a trailing slash and a path without a leading slash are joined
		// with no slash between them.
		if (base.endsWith("/") && path.startsWith("/")) {
			path = path.substring(1);
		}
		return base + path;
	}
}
