/*
 * Reads raw image resources into bitmaps and writes bitmaps as PNG files in a directory on
 * external storage, returning a path that deleteImage can later remove.
 */
package com.draravia.yhup.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片读取与保存
 */
public class BitmapHelper {

	/** 分享图片的保存目录 */
	private static final String IMAGE_DIR = "yhup";

	/**
	 * 读取资源图片(PNG/JPG)为Bitmap
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// ARGB_8888 keeps full colour and alpha at four bytes per pixel.
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			// decodeStream returns null when the data cannot be decoded; the finally block closes
			// the stream in both cases.
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 把图片保存为SD卡上的PNG文件，返回文件路径；保存失败返回""
	 */
	public static String saveImage(Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory(), IMAGE_DIR);
		// The mkdirs result is ignored; if the directory cannot be made, opening the stream fails
		// and the method returns an empty string.
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除保存的图片；路径为""时不做任何事
	 */
	public static void deleteImage(String path) {
		File file = new File(path);
		// isFile is false for an empty path or a directory, so neither is deleted.
		if (file.isFile()) {
			file.delete();
		}
	}
}
