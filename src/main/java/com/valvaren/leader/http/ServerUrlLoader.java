package com.valvaren.leader.http;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.valvaren.leader.utils.Http;

import java.io.InputStream;

/** Glide's network loads, sent to the server setting (Http.realUrl) like the app's other requests. */
public class ServerUrlLoader implements ModelLoader<GlideUrl, InputStream> {
	private final HttpGlideUrlLoader mLoader = new HttpGlideUrlLoader();

	/** Puts this loader in place of Glide's own url loader; called once when the app starts. */
	public static void register(Context context) {
		Glide.get(context).getRegistry().replace(GlideUrl.class, InputStream.class,
				new ModelLoaderFactory<GlideUrl, InputStream>() {
					@Override
					public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
						return new ServerUrlLoader();
					}

					@Override
					public void teardown() {
					}
				});
	}

	@Override
	public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
		GlideUrl url = new GlideUrl(Http.realUrl(model.toStringUrl()), model::getHeaders);
		return mLoader.buildLoadData(url, width, height, options);
	}

	@Override
	public boolean handles(GlideUrl model) {
		return true;
	}
}
