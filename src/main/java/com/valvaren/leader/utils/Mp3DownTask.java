/*
 * Downloads audio files one at a time on a background AsyncTask and reports progress through
 * in-app broadcasts that carry the Mp3File itself. getInstance() creates the singleton and its
 * worker on first use. Callers queue items at the tail or head of mList, and the worker waits on
 * that list until an item arrives. For each item, a throwaway MediaPlayer reads the track length
 * while the file streams into a ".bak" copy that is renamed on success. Progress, failure and
 * completion are each signalled through mDownSize before a broadcast.
 */
package com.valvaren.leader.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.valvaren.leader.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.LinkedList;

public class Mp3DownTask {

	private LinkedList<Mp3File> mList = new LinkedList<Mp3File>();
	private byte[] buf = new byte[2048];
	private Context mContext;
	private boolean mIsRun = true;
	
	private static Mp3DownTask mInstance;
	
	public static Mp3DownTask getInstance() {
		if (mInstance == null) {
			mInstance = new Mp3DownTask();
		}
		
		return mInstance;
	}
	
	public static void stop() {
		try {
			mInstance.mIsRun = false;
			synchronized (mInstance.mList) {
				mInstance.mList.clear();
				mInstance.mList.notify();			
			}
			// Clearing the singleton lets the next getInstance() build a new instance with its own
			// worker.
			mInstance = null;
		} catch (Exception e) {
		}
	}
	
	public static String hasFile(Mp3File tmp) {
		String path = Mp3File.getPath(tmp);		
		if (new File(path).exists()) {
			return path;
		}
		
		return null;
	}
	
	public void loadFile(Mp3File file) {
		synchronized (mList) {
			mList.add(file);
			mList.notify();
		}
	}
	
	public void loadFileFirst(Mp3File file) {
		synchronized (mList) {
			mList.add(0, file);
			mList.notify();
		}
	}
	
	private Mp3DownTask() {
		mContext = App.getInstance().getBaseContext();
		new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private class LoadTask extends AsyncTask<Integer, Mp3File, Integer> {
		
		/**
		 * The item being processed, used only inside doInBackground.
		 */
		private Mp3File mCurFile;
		
		@Override
		protected Integer doInBackground(Integer ... params) {
			while (mIsRun) {
				synchronized (mList) {
					if (mList.size() == 0) {
						try {
							mList.wait();
						} catch (Exception ee) {
						}
						continue;
					}
					
					mCurFile = mList.removeFirst();
				}
				
				String path = Mp3File.getPath(mCurFile);
				
				if (mCurFile.mUrl != null && mCurFile.mUrl.length() > 10 && path != null) {
					String url;
					if (mCurFile.mUrl.startsWith("http:")) {
						url = mCurFile.mUrl;
					} else {
						url = "http://203.0.113.10" + mCurFile.mUrl;
					}
					load(mContext, mCurFile, url, path);
				}
			}
			
			return null;
		}
		
		private boolean load(Context content, Mp3File mp3, String url, String path) {
			File file = new File(path);		
			// An existing target returns false without any broadcast.
			if (file.exists()) {
				return false;
			}
			
			Util.openOrCreatDir(file.getParent());
			
			// prepare a throwaway player only to read the track duration
			final Mp3File target = mp3;
			try {
				MediaPlayer tmp = new MediaPlayer();
				tmp.setDataSource(url);
				tmp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						// A duration already set on the item is kept.
						if (target.mDuration == 0) {
							target.mDuration = mp.getDuration();
						}
						
						try {
							mp.release();
						} catch (Exception ee) {
						}
					}
				});
				tmp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						try {
							mp.release();
						} catch (Exception ee) {
						}
						return true;
					}
				});
				tmp.prepareAsync();
			} catch (Exception ee) {
			}
			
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
				// getContentLength() gives -1 when the server sends no length.
				mp3.mFileSize = conn.getContentLength();
				
				os = new FileOutputStream(file);
				
				int len = 0, sum = 0;
				long curtm, sendtm = 0;
				
				while (mIsRun && (len = is.read(buf)) != -1) {
					os.write(buf, 0, len);
					sum += len;
					
					// Holds the bytes written so far; del later sets it to -1 and downOk to the
					// finished marker.
					mp3.mDownSize = sum;
					
					curtm = System.currentTimeMillis();
					// Sends at most one progress broadcast per 400 ms. sendtm starts at 0, so the
					// first chunk always broadcasts; of chunks arriving 100, 300 and 450 ms after
					// it, only the 450 ms one broadcasts.
					if ((curtm - sendtm) > 400) {
						sendtm = curtm;
						sendBroad(mp3);
					}
				}
				
				os.flush();
				os.close();
				int code = conn.getResponseCode();
				conn.disconnect();
				
				// A stop mid-transfer discards the partial file and broadcasts the -1 state.
				if (!mIsRun) {
					del(file, mp3);
				} else {
					if (HttpURLConnection.HTTP_OK == code) {
						downOk(file, mp3, f2);
						return true;
					} else {
						del(file, mp3);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (os != null) {
					try {
						os.close();
					} catch (IOException ee) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException ee) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
				del(file, mp3);
				return false;
			}
				
			return false;
		}
		
		private void del(File f, Mp3File m) {
			f.delete();
			m.mDownSize = -1;
			sendBroad(m);
		}
		
		private void downOk(File f, Mp3File m, String old) {
			// Removing the last four characters strips the ".bak" suffix added in load.
			f.renameTo(new File(old.substring(0, old.length() - 4)));
			// -200 marks a finished download
			m.mDownSize = -200;
			sendBroad(m);
		}
		
		/**
		 * Sent straight from the worker thread rather than through onProgressUpdate; receivers are
		 * limited to this app's package.
		 */
		private void sendBroad(Mp3File mp3) {
			Intent br = new Intent();			
			br.putExtra("mp3", mp3);			
			br.setAction("com.valvaren.MUSIC_DOWNING");
			br.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(br);
		}
		
		@Override
		protected void onProgressUpdate(Mp3File ... values) {
			
		}
		
		@Override
		protected void onPostExecute(Integer result) {
		}
	}
}
