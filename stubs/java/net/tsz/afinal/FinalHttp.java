// A small replacement for afinal's FinalHttp (an HTTP library that can't be had here), over
// HttpURLConnection. Work runs on a background thread, callbacks on the main thread.
package net.tsz.afinal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Fetches url with GET and saves the body to target (parent folders are made). Reports
	 * onLoading while reading, then onSuccess with the saved file, or onFailure.
	 */
	public <T extends File> void download(final String url, final String target,
			final AjaxCallBack<T> callBack) {
		new Thread() {
			public void run() {
				final File file = new File(target);
				try {
					fetch(url, file, callBack);
					mainHandler.post(new Runnable() {
						@SuppressWarnings("unchecked")
						public void run() {
							callBack.onSuccess((T) file);
						}
					});
				} catch (final IOException e) {
					file.delete();
					mainHandler.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private void fetch(String url, File file, final AjaxCallBack<?> callBack) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			final long count = conn.getContentLength();
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long current = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					current += n;
					final long done = current;
					mainHandler.post(new Runnable() {
						public void run() {
							callBack.onLoading(count, done);
						}
					});
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
