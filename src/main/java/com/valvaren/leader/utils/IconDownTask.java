/*
 * Downloads icon and image files one at a time on a background AsyncTask and announces each new
 * file with an in-app broadcast. Callers queue DownFile items with loadFile (tail) or
 * loadFileFirst (head). The worker waits on that same list as a monitor, takes the head, downloads
 * it to a ".bak" file and renames it into place. start() must run before getInstance() returns an
 * object, and stop() clears the queue and wakes the worker so its loop ends.
 */
package com.valvaren.leader.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.valvaren.leader.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.LinkedList;

public class IconDownTask {

	private LinkedList<DownFile> mList = new LinkedList<DownFile>();
	private byte[] buf = new byte[4096];
	private Context mContext;
	/**
	 * Read by both the download loop and the worker loop; once false, each finishes its current
	 * step and exits.
	 */
	private boolean mIsRun = true;
	
	private static IconDownTask mInstance;
	
	public static IconDownTask getInstance() {
		return mInstance;
	}
	
	public static void start() {
		// A stopped instance is replaced rather than restarted; its old worker exits on its own
		// after the wake-up sent in stop().
		if (mInstance == null || !mInstance.mIsRun) {
			mInstance = new IconDownTask();
		}
	}
	
	public static void stop() {
		try {
			mInstance.mIsRun = false;
			// notify wakes a worker blocked in wait() so it sees that mIsRun is false.
			synchronized (mInstance.mList) {
				mInstance.mList.clear();
				mInstance.mList.notify();			
			}
		} catch (Exception e) {
		}
	}
	
	public static String hasFile(DownFile tmp) {
		String path = DownFile.getPath(tmp);		
		if (new File(path).exists()) {
			return path;
		}
		
		return null;
	}
	
	public void loadFile(DownFile file) {
		synchronized (mList) {
			mList.add(file);
			mList.notify();
		}
	}
	
	public void loadFileFirst(DownFile file) {
		synchronized (mList) {
			mList.add(0, file);
			mList.notify();
		}
	}
	
	private IconDownTask() {
		mContext = App.getInstance().getBaseContext();
		new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private boolean load(Context content, String url, String path) {
		File file = new File(path);		
		// An existing file returns false, so no broadcast is sent for files already on disk.
		if (file.exists()) {
			return false;
		}
		
		Util.openOrCreatDir(file.getParent());
		String f2 = null;
		InputStream is = null;
		OutputStream os = null;
		HttpURLConnection conn = null;
		
		try {
			f2 = path + ".bak";
			
			file = new File(f2);
			Http http = new Http();
			
			conn = http.getHttpURLConnection(content, url, null);
			if (conn == null)
				return false;
			
			is = conn.getInputStream();
			os = new FileOutputStream(file);
			
			int len = 0;
			while (mIsRun && (len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
			
			os.flush();
			os.close();
			int code = conn.getResponseCode();
			conn.disconnect();
			
			// A stop during the transfer leaves a partial file, which is deleted here.
			if (!mIsRun) {
				file.delete();
			} else {
				if (HttpURLConnection.HTTP_OK == code) {
					// Dropping the last four characters strips ".bak", e.g. "img/a.png.bak"
					// becomes "img/a.png".
					file.renameTo(new File(f2.substring(0, f2.length() - 4)));
					return true;
				} else {
					file.delete();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return false;
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {
			}
			try {
				if (os != null) os.close();
			} catch (IOException e) {
			}
			if (conn != null) conn.disconnect();
		}
			
		return false;
	}
	
	private class LoadTask extends AsyncTask<Integer, DownFile, Integer> {		
		
		@Override
		protected Integer doInBackground(Integer ... params) {
			while (mIsRun) {
				DownFile df = null;
				
				synchronized (mList) {
					if (mList.size() == 0) {
						try {
							mList.wait();
						} catch (Exception ee) {
						}
						// Loops back to re-check mIsRun, so a notify from stop() ends the thread
						// while one from loadFile picks up the new item.
						continue;
					}
					
					df = mList.removeFirst();
				}
				
				String path = DownFile.getPath(df);
				boolean ok = false;
				
				// Items with a missing URL, a URL of 10 characters or fewer, or no path are
				// dropped without a broadcast.
				if (df.mUrl != null && df.mUrl.length() > 10 && path != null) {
					String url;
					if (df.mUrl.startsWith("http:")) {
						url = df.mUrl;
					} else {
						url = "http://203.0.113.10" + df.mUrl;
					}
					ok = load(mContext, url, path);
				}
				
				if (ok) {
					publishProgress(df);
				}
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(DownFile... values) {
			// Runs on the main thread, once per file that downloaded successfully.
			DownFile file = values[0];
			
			Intent br = new Intent();			
			br.putExtra("url", file.mUrl);
			br.putExtra("owner", file.mOwnerId);
			br.putExtra("type", file.mType);
			br.putExtra("desc", file.mDesc);
			
			// owner -1001 marks collection images; types 10 and 11 are shop icon and shop image
			if (file.mOwnerId == -1001L) {
				br.setAction("com.valvaren.COLLET_IMG");
			} else if (file.mType == 10) {
				br.setAction("com.valvaren.SHOP_ICON");
			} else if (file.mType == 11) {
				br.setAction("com.valvaren.SHOP_IMG");
			} else {
				br.setAction("com.valvaren.MAIN_IMG");
			}
			
			// Limits delivery to receivers in this app's own package.
			br.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(br);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
		}
	}
}
