package com.valvaren.leader.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valvaren.leader.http.callback.FileCallBack;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.utils.Http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.Call;
import okhttp3.MediaType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {
	private static final String HOST = "http://203.0.113.10:8001";
	private HttpServer mServer;
	private final Object[] mResult = new Object[1];

	@Before
	public void setUp() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers "method|query|content type|cookie|body".
		mServer.createContext("/echo", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			reply(ex, (ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|"
					+ ex.getRequestHeaders().getFirst("Content-Type") + "|"
					+ ex.getRequestHeaders().getFirst("Cookie") + "|" + body).getBytes(StandardCharsets.UTF_8));
		});
		mServer.createContext("/salt", ex -> {
			ex.getResponseHeaders().add("Set-Cookie", "SID=first");
			ex.getResponseHeaders().add("Set-Cookie", "other=second");
			reply(ex, "salt".getBytes(StandardCharsets.UTF_8));
		});
		mServer.createContext("/cloud.apk", ex -> reply(ex, new byte[100000]));
		mServer.start();
		System.setProperty(Http.SERVER_PROPERTY, "http://127.0.0.1:" + mServer.getAddress().getPort());
		Http.mCookie = null; // no session: requests without their own Cookie header send none
	}

	@After
	public void tearDown() {
		mServer.stop(0);
		System.clearProperty(Http.SERVER_PROPERTY);
		Http.mTmpCookie = null;
	}

	private static void reply(HttpExchange ex, byte[] data) throws IOException {
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	private StringCallback callback() {
		return new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				mResult[0] = e;
			}

			@Override
			public void onResponse(String response, int id) {
				mResult[0] = response;
			}
		};
	}

	/** Runs the main looper until a callback has answered. */
	private Object await() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (mResult[0] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull(mResult[0]);
		return mResult[0];
	}

	@Test
	public void getPutsParamsInQuery() throws Exception {
		OkHttpUtils.get().url(HOST + "/echo").addParams("offset", "0").addParams("count", "10").build()
				.execute(callback());
		assertEquals("GET|offset=0&count=10|null|null|", await());
	}

	@Test
	public void postSendsFormWithHeader() throws Exception {
		OkHttpUtils.post().url(HOST + "/echo").addHeader("Cookie", "SID=1").addParams("a", "1")
				.addParams("b", "中文").build().execute(callback());
		assertEquals("POST|null|application/x-www-form-urlencoded|SID=1|a=1&b=%E4%B8%AD%E6%96%87", await());
	}

	@Test
	public void addFileSendsMultipart() throws Exception {
		File file = File.createTempFile("upload", ".jpg");
		Files.write(file.toPath(), "IMGDATA".getBytes(StandardCharsets.UTF_8));
		OkHttpUtils.post().url(HOST + "/echo").addFile("file", "a.jpg", file).addParams("k", "v").build()
				.execute(callback());
		String echo = (String) await();
		assertTrue(echo, echo.contains("|multipart/form-data; boundary="));
		assertTrue(echo, echo.contains("name=\"file\"; filename=\"a.jpg\"") && echo.contains("IMGDATA"));
		assertTrue(echo, echo.contains("name=\"k\"") && echo.contains("\r\nv\r\n"));
	}

	@Test
	public void postStringSendsContent() throws Exception {
		OkHttpUtils.postString().url(HOST + "/echo").mediaType(MediaType.parse("application/json; charset=utf-8"))
				.content("[{\"id\":1}]").build().execute(callback());
		assertEquals("POST|null|application/json; charset=utf-8|null|[{\"id\":1}]", await());
	}

	@Test
	public void saltKeepsFirstCookie() throws Exception {
		OkHttpUtils.post().url(HOST + "/salt").addParams("username", "u").build().execute(callback());
		assertEquals("salt", await());
		assertEquals("SID=first", Http.mTmpCookie);
	}

	@Test
	public void fileCallBackSavesWithProgress() throws Exception {
		File dir = new File(Files.createTempDirectory("dl").toFile(), "sub");
		final float[] progress = new float[1];
		OkHttpUtils.get().url(HOST + "/cloud.apk").build().execute(new FileCallBack(dir.getPath(), "cloud.apk") {
			@Override
			public void inProgress(float p, long total, int id) {
				assertEquals(100000, total);
				progress[0] = p;
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				mResult[0] = e;
			}

			@Override
			public void onResponse(File response, int id) {
				mResult[0] = response;
			}
		});
		assertEquals(new File(dir, "cloud.apk"), await());
		assertEquals(100000, new File(dir, "cloud.apk").length());
		assertEquals(1f, progress[0], 0f);
	}

	@Test
	public void refusedConnectionCallsOnError() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		System.setProperty(Http.SERVER_PROPERTY, "http://127.0.0.1:" + port);
		OkHttpUtils.get().url(HOST + "/echo").build().execute(callback());
		assertTrue(await() instanceof IOException);
	}

	@Test
	public void glideLoadGoesToServer() throws Exception {
		ServerUrlLoader.register(RuntimeEnvironment.getApplication());
		FutureTarget<File> target = Glide.with(RuntimeEnvironment.getApplication()).downloadOnly()
				.load("http://203.0.113.20/cloud.apk").submit();
		long end = System.currentTimeMillis() + 10000;
		while (!target.isDone() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(100000, target.get().length());
	}
}
