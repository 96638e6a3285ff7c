/*
 * Shrinks and re-encodes photos. getScaleDownImage first reads only the image size, picks a
 * power-of-two sample size, then decodes at that size. createImgLimitSize and saveToTempFile
 * encode the bitmap as JPEG and write it to a new file in the cache directory, which requires
 * GlobalVar.appContext to be set. bitmapToBytes returns PNG bytes in memory.
 */
package com.soldetia.oka.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
	/**
	 * 缩小后图片的最长边不超过此值
	 */
	public static final int MAX_SIDE = 800;
	/**
	 * createImgLimitSize 生成的文件大小上限
	 */
	public static final int IMG_LIMIT_SIZE = 200 * 1024;

	/**
	 * 按 inSampleSize 缩小读取图片，最长边不超过 MAX_SIDE
	 */
	public static Bitmap getScaleDownImage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass fills outWidth and outHeight without allocating any pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sampleSize = 1;
		// The loop uses integer division. For a 3000x2000 image: 3000/2 is 1500, which is still
		// over 800, but 3000/4 is 750, so the sample size is 4 and the result is about 750x500. An
		// unreadable file reports sizes of -1, so the loop stays at 1 and the second decode
		// returns null.
		while (opts.outWidth / sampleSize > MAX_SIDE
				|| opts.outHeight / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 压缩成JPEG写入缓存目录，质量逐步降低直到不超过 IMG_LIMIT_SIZE
	 */
	public static File createImgLimitSize(Bitmap bmp) {
		int quality = 90;
		byte[] data = compress(bmp, quality);
		// Tries quality 90, then 80, and so on down to 10, for at most nine encodings. If the data
		// is still over the limit at quality 10, it is written anyway.
		while (data.length > IMG_LIMIT_SIZE && quality > 10) {
			quality -= 10;
			data = compress(bmp, quality);
		}
		return writeTempFile(data);
	}

	/**
	 * 压缩成JPEG写入缓存目录
	 */
	public static File saveToTempFile(Bitmap bmp) {
		return writeTempFile(compress(bmp, 90));
	}

	/**
	 * PNG 格式的字节
	 */
	public static byte[] bitmapToBytes(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value is ignored.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static byte[] compress(Bitmap bmp, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	private static File writeTempFile(byte[] data) {
		// The file name comes from the current time in milliseconds, so a second call within the
		// same millisecond reuses the name and replaces the earlier file.
		File file = new File(GlobalVar.appContext.getCacheDir(), "img"
				+ System.currentTimeMillis() + ".jpg");
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			os.write(data);
		} catch (IOException e) {
			// On a write failure the error is only printed, and the File is still returned,
			// possibly empty or absent.
			e.printStackTrace();
		} finally {
			// Closed in finally, so the stream is released whether or not the write succeeded.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
}
