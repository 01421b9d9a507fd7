/*
 * Gathers a url, a string body and its media type through chained setters that only store them.
 * build, called last after all three are set, wraps them in a POST and hands it to a RequestCall.
 */
package com.valvaren.leader.http.builder;

import com.valvaren.leader.http.request.RequestCall;
import com.valvaren.leader.utils.Http;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** A POST whose body is the content with its media type. */
public class PostStringBuilder {
	private String mUrl;
	private String mContent;
	private MediaType mMediaType;

	public PostStringBuilder url(String url) {
		mUrl = url;
		return this;
	}

	public PostStringBuilder content(String content) {
		mContent = content;
		return this;
	}

	public PostStringBuilder mediaType(MediaType mediaType) {
		mMediaType = mediaType;
		return this;
	}

	public RequestCall build() {
		// Only the request that is sent goes through realUrl. RequestCall keeps the url as given,
		// for its cookie rules.
		Request request = new Request.Builder().url(Http.realUrl(mUrl))
				.post(RequestBody.create(mContent, mMediaType)).build();
		return new RequestCall(mUrl, request);
	}
}
