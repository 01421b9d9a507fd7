package com.valvaren.leader.http.request;

import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.Callback;
import com.valvaren.leader.utils.Http;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** A built request; execute sends it on the shared client and answers the callback on the main thread. */
public class RequestCall {
	private String mUrl;
	private Request mRequest;

	/** url is the address as the caller gave it (before the server setting), request the one sent. */
	public RequestCall(String url, Request request) {
		mUrl = url;
		// like Http's connections, every request but /salt carries the session cookie once logged in
		if (Http.mCookie != null && request.header("Cookie") == null && !Http.hasCookie(url) && url.indexOf("/salt") < 0) {
			request = request.newBuilder().header("Cookie", Http.mCookie).build();
		}
		mRequest = request;
	}

	/** Adds the headers that have a value. */
	public static void addHeaders(Request.Builder builder, Map<String, String> headers) {
		for (Map.Entry<String, String> header : headers.entrySet()) {
			if (header.getValue() != null) {
				builder.addHeader(header.getKey(), header.getValue());
			}
		}
	}

	public <T> void execute(final Callback<T> callback) {
		final int id = 0;
		// The rule of Http2: the session cookie goes with every request that carries none, but to
		// /salt and to the addresses that set it.
		if (mRequest.header("Cookie") == null && Http.mCookie != null && !Http.hasCookie(mUrl) && mUrl.indexOf("/salt") < 0) {
			mRequest = mRequest.newBuilder().header("Cookie", Http.mCookie).build();
		}
		OkHttpUtils.getOkHttpClient().newCall(mRequest).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				sendError(callback, call, e, id);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					if (!response.isSuccessful()) {
						sendError(callback, call, new IOException("request failed, response code is " + response.code()), id);
						return;
					}
					keepCookie(response);
					final T result = callback.parseNetworkResponse(response, id);
					OkHttpUtils.runOnMain(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(result, id);
						}
					});
				} catch (Exception e) {
					sendError(callback, call, e, id);
				} finally {
					response.close();
				}
			}
		});
	}

	/** The rule of Http2: login and registration keep the last Set-Cookie of a 200 answer, /salt the first. */
	private void keepCookie(Response response) {
		if (response.code() != 200) {
			return;
		}
		List<String> cookies = response.headers("Set-Cookie");
		if (cookies.isEmpty()) {
			return;
		}
		if (Http.hasCookie(mUrl)) {
			Http.mTmpCookie = cookies.get(cookies.size() - 1);
		}
		if (mUrl.indexOf("/salt") > 0) {
			Http.mTmpCookie = cookies.get(0);
		}
	}

	private static void sendError(final Callback<?> callback, final Call call, final Exception e, final int id) {
		OkHttpUtils.runOnMain(new Runnable() {
			@Override
			public void run() {
				callback.onError(call, e, id);
			}
		});
	}
}
