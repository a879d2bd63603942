// A small replacement for bither's NativeUtil (a native JPEG library), which can't be had here.
// It writes the bitmap as JPEG with Bitmap.compress.
package net.bither.util;

import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;

public class NativeUtil {

	/** Writes bitmap to fileName as a JPEG of the given quality. optimize has no effect here. */
	public static void compressBitmap(Bitmap bitmap, int quality, String fileName,
			boolean optimize) throws IOException {
		FileOutputStream out = new FileOutputStream(fileName);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
				throw new IOException("JPEG compression failed: " + fileName);
			}
		} finally {
			out.close();
		}
	}
}
