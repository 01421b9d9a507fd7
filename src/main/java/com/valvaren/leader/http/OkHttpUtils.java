package com.valvaren.leader.http;

import android.os.Handler;
import android.os.Looper;

import com.valvaren.leader.http.builder.GetBuilder;
import com.valvaren.leader.http.builder.PostFormBuilder;
import com.valvaren.leader.http.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

/**
 * The entry of the app's OkHttp requests: get() puts its params in the query, post() sends a form
 * (multipart once a file is added) and postString() sends its content with its media type.
 * All requests share one client; the callbacks run on the main thread.
 */
public class OkHttpUtils {
	private static OkHttpClient mClient;
	private static Handler mHandler;

	/** Sets the shared client (for example one carrying the cache interceptor). */
	public static void initClient(OkHttpClient client) {
		mClient = client;
	}

	public static synchronized OkHttpClient getOkHttpClient() {
		if (mClient == null) {
			mClient = new OkHttpClient();
		}
		return mClient;
	}

	/** Runs r on the main thread. */
	public static synchronized void runOnMain(Runnable r) {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}
		mHandler.post(r);
	}

	public static GetBuilder get() {
		return new GetBuilder();
	}

	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}

	public static PostStringBuilder postString() {
		return new PostStringBuilder();
	}
}
