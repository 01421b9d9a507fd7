package com.valvaren.leader.http.callback;

import okhttp3.Response;

/** Answers the body of the response as a string. */
public abstract class StringCallback extends Callback<String> {
	@Override
	public String parseNetworkResponse(Response response, int id) throws Exception {
		return response.body().string();
	}
}
