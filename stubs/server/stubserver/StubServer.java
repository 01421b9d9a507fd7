// Replacement of the app's backend server, for tests and the start command (the real one can't be had).
// HTTP side: parameters (query, form, multipart, JSON body), the session cookie, the
// {"error","message","data"} envelope, static files. The endpoints are in Api, the data in Store.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StubServer {
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private final HttpServer mHttp;
	final Store mStore;
	final Api mApi;
	final Path mUploadDir;

	private StubServer(int port, Path dataFile) throws IOException {
		mStore = new Store(dataFile);
		mUploadDir = dataFile != null ? Paths.get(dataFile + ".files") : Files.createTempDirectory("stubserver");
		Files.createDirectories(mUploadDir);
		mApi = new Api(this);
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mHttp.createContext("/", this::handle);
		mHttp.start();
	}

	/** Starts a server on port (0 = a free one); dataFile (may be null) keeps the data across restarts. */
	public static StubServer start(int port, Path dataFile) throws IOException {
		return new StubServer(port, dataFile);
	}

	public int port() { return mHttp.getAddress().getPort(); }

	public String url() { return "http://127.0.0.1:" + port(); }

	public void stop() { mHttp.stop(0); }

	/** The last captcha code made for this phone (the server logs it instead of sending an SMS). */
	public String captchaFor(String phone) { return mStore.captchaFor(phone); }

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8001;
		StubServer s = start(port, args.length > 1 ? Paths.get(args[1]) : null);
		System.out.println("stub server on " + s.url());
	}

	/** An error answer: {"error":code,"message":msg}. */
	static class Err extends RuntimeException {
		final int code;
		Err(int code, String msg) { super(msg); this.code = code; }
	}

	/** One request: its parameters, uploaded files, JSON body and session. */
	static class Req {
		final Map<String, List<String>> params = new LinkedHashMap<>();
		final Map<String, byte[]> files = new LinkedHashMap<>();
		final Map<String, String> fileNames = new LinkedHashMap<>();
		JsonElement json;
		String session;
		String setCookie;
		String message = "";

		String p(String name) {
			List<String> v = params.get(name);
			return v == null || v.isEmpty() ? null : v.get(0);
		}

		String p(String name, String def) {
			String v = p(name);
			return v == null || v.isEmpty() ? def : v;
		}

		long l(String name, long def) {
			try { return Long.parseLong(p(name, "" + def).trim()); } catch (NumberFormatException e) { return def; }
		}

		double d(String name) {
			try { return Double.parseDouble(p(name, "0").trim()); } catch (NumberFormatException e) { return 0; }
		}

		List<String> all(String name) { return params.getOrDefault(name, new ArrayList<>()); }

		void add(String name, String value) { params.computeIfAbsent(name, k -> new ArrayList<>()).add(value); }
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Req r = new Req();
			String query = ex.getRequestURI().getRawQuery(); // raw UTF-8 bytes of the request line arrive as Latin-1 characters; percent-encoded ones are decoded below
			parseQuery(r, query == null ? null : new String(query.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			byte[] body = ex.getRequestBody().readAllBytes();
			parseBody(r, ex.getRequestHeaders().getFirst("Content-Type"), body);
			r.session = sessionOf(ex.getRequestHeaders().get("Cookie"));
			Api.Handler h = mApi.handlers.get(path);
			if (h == null) {
				byte[] file = staticFile(path);
				if (file != null) {
					send(ex, contentType(path), file, null);
					return;
				}
			}
			JsonObject out = new JsonObject();
			JsonElement data;
			synchronized (mStore) {
				try {
					if (h == null) throw new Err(404, "未找到: " + path);
					data = GSON.toJsonTree(h.handle(r));
					out.addProperty("error", 0);
					out.addProperty("message", r.message);
				} catch (Err e) {
					data = new JsonObject();
					out.addProperty("error", e.code);
					out.addProperty("message", e.getMessage());
				}
				mStore.save();
			}
			out.add("data", data);
			send(ex, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8),
					r.setCookie == null ? null : "SESSION=" + r.setCookie + "; Path=/");
		} catch (Exception e) {
			e.printStackTrace();
			JsonObject out = new JsonObject();
			out.addProperty("error", 500);
			out.addProperty("message", String.valueOf(e));
			out.add("data", new JsonObject());
			send(ex, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8), null);
		}
	}

	private static void send(HttpExchange ex, String type, byte[] bytes, String cookie) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (cookie != null) ex.getResponseHeaders().add("Set-Cookie", cookie);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** The SESSION value of the Cookie headers, tolerant of "; Path=/" and other attributes. */
	static String sessionOf(List<String> cookies) {
		if (cookies == null) return null;
		for (String c : cookies)
			for (String part : c.split("[;,]")) {
				String t = part.trim();
				if (t.startsWith("SESSION=")) return t.substring(8).trim();
			}
		return null;
	}

	private static void parseQuery(Req r, String raw) {
		if (raw == null || raw.isEmpty()) return;
		for (String kv : raw.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			r.add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void parseBody(Req r, String type, byte[] body) {
		if (body.length == 0) return;
		String t = type == null ? "" : type.toLowerCase();
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (t.startsWith("multipart/")) {
			int b = t.indexOf("boundary=");
			if (b >= 0) parseMultipart(r, type.substring(b + 9).replace("\"", "").split(";")[0].trim(), body);
		} else if (t.contains("json") || text.startsWith("[") || text.startsWith("{")) {
			try { r.json = JsonParser.parseString(text); } catch (RuntimeException ignored) { }
		} else {
			parseQuery(r, text);
		}
	}

	private static void parseMultipart(Req r, String boundary, byte[] body) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next - 2; // CRLF before the delimiter
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
			String name = attr(head, "name"), file = attr(head, "filename");
			if (name != null) {
				if (file != null) {
					r.files.put(name, content);
					r.fileNames.put(name, file);
				} else {
					r.add(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** Saves an uploaded file under the upload folder; returns its path on this server. */
	String saveUpload(String name, byte[] bytes) throws IOException {
		String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
		String file = System.currentTimeMillis() + "_" + mStore.nextId("upload") + ext.replaceAll("[^.A-Za-z0-9]", "");
		Files.write(mUploadDir.resolve(file), bytes);
		return "/upload/" + file;
	}

	/** Uploaded files (/upload/name), the APK page, the VR hall pages, and small generated images and sounds for the seed data (/seed/name.png, .mp3). */
	private byte[] staticFile(String path) throws IOException {
		if (path.startsWith("/upload/")) {
			File f = mUploadDir.resolve(new File(path).getName()).toFile();
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		}
		if (path.endsWith("/main.html")) return "<html><body>安装包下载</body></html>".getBytes(StandardCharsets.UTF_8);
		for (JsonObject v : mStore.all("vr")) // a plain page for each VR hall of the seed
			if (path.equals(Store.s(v, "vr_url"))) return ("<html><body>" + Store.s(v, "name") + "</body></html>").getBytes(StandardCharsets.UTF_8);
		if (path.startsWith("/seed/") && path.endsWith(".mp3")) {
			// a few silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each)
			byte[] mp3 = new byte[417 * 8];
			for (int i = 0; i < mp3.length; i += 417) {
				mp3[i] = (byte) 0xFF; mp3[i + 1] = (byte) 0xFB; mp3[i + 2] = (byte) 0x90; mp3[i + 3] = (byte) 0x64;
			}
			return mp3;
		}
		if (path.startsWith("/seed/") && path.endsWith(".png")) {
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			int color = path.hashCode() & 0xffffff;
			for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, color);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(img, "png", bos);
			return bos.toByteArray();
		}
		return null;
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".html")) return "text/html; charset=utf-8";
		if (p.endsWith(".mp3")) return "audio/mpeg";
		return "application/octet-stream";
	}
}
