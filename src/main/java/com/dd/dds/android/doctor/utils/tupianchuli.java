package com.dd.dds.android.doctor.utils;

import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * 图片处理：按尺寸缩小读入、读取拍摄方向、旋转
 */
public class tupianchuli {

	/**
	 * 读入图片，按 2 的幂缩小到宽高不小于 width x height（横竖按图片方向对应），
	 * 读不出时为 null
	 */
	public static Bitmap scalePicture2(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int srcW = options.outWidth;
		int srcH = options.outHeight;
		int reqW = width;
		int reqH = height;
		// 竖图时把目标尺寸也转为竖的
		if (srcH > srcW && reqW > reqH) {
			reqW = height;
			reqH = width;
		}
		int inSampleSize = 1;
		if (srcW > 0 && srcH > 0) {
			while (srcW / (inSampleSize * 2) >= reqW && srcH / (inSampleSize * 2) >= reqH) {
				inSampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 图片 EXIF 中记录的旋转角度（0、90、180、270） */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/** 把图片顺时针旋转 degree 度；degree 为 0 时原样返回 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		if (bm == null || degree == 0) {
			return bm;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		if (returnBm != bm) {
			bm.recycle();
		}
		return returnBm;
	}
}
