package com.valvaren.leader.http.builder;

import com.valvaren.leader.http.request.RequestCall;
import com.valvaren.leader.utils.Http;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/** A POST sending its params as a form, or as multipart once a file is added. */
public class PostFormBuilder {
	private String mUrl;
	private Map<String, String> mParams = new LinkedHashMap<>();
	private Map<String, String> mHeaders = new LinkedHashMap<>();
	private List<FileInput> mFiles = new ArrayList<>();

	public PostFormBuilder url(String url) {
		mUrl = url;
		return this;
	}

	public PostFormBuilder addParams(String key, String val) {
		mParams.put(key, val);
		return this;
	}

	public PostFormBuilder params(Map<String, String> params) {
		mParams.putAll(params);
		return this;
	}

	public PostFormBuilder addHeader(String key, String val) {
		mHeaders.put(key, val);
		return this;
	}

	/** Adds a file part named name, sent with the file name filename. */
	public PostFormBuilder addFile(String name, String filename, File file) {
		mFiles.add(new FileInput(name, filename, file));
		return this;
	}

	public RequestCall build() {
		RequestBody body;
		if (mFiles.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> param : mParams.entrySet()) {
				// A null value goes as an empty one.
				form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
			}
			body = form.build();
		} else {
			MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> param : mParams.entrySet()) {
				// As in Http2, parameters with a null value are left out of the multipart body.
				if (param.getValue() != null) {
					multi.addFormDataPart(param.getKey(), param.getValue());
				}
			}
			for (FileInput input : mFiles) {
				String type = URLConnection.guessContentTypeFromName(input.mFilename);
				RequestBody fileBody = RequestBody.create(input.mFile,
						MediaType.parse(type == null ? "application/octet-stream" : type));
				multi.addFormDataPart(input.mKey, input.mFilename, fileBody);
			}
			body = multi.build();
		}
		Request.Builder builder = new Request.Builder().url(Http.realUrl(mUrl)).post(body);
		RequestCall.addHeaders(builder, mHeaders);
		return new RequestCall(mUrl, builder.build());
	}

	private static class FileInput {
		String mKey;
		String mFilename;
		File mFile;

		FileInput(String key, String filename, File file) {
			mKey = key;
			mFilename = filename;
			mFile = file;
		}
	}
}
