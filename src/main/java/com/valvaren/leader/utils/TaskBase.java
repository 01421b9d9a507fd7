/*
 * An AsyncTask that takes its URL and query from a Parser and opens the connection through Http.
 * It reads the body as UTF-8 and passes it to Parser.parserJson, and that return value becomes the
 * task result. On the main thread, onPostExecute gives the result, the stop flag and the parser to
 * the listener. Calling stop before the task ends clears the listener, so onFinish is then not
 * called. The params passed to execute are never read.
 */
package com.valvaren.leader.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.valvaren.leader.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;

/**
 * Runs a GET in the background (the parser's params as the query) and hands the answer to the
 * parser. The result is the parser's code, -10 for an IO failure, or -1 for other failures.
 */
public class TaskBase extends AsyncTask<String, Void, Integer> {

	/**
	 * getUrl, getParam and parserJson are all called from doInBackground, so their code runs off
	 * the main thread.
	 */
	public static interface Parser {
		public String getUrl();
		public String getParam();
		public int parserJson(String json) throws JSONException;
	}

	private Context mContext;
	private Parser mParser;
	private OnTaskFinishListener mListener;
	/**
	 * Set only by stop.
	 */
	private boolean mIsStop;

	public TaskBase(Context context, Parser parser, OnTaskFinishListener listener) {
		mContext = context;
		mParser = parser;
		mListener = listener;
	}

	public OnTaskFinishListener getListener() {
		return mListener;
	}

	public void setParser(Parser parser) {
		mParser = parser;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// A missing parser or an empty URL gives -1, and no connection is opened.
		if (mParser == null) return -1;
		try {
			String url = mParser.getUrl();
			if (url == null || url.length() == 0) return -1;
			HttpURLConnection conn = new Http().getHttpURLConnection(mContext, url, mParser.getParam());
			// A null connection from Http is counted as a network failure, -10.
			if (conn == null) return -10;
			try {
				// Any status other than 200 also gives -10, so the parser only receives successful
				// bodies.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return -10;
				return mParser.parserJson(read(conn.getInputStream()));
			} finally {
				// Runs on every path once the connection exists, including when the parser throws.
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -10;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Collects the whole stream in 4 KB chunks and decodes it once at the end, so a multi-byte
	 * character split across two chunks stays whole.
	 */
	private static String read(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = is.read(buf)) != -1) out.write(buf, 0, len);
		is.close();
		return out.toString("UTF-8");
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (mListener != null) mListener.onFinish(result, mIsStop, mParser);
		// This also runs after stop, because stop clears only the listener.
		if ((result == -100 || result == 900) && MainActivity.getInstance() != null) {
			MainActivity.getInstance().mHandler.sendEmptyMessage(1002);
		}
	}

	public void stop() {
		mIsStop = true;
		mListener = null;
	}

	public static interface OnTaskFinishListener {
		public void onFinish(int result, boolean isStop, Parser parser);
	}
}
