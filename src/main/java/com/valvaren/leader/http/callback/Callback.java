package com.valvaren.leader.http.callback;

import okhttp3.Call;
import okhttp3.Response;

/** The answer of a request: parsed on OkHttp's thread, reported on the main thread. */
public abstract class Callback<T> {

	/** Turns a successful response into the result; runs on OkHttp's thread. */
	public abstract T parseNetworkResponse(Response response, int id) throws Exception;

	/** Download progress (0 to 1) of total bytes. */
	public void inProgress(float progress, long total, int id) {
	}

	public abstract void onError(Call call, Exception e, int id);

	public abstract void onResponse(T response, int id);
}
