/*
 * Works out how far to shrink an image file while decoding it to a bitmap. It reads only the
 * file's size first, picks a whole-number shrink factor from that size and the wanted size, then
 * decodes again at that factor. Decoding at a smaller size like this means less memory is used
 * than when the full-size image is decoded.
 */
package com.evnedor.wificam.record;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
	/**
	 * Fills a local options object with the file's size only, without decoding any pixels. The
	 * object is thrown away, so nothing is returned.
	 */
	public static void checkArgs(String path) {
		BitmapFactory.Options justinfo = new BitmapFactory.Options();

		justinfo.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, justinfo);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Stays 1, meaning no shrinking, when the image already fits in both dimensions.
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			// Example: a 4000x3000 image with a wanted size of 1000x500 gives a height ratio of 6
			// and a width ratio of 4, so 4 is returned.
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {

		// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call fills only outWidth and outHeight, which
		// calculateInSampleSize then reads.
		BitmapFactory.decodeFile(path, options);
		// 调用上面定义的方法计算inSampleSize值
		options.inSampleSize = BitmapUtil.calculateInSampleSize(options, reqWidth, reqHeight);

		// 使用获取到的inSampleSize值再次解析图片
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
