/*
 * Caches bitmaps in memory in a map keyed by uri, with the disk Cache behind it when the
 * "persistent_cache" environment flag is set. The two get methods check memory first, then disk,
 * and store each hit in the map. The version that takes a ControlState can also decode a bundled
 * asset. put writes to memory and, the first time a key is seen, to disk. Any uri containing
 * "nocache", in any letter case, skips the disk layer.
 */
package com.renletix.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renletix.common.Environment;
import com.renletix.common.Util;
import com.renletix.hbusiness.ActivityBase;
import com.renletix.state.ControlState;

import java.io.InputStream;
import java.util.Hashtable;

public class ResourceCache {

	public static void open() {
		Cache.open();
	}

	private static final Hashtable _cache = new Hashtable();

	public static void clear() {
		synchronized (_cache) {
			_cache.clear();
		}
	}

	public static Bitmap get(String uri, ControlState cs) {
		if (Util.isNullOrEmpty(uri))
			return null;
		else {
			Object res = _cache.get(uri);
			if ((res != null) && (res instanceof Bitmap)) {
				// A recycled bitmap cannot be drawn, so it counts as a miss and falls through to
				// the disk lookup.
				if (((Bitmap) res).isRecycled()) {
					res = null;
				} else {
					return (Bitmap) res;
				}
			}
			if (Environment.getValue("persistent_cache", false)) {
				if (uri.toLowerCase().indexOf("nocache") < 0) {
					// Remote "http" uris are never read from disk here.
					if (!uri.startsWith("http")) {
						res = Cache.getBitmap(uri);
						if (res != null) {
							_cache.put(uri, res);
							return (Bitmap) res;
						} else {

							if (Environment.getValue("preloaded-from-assets", false)) {
								StringBuffer assetName = null;

								try {
									String[] parts = Util.split(uri, ".");
									BitmapFactory.Options opt = new BitmapFactory.Options();
									opt.inPurgeable = true;
									opt.inScaled = true;
									opt.outWidth = cs.getWidth();
									opt.outHeight = cs.getHeight();

									// asset name is built from the last parts of the dotted path
									if (uri.endsWith(".wgx")) {
										if (parts.length > 3) {
											assetName = new StringBuffer("images/");
											assetName.append(parts[parts.length - 3]);
											assetName.append(".");
											assetName.append(parts[parts.length - 2]);
										} else {
											return null;
										}
									} else {
										if (parts.length > 2) {
											assetName = new StringBuffer("images/");
											assetName.append(parts[parts.length - 2]);
											assetName.append(".");
											assetName.append(parts[parts.length - 1]);
										} else {
											assetName = new StringBuffer("images/");
											assetName.append(uri);
										}
									}
									try {
										InputStream in = ActivityBase.getInstance().getAssets().open(assetName.toString());
										res = BitmapFactory.decodeStream(in, null, opt);
										in.close();
										_cache.put(uri, res);
										return (Bitmap) res;
									} catch (Exception ex) {
										return null;
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					}
				}
			}
			return null;
		}
	}

	/**
	 * Unlike the other get, it does not treat recycled bitmaps as misses and does not check for
	 * http or assets.
	 */
	public static Bitmap get(String uri) {
		synchronized (_cache) {
			Object res = _cache.get(uri);
			if ((res != null) && (res instanceof Bitmap)) {
				return (Bitmap) res;
			}
			if (Environment.getValue("persistent_cache", false)) {
				if (uri.toLowerCase().indexOf("nocache") < 0) {
					res = Cache.getBitmap(uri);
					if (res != null) {
						_cache.put(uri, res);
						return (Bitmap) res;
					}
				}
			}
			return null;
		}
	}

	public static void put(String uri, Bitmap img) {
		synchronized (_cache) {
			Object previous = _cache.put(uri, img);
			// Disk is written only when the key was new in memory, so replacing an existing key
			// changes only the in-memory copy.
			if (Environment.getValue("persistent_cache", false) && (previous == null)) {
				if (uri.toLowerCase().indexOf("nocache") < 0)
					Cache.addBitmap(img, uri);
			}
		}
	}
}
