// Stand-in for Umeng's UMImage: keeps the bitmap or file it is given.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * 分享的图片
 */
public class UMImage {
	private Bitmap bitmap;
	private File file;

	public UMImage(Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public UMImage(Context context, File file) {
		this.file = file;
	}

	/**
	 * 图片，以文件给出时为空
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * 图片文件，以图片给出时为空
	 */
	public File getFile() {
		return file;
	}
}
