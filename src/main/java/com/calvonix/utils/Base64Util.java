/*
 * Converts bitmaps or byte arrays to Base64 text and back, using the Base64 class of this package.
 * The encode methods catch failures and return an empty string instead of throwing.
 */
package com.calvonix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calvonix.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64Util {

	/**
	 * 将一个Bitmap图片以jpg格式Base64位编码，并将结果转成Base64形式字符串
	 * 
	 * @param bitmap
	 *            图片bitmap位图
	 * @return 返回该图片jpg压缩Base64形式字符串，出错时返回空字符串
	 * */
	public static String encodeBase64(Bitmap bitmap) throws IOException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 100 keeps the most JPEG detail, so the string can be large. The logged
			// figure is the encoded length divided by 1024, e.g. 307200 encoded bytes log as 300.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 以jpg格式压缩至流
			try {
				baos.flush();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			byte[] byteArray = baos.toByteArray(); // 字节流
			LogUtils.e("照片上传时候的大小---->", Base64.encode(byteArray).length/1024+"");
			// Base64 output is ASCII, so decoding it as UTF-8 gives exactly those characters.
			return new String(Base64.encode(byteArray), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 将一个Base64形式的字符串还原成一张位图
	 * 
	 * @param base64Str
	 *            Base64形式的位图编码字符串
	 * @return 返回该位图
	 * */
	public static Bitmap decodeBase64ToBitmap(String base64Str) {
		byte[] bytes = Base64.decode(base64Str);
		// decodeByteArray returns null when the bytes are not a supported image, so callers must
		// check the result.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return bitmap;
	}

	/**
	 * 将一个byte[]进行Base64编码，并将结果转成字符串
	 * 
	 * @param b
	 *            二进制数据
	 * @return 返回Base64形式字符串，出错时返回空字符串
	 * */
	public static String encodeBase64(byte b[]) throws IOException {
		try {
			return new String(Base64.encode(b), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
