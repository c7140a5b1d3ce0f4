package com.zalrenia.glyboardcorse.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {

	/**
	 * Writes the bitmap as PNG to path, creating missing folders. Returns the file's absolute
	 * path, or null when it can't be written. A path starting "sdcard/" is read as the phone reads
	 * it from the app's working directory "/": inside the external storage.
	 */
	public static String savePic01(Bitmap b, String path) {
		File file = path.startsWith("sdcard/")
				? new File(Environment.getExternalStorageDirectory(), path.substring(7)) : new File(path);
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!b.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				return null;
			}
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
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

}
