/*
 * Builds a GET RequestCall. The url is mapped through Http.realUrl, each param becomes a query
 * parameter in insertion order, and the headers are added through RequestCall.addHeaders.
 */
package com.valvaren.leader.http.builder;

import com.valvaren.leader.http.request.RequestCall;
import com.valvaren.leader.utils.Http;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** A GET whose params go into the query of the url. */
public class GetBuilder {
	private String mUrl;
	private Map<String, String> mParams = new LinkedHashMap<>();
	private Map<String, String> mHeaders = new LinkedHashMap<>();

	public GetBuilder url(String url) {
		mUrl = url;
		return this;
	}

	public GetBuilder addParams(String key, String val) {
		// A repeated key replaces the earlier value instead of adding a second query parameter.
		mParams.put(key, val);
		return this;
	}

	public GetBuilder addHeader(String key, String val) {
		mHeaders.put(key, val);
		return this;
	}

	public RequestCall build() {
		// HttpUrl.get throws IllegalArgumentException when the mapped url is not a valid http or
		// https url, so url() must be set before build.
		HttpUrl.Builder url = HttpUrl.get(Http.realUrl(mUrl)).newBuilder();
		for (Map.Entry<String, String> param : mParams.entrySet()) {
			url.addQueryParameter(param.getKey(), param.getValue());
		}
		Request.Builder builder = new Request.Builder().url(url.build());
		RequestCall.addHeaders(builder, mHeaders);
		// RequestCall gets the url as passed to url(), not the mapped one.
		return new RequestCall(mUrl, builder.build());
	}
}
