package com.valvaren.leader.utils;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.net.URL;

/**
 * Session cookies and the plain connection the download tasks use.
 * The system property "leader.server" (for example http://127.0.0.1:8001), when set, names the
 * server that every request of the app goes to instead of the fixed addresses in the code.
 */
public class Http {
	public static final String SERVER_PROPERTY = "leader.server";

	/** The session cookie sent with every request once logged in or registered. */
	public static String mCookie;
	/** The cookie of the last /salt, login or registration answer. */
	public static String mTmpCookie;

	/** Whether the answer of this url sets the session cookie (login and registration). */
	public static boolean hasCookie(String url) {
		return url != null && (url.contains("/login") || url.contains("/registration") || url.contains("/regist/"));
	}

	/** The url with its scheme, host and port replaced by the server setting, when that is set. */
	public static String realUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.isEmpty() || url == null) return url;
		int start = url.indexOf("://");
		if (start < 0) return url;
		int path = url.indexOf('/', start + 3);
		return server + (path < 0 ? "/" : url.substring(path));
	}

	/** A GET connection to url (with the query param when not null), carrying the session cookie. */
	public HttpURLConnection getHttpURLConnection(Context context, String url, String param) {
		try {
			String full = param == null || param.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + param;
			// non-ASCII characters go percent-encoded as UTF-8, as Android's own client sends them
			StringBuilder ascii = new StringBuilder();
			for (byte b : realUrl(full).getBytes(StandardCharsets.UTF_8)) ascii.append(b >= 0 ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
			HttpURLConnection conn = (HttpURLConnection) new URL(ascii.toString()).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			if (mCookie != null && !hasCookie(url)) conn.setRequestProperty("Cookie", mCookie);
			return conn;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
