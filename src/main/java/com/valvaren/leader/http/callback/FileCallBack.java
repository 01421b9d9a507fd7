/*
 * Streams the response body into dir/name, creating the directory when it is absent. After each
 * chunk it queues an inProgress call with the fraction written so far. The finished File is the
 * result that RequestCall passes on to onResponse.
 */
package com.valvaren.leader.http.callback;

import com.valvaren.leader.http.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** Saves the body of the response to dir/name, reporting the progress on the main thread. */
public abstract class FileCallBack extends Callback<File> {
	private String mDestFileDir;
	private String mDestFileName;

	public FileCallBack(String destFileDir, String destFileName) {
		mDestFileDir = destFileDir;
		mDestFileName = destFileName;
	}

	@Override
	public File parseNetworkResponse(Response response, final int id) throws Exception {
		ResponseBody body = response.body();
		final long total = body.contentLength();
		File dir = new File(mDestFileDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, mDestFileName);
		InputStream is = body.byteStream();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			byte[] buf = new byte[2048];
			long sum = 0;
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				sum += len;
				// Each chunk gets its own final copy, so every queued Runnable reports the sum at
				// the time it was queued, not a later value from the loop.
				final long finalSum = sum;
				OkHttpUtils.runOnMain(new Runnable() {
					@Override
					public void run() {
						// With an unknown length (total -1 or 0) the fraction stays 0. With 4096
						// of 8192 bytes written it is 0.5.
						inProgress(total > 0 ? finalSum * 1.0f / total : 0f, total, id);
					}
				});
			}
			fos.flush();
		} finally {
			fos.close();
			is.close();
		}
		return file;
	}
}
