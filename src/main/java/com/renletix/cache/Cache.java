/*
 * Keeps a cache of bitmaps and raw files on external storage, one file per url inside DIR. open
 * must run before writing, because it creates the folder. resolve turns each url into a file path
 * under DIR. A failed write clears the shared isEnable flag, and nothing in this class sets it
 * back to true, so from then on the get methods return null and the add methods return false. All
 * members are static.
 */
package com.renletix.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.renletix.common.Constants;
import com.renletix.common.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Cache {

	static Cache instance = null;
	/**
	 * Shared switch checked by clear and by every get and add method; open and failed writes turn
	 * it off.
	 */
	static boolean isEnable = true;

	public static Cache getInitInstance() {
		if (instance == null) {
			instance = new Cache();
		}
		return instance;
	}

	/**
	 * Returns null until getInitInstance has been called once.
	 */
	public static Cache getInstance() {
		return instance;
	}

	public static File DIR = new File(String.format("%s%s%s%s%s", Environment
			.getExternalStorageDirectory().getAbsolutePath(), File.separator, ".hapoalim", File.separator, "business"));

	public static void open() {
		try {
			if (!DIR.exists()) {
				DIR.mkdirs();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isEnable = false;
		}
	}

	public static void close() {

	}

	/**
	 * Builds DIR/url, then returns null unless its canonical path still lies under DIR, so a url
	 * such as "../x" is rejected.
	 */
	private static File resolve(String url) throws IOException {
		StringBuffer fName = new StringBuffer(DIR.toString());
		fName.append(File.separator);
		fName.append(url);
		File file = new File(fName.toString());
		String base = DIR.getCanonicalPath();
		// The trailing separator stops a sibling folder such as "business2" from passing the
		// prefix test for "business".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(base)) {
			return null;
		}
		return file;
	}

	/**
	 * Returns -1 when the folder cannot be listed, because listFiles returns null and the
	 * exception is caught.
	 */
	public static int getItemCount() {
		int result = -1;
		try {
			result = DIR.listFiles().length;
		} catch (Exception ex) {
			Logger.getLogger(Constants.LOGGER).logp(Level.WARNING, Cache.class.getSimpleName(), "getItemCount", ex.getMessage());
			Util.logStackTrace(ex);
		}
		return result;
	}

	public static void clear() {
		if (isEnable) {
			try {
				File[] files = DIR.listFiles();
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static Bitmap getBitmap(String url) {
		Bitmap res = null;
		if (isEnable && url != null) {
			if (!url.equals("")) {
				try {
					File file = resolve(url);
					if (file != null && file.exists()) {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inPurgeable = true;
						res = BitmapFactory.decodeFile(file.getPath(), opt);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return res;
	}

	public static boolean addBitmap(Bitmap bitmap, String url) {
		boolean result = false;
		if (isEnable) {
			try {
				File file = resolve(url);
				if (file == null) {
					return false;
				}
				FileOutputStream fos = new FileOutputStream(file.getPath(), false);
				try {
					// PNG is lossless, so the quality value 75 is ignored. The existing file is
					// overwritten because append is false.
					bitmap.compress(Bitmap.CompressFormat.PNG, 75, fos);
					fos.flush();
				} finally {
					fos.close();
				}
				result = true;
			} catch (Exception ex) {
				// Any write error, including a null bitmap, disables the cache for the rest of the
				// process.
				isEnable = false;
				ex.printStackTrace();
			}
		}
		return result;
	}

	public static boolean addFile(byte[] ba, String url) {
		boolean result = false;
		if (isEnable) {
			try {
				File file = resolve(url);
				if (file == null) {
					return false;
				}
				FileOutputStream fos = new FileOutputStream(file.getPath(), false);
				try {
					fos.write(ba);
					fos.flush();
				} finally {
					fos.close();
				}
				result = true;
			} catch (Exception ex) {
				isEnable = false;
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The caller owns the returned stream and must close it. Null means there is no such file, the
	 * url is empty or null, or the cache is disabled.
	 */
	public static FileInputStream getFile(String url) {
		FileInputStream fis = null;
		if (isEnable && url != null) {
			if (!url.equals("")) {
				try {
					File file = resolve(url);
					if (file != null && file.exists()) {
						fis = new FileInputStream(file.getPath());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return fis;
	}

}
