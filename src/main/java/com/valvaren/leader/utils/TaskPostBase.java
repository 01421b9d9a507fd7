/*
 * Runs one HTTP POST on a background thread and turns the response into an int result code. The
 * ParserPost supplies the URL, fills the parameter list and parses the response text into the
 * code; onPostExecute then hands that code to the listener on the main thread.
 */
package com.valvaren.leader.utils;

import android.os.AsyncTask;

import com.valvaren.leader.activity.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TaskPostBase extends AsyncTask<String, Void, Integer> {

	public static interface ParserPost {
		public int parserJson(String result) throws JSONException;
		public String getUrl();	// 获取路径
		public boolean getParam(List<Http2.PostParam> listParam);	// 获取参数
	}

	private ParserPost mParser;
	private OnTaskPostFinishListener mListener;
	private boolean mIsStop;

	public TaskPostBase (ParserPost parser, OnTaskPostFinishListener listener) {
		mParser = parser;
		mListener = listener;
	}

	public void setParser(ParserPost parser) {
		mParser = parser;
	}

	public OnTaskPostFinishListener getListener() {
		return mListener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// Returns -1 for no parser, an empty URL, a null response or any failure other than IO,
		// and -10 for an IOException.
		if (mParser == null) return -1;
		try {
			String url = mParser.getUrl();
			if (url == null || url.length() == 0) return -1;
			List<Http2.PostParam> listParam = new ArrayList<Http2.PostParam>();
			// getParam fills listParam, and its boolean result goes to postRequest as the third
			// argument.
			String result = Http2.postRequest(url, listParam, mParser.getParam(listParam));
			if(result != null) return mParser.parserJson(result);
		} catch (IOException e) {
			e.printStackTrace();
			return -10;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (mListener != null) mListener.onFinish(result, mIsStop, mParser);
		// Codes -100 and 900 also send message 1002 to the MainActivity handler, after the
		// listener has run and whether or not a listener is set.
		if(result == -100 || result == 900){
			MainActivity.getInstance().mHandler.sendEmptyMessage(1002);
		}
	}

	/**
	 * Clearing the listener drops a stopped task's result; the request itself keeps running.
	 */
	public void stop() {
		mIsStop = true;
		mListener = null;
	}

	public static interface OnTaskPostFinishListener {
		public void onFinish(int result, boolean isStop, ParserPost parser);
	}

}
