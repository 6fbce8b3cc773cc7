package com.calvonix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapUtils {

	/** 上传照片的最长边 */
	private static final int MAX_SIDE = 800;
	/** 压缩后的最大字节数，小到能放进 Intent */
	private static final int MAX_BYTES = 100 * 1024;

	/**
	 * Scales the bitmap down to at most MAX_SIDE pixels on its long side and compresses it to a
	 * JPEG of at most MAX_BYTES where quality allows.
	 *
	 * @return the JPEG as Base64 text
	 */
	public static String zoomImage(Bitmap bitmap) throws Exception {
		float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		do {
			baos.reset();
			scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			quality -= 10;
		} while (baos.size() > MAX_BYTES && quality > 10);
		return new String(Base64.encode(baos.toByteArray()), "utf-8");
	}

	/**
	 * Decodes the image file, sampled down by powers of two until the file's size divided by the
	 * sampling's area is at most limitSize kilobytes.
	 */
	public static Bitmap getBitmapFromFileLimitSize(String path, int limitSize) {
		long length = new File(path).length();
		int sampleSize = 1;
		while (length / ((long) sampleSize * sampleSize) > limitSize * 1024L) {
			sampleSize *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
