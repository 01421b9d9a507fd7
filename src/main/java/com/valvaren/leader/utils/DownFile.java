/*
 * Locates downloaded files on local storage by type and URL and decodes images from them. Two
 * static soft-reference caches are keyed by URL: one holds full-size bitmaps and the other holds
 * downscaled thumbnails (maxWidth > 0). getImg checks the matching cache first, then decodes the
 * file at the path getPathFromName builds, and stores the result back in that cache. Each instance
 * holds one download's type, owner id and URL, plus a file name taken from the URL's last path
 * segment.
 */
package com.valvaren.leader.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class DownFile {

	public static final int TYPE_HEAD = 1;
	public static final int TYPE_ART_IMG = 2;
	public static final int TYPE_DOMAIN = 3;
	public static final int TYPE_NOTE = 4;
	public static final int TYPE_CUP = 5;
	public static final int TYPE_SHOP_ICON = 10;//图标
	public static final int TYPE_SHOP_IMG = 11;//内容图
	public static final int TYPE_FLASH_IMG = 12;
	public static final int TYPE_MUSIC = 20;//音乐

	public static final int OWNER_ME = -1000;
	public static final int OWNER_COLLECT = -1001;
	public static final int OWNER_COMMENT = -1002;
	public static final int OWNER_SERVICE = -1010;
	public static final int OWNER_READ = -1005;
	public String mUrl;
	public String mName;
	public String mDesc;
	public int mType;
	//下载所属ID（会据此来判断任务）
	//为负数时为功能类型
	public long mOwnerId;

	//图片软引用缓存
	private static HashMap<String,SoftReference<Bitmap>> mIamgeCache = new HashMap<String,SoftReference<Bitmap>>();
	/**
	 * Keyed by the same URLs as the full-size cache but kept apart, so a thumbnail never answers a
	 * full-size request or the reverse.
	 */
	private static HashMap<String,SoftReference<Bitmap>> mThumbImgCache = new HashMap<String,SoftReference<Bitmap>>();

	public DownFile(int type, long ownerId, String url){
		this(type, ownerId, url, null);
	}

	public DownFile(int type, long ownerId, String url, String desc){
		this.mType = type;
		this.mOwnerId = ownerId;
		this.mUrl = url;
		// mName stays null when url is null, because getName would throw on a null string.
		if(url!=null)mName = getName(url);
		this.mDesc = desc;
	}


	/*
	 * 获取图片Drawable；先查内存缓存，没有则读取本地文件
	 */
	public static Drawable getImg(int type, String url){
		return getImg(type, url, 0);
	}
	public static Drawable getImg(int type, String url, int maxWidth){
		if (url == null||url.length()==0 || url.equals("null"))return null;

		Drawable draw = getImgFromCache(type, url, maxWidth);
		if (draw != null) return draw;

		Bitmap bitmap = getImgFromFile(type, url, maxWidth);
		if (bitmap == null) return null;
		// The cache is chosen by the sign of maxWidth only, so the same URL decoded at different
		// positive widths shares one thumbnail entry, and the last one stored is returned.
		if(maxWidth>0)mThumbImgCache.put(url, new SoftReference<Bitmap>(bitmap));
		else mIamgeCache.put(url, new SoftReference<Bitmap>(bitmap));
		return new BitmapDrawable(bitmap);
	}
	/*
	 * 从内存缓存中取图片
	 */
	public static Drawable getImgFromCache(int type, String url) {
		return getImgFromCache(type, url, 0);
	}
	public static Drawable getImgFromCache(int type, String url, int maxWidth) {
		SoftReference<Bitmap> re=null;
		if(maxWidth>0)re = mThumbImgCache.get(url);
		else re = mIamgeCache.get(url);
		// The collector may clear a soft reference under memory pressure, so both the entry and
		// its referent must be present. A cleared entry falls through to a reload from the file.
		if (re != null && re.get() != null) {
			return new BitmapDrawable(re.get());
		}
		return null;
	}
	public static Bitmap getImgFromFile(int type, String url){
		return getImgFromFile(type, url, 0);
	}
	public static String getPath(DownFile df) {
		return getPathFromName(df.mType, df.mName);
	}
	public static String getPath(int type, String url) {
		return getPathFromName(type, getName(url));
	}
	public static String getPathFromName(int type, String name){
		String path = Util.PATH_BASE + "/." + type + "/" + name;
		if(type==TYPE_SHOP_ICON){
			// Shop icons use the directory of type 11 (PATH_BASE/.11/name), which is also where
			// shop content images go.
			path = Util.PATH_BASE + "/." + (type+1) + "/" + name;
		}else if(type == TYPE_MUSIC){
			path = Util.PATH_READ_MUSIC + "/" + name;
		}
		return path;
	}
	public static Bitmap getImgFromFile(int type, String url, int maxWidth){
		String path = getPath(type, url);
		return getImgFromFilePath(type, path, maxWidth);
	}
	public static Bitmap getImgFromFilePath(int type, String path, int maxWidth) {

		File file = new File(path);
		if (!file.exists() || file.length() <= 0) {
			return null;
		}

		Bitmap bitmap = null;
		try {
			if (type == TYPE_HEAD) {
				int size = 48;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass decodes only the dimensions into outWidth and outHeight, so the
				// sample size can be picked before any pixels are allocated.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inJustDecodeBounds = false;
				if (options.outHeight > options.outWidth) {
					// Scales the longer side toward 96 px. For example, 480x300 gives 480/96 = 5,
					// which BitmapFactory rounds down to the power of two 4, so it decodes at
					// about 120x75. Sides under 192 give 0 or 1, which both mean no subsampling.
					size = (int) ((float) options.outHeight / 96);
				} else {
					size = (int) ((float) options.outWidth / 96);
				}
				options.inSampleSize = size;
				bitmap = BitmapFactory.decodeFile(path, options);
			}else if (type == TYPE_SHOP_ICON) {
				int size = 96;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inJustDecodeBounds = false;
				// Shop icons scale by height alone. A 384 px tall icon gives 4 and decodes about
				// 96 px tall.
				size = (int) ((float) options.outHeight / 96);
				options.inSampleSize = size;
				bitmap = BitmapFactory.decodeFile(path, options);
			} else if(maxWidth > 0){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inJustDecodeBounds = false;
				// Example: width 1000 with maxWidth 300 gives 3.33, which is truncated to 3 and
				// then rounded down by the decoder to 2, so the result is 500 px wide.
				float size = options.outWidth / (float)maxWidth;
				options.inSampleSize = (int) size;
				bitmap = BitmapFactory.decodeFile(path, options);
			} else {
				bitmap = BitmapFactory.decodeFile(path);
			}
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (bitmap == null) return null;
		return bitmap;
	}
	public static Drawable getImgFromAssets(Context mContext, String url){
		try {
			AssetManager am = mContext.getResources().getAssets();
			int pos = url.lastIndexOf('/');
			// Only URLs whose last slash is at index 5 or later are mapped. The file name after
			// that slash is opened under the fw asset folder.
			if(pos<5)return null;
			String path = "fw/" + url.substring(pos+1);
			InputStream is = am.open(path);
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
			// Asset images go into the full-size cache under the URL, so later getImg calls with
			// maxWidth 0 hit that cache without reading storage.
			mIamgeCache.put(url, new SoftReference<Bitmap>(bitmap));
			return new BitmapDrawable(bitmap);
		} catch(Exception e) {
		}
		return null;
	}
		
	/**
	 *取得URL中的文件名
	 */
	public static String getName(String url) {

		int pos = url.lastIndexOf('/');
		if (pos < 0) return url;
		return url.substring(pos+1, url.length());


	}

}
