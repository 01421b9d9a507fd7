// Replacement of the app's backend server, for tests and the start command (the real one can't be had).
// The endpoints: small handlers over the generic Store, one per path the app calls.
// Users are referred to by their numeric id everywhere in the store.
package stubserver;

import static stubserver.Store.num;
import static stubserver.Store.s;
import static stubserver.Store.same;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import stubserver.StubServer.Err;
import stubserver.StubServer.Req;

class Api {
	interface Handler {
		Object handle(Req r) throws Exception;
	}

	static final long EXPIRES_IN = 30L * 24 * 3600; // seconds
	static final long CAPTCHA_TTL = 10 * 60 * 1000L;
	private static final SecureRandom RANDOM = new SecureRandom();

	final Map<String, Handler> handlers = new HashMap<>();
	private final StubServer mServer;
	private final Store st;

	Api(StubServer server) {
		mServer = server;
		st = server.mStore;
		accounts();
		circles();
		friends();
		clubs();
		shop();
		misc();
	}

	private void on(String path, Handler h) { handlers.put(path, h); }

	// ---- helpers ----

	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : StubServer.GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	static long now() { return System.currentTimeMillis(); }

	static String time(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms)); }

	static String hex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return String.format("%0" + bytes * 2 + "x", new BigInteger(1, b));
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	static String pbkdf2(String plain, String saltHex) throws Exception {
		byte[] salt = new BigInteger("01" + saltHex, 16).toByteArray();
		salt = Arrays.copyOfRange(salt, salt.length - saltHex.length() / 2, salt.length);
		PBEKeySpec spec = new PBEKeySpec(plain.toCharArray(), salt, 1000, 24 * 8);
		byte[] h = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
		return String.format("%048x", new BigInteger(1, h));
	}

	/** The logged-in user of the request's session, or null. */
	JsonObject user(Req r) {
		if (r.session == null) return null;
		JsonObject sess = st.obj("sessions").getAsJsonObject(r.session);
		if (sess == null || !sess.has("user")) return null;
		return st.find("users", "id", s(sess, "user"));
	}

	/** The logged-in user; a write without one is refused with -100. */
	JsonObject me(Req r) {
		JsonObject u = user(r);
		if (u == null) throw new Err(-100, "请先登录");
		return u;
	}

	static long id(JsonObject o) { return o == null ? 0 : num(o, "id"); }

	static <T> List<T> page(List<T> list, Req r) {
		int off = (int) Math.max(0, r.l("offset", 0)), count = (int) r.l("count", 1000);
		if (off >= list.size()) return new ArrayList<>();
		return new ArrayList<>(list.subList(off, Math.min(list.size(), off + Math.max(0, count))));
	}

	static List<JsonObject> newest(List<JsonObject> l, String key) {
		l.sort(Comparator.comparingLong((JsonObject x) -> num(x, key)).reversed());
		return l;
	}

	JsonObject need(String coll, Object id, String what) {
		JsonObject o = st.find(coll, "id", id);
		if (o == null) throw new Err(1, what + "不存在");
		return o;
	}

	JsonObject byName(String name) {
		JsonObject u = st.find("users", "username", name);
		if (u == null) u = st.find("users", "phone", name);
		if (u == null) u = st.find("users", "email", name);
		return u;
	}

	/** Rank from contribution, and position among all users (1 = most). */
	static long rank(long contribution) { return 1 + contribution / 100; }

	long contributionNo(JsonObject u) {
		long c = num(u, "contribution");
		return 1 + st.where("users", x -> num(x, "contribution") > c).size();
	}

	void addContribution(JsonObject u, long circle, long n) {
		u.addProperty("contribution", num(u, "contribution") + n);
		for (JsonObject m : st.where("members", m -> num(m, "user") == id(u) && num(m, "circle") == circle))
			m.addProperty("contribution", num(m, "contribution") + n);
	}

	/** Status of me towards other: 0 friend, 1 following, 2 request sent, 3 none. */
	JsonObject friendLink(JsonObject me, JsonObject other) {
		if (me == null || other == null) return null;
		for (JsonObject f : st.where("friends", f -> num(f, "user") == id(me) && num(f, "friend") == id(other))) return f;
		return null;
	}

	List<JsonObject> friendsOf(JsonObject u, int status) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject f : st.where("friends", f -> num(f, "user") == id(u) && num(f, "status") == status)) {
			JsonObject o = st.find("users", "id", num(f, "friend"));
			if (o != null) out.add(o);
		}
		return out;
	}

	void wall(JsonObject u, int type, JsonObject art, String content) {
		st.add("walls", o("type", type, "operateTime", now(), "user", id(u), "article", id(art), "content", content));
	}

	// ---- accounts ----

	private Object session(Req r, JsonObject u) {
		String sid = hex(16);
		st.obj("sessions").add(sid, o("user", id(u), "time", now()));
		r.setCookie = sid;
		return o("username", s(u, "username"), "nickname", s(u, "nickname"), "icon", s(u, "icon"),
				"keyCount", num(u, "keyCount"), "expiresIn", EXPIRES_IN,
				"isPulisher", approvedMerchant(u));
	}

	/** Whether the user's merchant record is approved. */
	private boolean approvedMerchant(JsonObject u) {
		return !st.where("merchants", m -> num(m, "user") == id(u) && num(m, "status") == 1).isEmpty();
	}

	private JsonObject newUser(Req r, String username) {
		String pw = r.p("password", "");
		if (pw.length() != 96) throw new Err(1, "密码格式错误");
		JsonObject u = o("username", username, "nickname", r.p("nickname", username), "salt", pw.substring(0, 48),
				"hash", pw.substring(48), "icon", "", "introduction", "", "coins", 0, "contribution", 0,
				"readCoinCount", 0, "award", 0, "vouchers", 0, "keyCount", 6, "userId", r.p("userId", ""),
				"channelId", r.p("channelId", ""), "partnerId", r.l("partnerId", 0), "createTime", now());
		return u;
	}

	private void checkCaptcha(Req r, String phone, int type) {
		JsonObject c = st.obj("captchas").getAsJsonObject(phone + "/" + type);
		if (c == null || !s(c, "code").equals(r.p("captcha", "")) || num(c, "expire") < now())
			throw new Err(3, "验证码错误或已过期");
		st.obj("captchas").remove(phone + "/" + type);
	}

	private void accounts() {
		on("/registration", r -> {
			boolean guest = "true".equals(r.p("isVisitor"));
			long n = st.nextId("users");
			String name = guest ? "游客" + n : r.p("nickname", "user" + n);
			if (!guest && byName(name) != null) name = name + n;
			JsonObject u = newUser(r, name);
			u.addProperty("id", n);
			u.addProperty("isVisitor", guest);
			if (guest) u.addProperty("nickname", r.p("nickname", name));
			return session(r, st.add("users", u));
		});
		on("/regist/phone", r -> {
			String phone = r.p("phone", "");
			checkCaptcha(r, phone, 1);
			if (byName(phone) != null) throw new Err(4, "该手机号已注册");
			JsonObject fresh = newUser(r, phone), old = st.find("users", "username", r.p("oldUsername"));
			fresh.addProperty("phone", phone);
			if (old == null) return session(r, st.add("users", fresh));
			for (String k : new String[] {"nickname", "salt", "hash"}) old.add(k, fresh.get(k)); // binding keeps the username (the app keeps and saves the old name)
			old.addProperty("phone", phone);
			old.addProperty("isVisitor", false);
			return session(r, old);
		});
		on("/regist/email", r -> {
			String email = r.p("email", "");
			if (!email.contains("@")) throw new Err(1, "邮箱格式错误");
			if (byName(email) != null) throw new Err(4, "该邮箱已注册");
			JsonObject u = newUser(r, email);
			u.addProperty("email", email);
			return session(r, st.add("users", u));
		});
		on("/captcha/findGain", r -> {
			String phone = r.p("phone", "");
			if (!phone.matches("\\d{5,}")) throw new Err(1, "手机号格式错误");
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			st.obj("captchas").add(phone + "/" + r.p("type", "1"), o("code", code, "expire", now() + CAPTCHA_TTL));
			st.obj("lastCaptcha").addProperty(phone, code);
			System.out.println("captcha for " + phone + " (type " + r.p("type", "1") + "): " + code);
			return new JsonObject();
		});
		on("/password/reset", r -> {
			String phone = r.p("phone", "");
			JsonObject u = byName(phone);
			if (u == null) throw new Err(1, "用户不存在");
			checkCaptcha(r, phone, 3);
			String pw = r.p("password", "");
			if (pw.length() != 96) throw new Err(1, "密码格式错误");
			u.addProperty("salt", pw.substring(0, 48));
			u.addProperty("hash", pw.substring(48));
			return new JsonObject();
		});
		on("/salt", r -> {
			JsonObject u = byName(r.p("username", ""));
			if (u == null) throw new Err(1, "用户不存在");
			String code = hex(16);
			st.obj("sessions").entrySet().removeIf(e -> num(e.getValue().getAsJsonObject(), "pre") == id(u));
			r.setCookie = hex(16);
			st.obj("sessions").add(r.setCookie, o("pre", id(u), "code", code, "time", now()));
			return o("salt", s(u, "salt"), "code", code);
		});
		on("/login", r -> {
			String name = r.p("username", ""), pw = r.p("password", "");
			JsonObject u = byName(name);
			String sid = r.session;
			// Http2 sends no cookie to /login: without the /salt cookie, the user's latest /salt nonce counts
			if ((sid == null || !st.obj("sessions").has(sid)) && u != null)
				for (Map.Entry<String, JsonElement> e : st.obj("sessions").entrySet())
					if (num(e.getValue().getAsJsonObject(), "pre") == id(u)) sid = e.getKey();
			JsonObject sess = sid == null ? null : st.obj("sessions").getAsJsonObject(sid);
			if (sess == null || !sess.has("pre") || u == null || num(sess, "pre") != id(u) || pw.length() != 80
					|| !pw.substring(0, 32).equals(md5(md5(name) + md5(s(sess, "code")) + md5("sample.example")))
					|| !pw.substring(32).equals(s(u, "hash")))
				throw new Err(1, "用户名或密码错误");
			st.obj("sessions").remove(sid);
			return session(r, u);
		});
		on("/user/info", r -> {
			JsonObject u = user(r);
			long type = r.l("type", 0);
			if (type == 1) {
				JsonArray a = new JsonArray();
				if (u != null) for (JsonObject m : st.where("members", m -> num(m, "user") == id(u))) {
					JsonObject c = st.find("circles", "id", num(m, "circle"));
					if (c != null) a.add(o("id", id(c), "rank", num(c, "rank"), "userRank", rank(num(m, "contribution")), "title", s(c, "title")));
				}
				return a;
			}
			if (u == null) return new JsonObject();
			if (type == 7) return o("username", s(u, "username"), "nickname", s(u, "nickname"), "phone", s(u, "phone"), "introduction", s(u, "introduction"));
			return o("id", id(u), "username", s(u, "username"), "nickname", s(u, "nickname"), "icon", s(u, "icon"),
					"coins", num(u, "coins"), "contribution", num(u, "contribution"),
					"count", st.where("articles", a -> num(a, "author") == id(u)).size());
		});
		on("/user/info/update", r -> {
			JsonObject u = me(r);
			if (r.p("nickname") != null) u.addProperty("nickname", r.p("nickname"));
			if (r.p("introduction") != null) u.addProperty("introduction", r.p("introduction"));
			String pw = r.p("password", "");
			if (pw.length() == 96) {
				u.addProperty("salt", pw.substring(0, 48));
				u.addProperty("hash", pw.substring(48));
			}
			if (r.files.containsKey("iconFile")) u.addProperty("icon", mServer.saveUpload(r.fileNames.get("iconFile"), r.files.get("iconFile")));
			return new JsonObject();
		});
		on("/user/coin/count", r -> {
			JsonObject u = user(r);
			return o("readCoinCount", num(u, "readCoinCount"), "award", num(u, "award"), "vouchers", num(u, "vouchers"));
		});
		on("/user/company", r -> {
			JsonObject u = user(r);
			return o("companyNums", st.where("merchants", m -> num(m, "status") == 1).size(),
					"isCompany", u != null && approvedMerchant(u));
		});
		on("/user/company/card", r -> card(r, "company"));
		on("/newunionclub/book/card", r -> {
			Object c = card(r, "book");
			return c == null ? new JsonObject() : c;
		});
		on("/chat/rongyun/get/token", r -> o("token", r.p("username", s(me(r), "username")))); // the IM stand-in takes the token as the user id
		on("/latestversion/android", r -> st.root.has("version") ? st.root.get("version") : JsonNull.INSTANCE);
		on("/wow/readed", r -> {
			st.add("readMarks", o("user", id(me(r)), "messageTypeId", r.p("messageTypeId", ""), "time", now()));
			return new JsonObject();
		});
	}

	private Object card(Req r, String type) {
		JsonObject u = user(r);
		if (u == null) return null;
		for (JsonObject c : st.where("cards", c -> num(c, "user") == id(u) && s(c, "type").equals(type)))
			return o("card", s(c, "card"), "strExpireDate", s(c, "strExpireDate"), "amount", num(c, "amount"), "status", num(c, "status"));
		return null;
	}

	// ---- circles, articles, comments ----

	JsonObject circleOut(JsonObject c) {
		JsonObject x = c.deepCopy();
		long cid = id(c);
		x.addProperty("userCount", cid == 0 ? st.all("users").size() : st.where("members", m -> num(m, "circle") == cid).size());
		x.addProperty("articleCount", st.where("articles", a -> num(a, "partnerId") == 0 && inCircle(a, cid)).size());
		return x;
	}

	static boolean inCircle(JsonObject a, long circle) {
		if (circle == 0) return true;
		if (num(a, "circle") == circle) return true;
		if (a.has("circles")) for (JsonElement e : a.getAsJsonArray("circles")) if (e.getAsLong() == circle) return true;
		return false;
	}

	JsonObject art(JsonObject a) {
		JsonObject x = a.deepCopy();
		x.remove("body");
		x.remove("circles");
		JsonObject au = st.find("users", "id", num(a, "author"));
		JsonObject c = st.find("circles", "id", num(a, "circle"));
		x.addProperty("circleName", c == null ? s(a, "fromSource") : s(c, "title"));
		if (!x.has("fromSource")) x.addProperty("fromSource", s(c, "title"));
		if (au != null) {
			x.addProperty("authorNickname", s(au, "nickname"));
			x.addProperty("authorIcon", s(au, "icon"));
			x.addProperty("contributionNo", contributionNo(au));
			x.addProperty("authorRank", rank(num(au, "contribution")));
		} else {
			x.addProperty("authorNickname", s(a, "fromAuthor"));
		}
		if (!x.has("fromAuthor")) x.addProperty("fromAuthor", s(x, "authorNickname"));
		x.addProperty("strCreatedTime", time(num(a, "publishTime")));
		return x;
	}

	JsonObject artDetail(JsonObject a, JsonObject u) {
		JsonObject x = art(a);
		x.addProperty("body", s(a, "body"));
		JsonObject au = st.find("users", "id", num(a, "author"));
		x.addProperty("authorScoreRank", au == null ? 0 : contributionNo(au));
		x.addProperty("isCollect", u != null && !st.where("collects", c -> num(c, "user") == id(u) && num(c, "article") == id(a)).isEmpty());
		x.addProperty("isLike", u != null && !st.where("signs", c -> num(c, "user") == id(u) && num(c, "article") == id(a)).isEmpty());
		return x;
	}

	JsonArray arts(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject x : l) a.add(art(x));
		return a;
	}

	static boolean matches(JsonObject a, String keywords) {
		if (keywords == null || keywords.isEmpty()) return true;
		String text = s(a, "title") + " " + s(a, "brief") + " " + s(a, "body");
		for (String k : keywords.trim().split("\\s+")) if (!text.contains(k)) return false;
		return true;
	}

	JsonObject userRow(JsonObject u, JsonObject m, JsonObject me) {
		JsonObject f = friendLink(me, u);
		long contribution = m == null ? num(u, "contribution") : num(m, "contribution");
		return o("id", id(u), "username", s(u, "username"), "nickname", s(u, "nickname"), "friendRemark", f == null ? "" : s(f, "remark"),
				"introduction", s(u, "introduction"), "rank", rank(contribution), "contribution", contribution, "icon", s(u, "icon"),
				"contributionNo", contributionNo(u), "friendStatus", f == null ? 3 : num(f, "status"));
	}

	private void circles() {
		on("/circles", r -> {
			List<JsonObject> l = st.all("circles");
			JsonArray a = new JsonArray();
			for (JsonObject c : page(l, r)) a.add(circleOut(c));
			return o("totalCount", l.size(), "circles", a);
		});
		on("/mycircles", r -> {
			JsonObject u = user(r);
			JsonArray a = new JsonArray();
			if (u != null) for (JsonObject m : st.where("members", m -> num(m, "user") == id(u))) {
				JsonObject c = st.find("circles", "id", num(m, "circle"));
				if (c != null) a.add(circleOut(c));
			}
			return o("circles", a);
		});
		on("/mycircle/add", r -> {
			JsonObject u = me(r);
			JsonObject c = need("circles", r.l("circle", -1), "圈子");
			if (st.where("members", m -> num(m, "user") == id(u) && num(m, "circle") == id(c)).isEmpty())
				st.add("members", o("user", id(u), "circle", id(c), "contribution", 0, "joinTime", now()));
			return o("isOpenArticle", num(c, "isOpenArticle"));
		});
		on("/mycircle/remove", r -> {
			JsonObject u = me(r);
			long c = r.l("circle", -1);
			st.remove("members", m -> num(m, "user") == id(u) && num(m, "circle") == c);
			return new JsonObject();
		});
		on("/articles", r -> {
			long circle = r.l("circleId", 0);
			String type = r.p("articleType", ""), kw = r.p("keywords", "");
			List<JsonObject> l = newest(st.where("articles", a -> num(a, "partnerId") == 0 && inCircle(a, circle)
					&& (type.isEmpty() || same(num(a, "articleType"), type)) && matches(a, kw)), "publishTime");
			if (r.l("sort", 0) == 1) l.sort(Comparator.comparingLong((JsonObject a) -> num(a, "signCount") + num(a, "commentCount")).reversed());
			return o("totalCount", l.size(), "articles", arts(page(l, r)));
		});
		on("/article/info", r -> artDetail(need("articles", r.l("articleId", -1), "文章"), user(r)));
		on("/article/publish", r -> {
			JsonObject u = me(r);
			String title = r.p("title", "").trim(), body = r.p("body", "");
			if (title.isEmpty()) throw new Err(1, "标题不能为空");
			List<String> images = new ArrayList<>();
			for (String t : r.all("tempImageList")) for (String p : t.split(",")) if (!p.isBlank()) images.add(p.trim());
			Matcher m = Pattern.compile("\\$\\{([^}]*)\\}").matcher(body);
			while (m.find()) if (!images.contains(m.group(1))) images.add(m.group(1));
			JsonArray circles = new JsonArray();
			for (String c : r.p("circleList", r.p("circleId", "0")).split(",")) if (c.trim().matches("\\d+")) circles.add(Long.parseLong(c.trim()));
			String text = body.replaceAll("\\$\\{[^}]*\\}", "").trim();
			JsonObject a = st.add("articles", o("title", title, "brief", text.length() > 60 ? text.substring(0, 60) : text, "body", body,
					"image", String.join(",", images), "circle", circles.size() > 0 ? circles.get(0).getAsLong() : 0, "circles", circles,
					"articleType", r.l("articleType", 0), "author", id(u), "publishTime", now(), "commentCount", 0, "signCount", 0,
					"score", 0, "awayFromFirst", 0, "readCoinCount", 0));
			addContribution(u, num(a, "circle"), 10);
			wall(u, 0, a, "");
			return new JsonObject();
		});
		on("/fileupload", r -> {
			if (!r.files.containsKey("file")) throw new Err(1, "没有文件");
			return o("filePath", mServer.saveUpload(r.fileNames.get("file"), r.files.get("file")));
		});
		on("/article/collect", r -> {
			JsonObject u = me(r);
			JsonObject a = need("articles", r.l("article", -1), "文章");
			Predicate<JsonObject> mine = c -> num(c, "user") == id(u) && num(c, "article") == id(a);
			st.remove("collects", mine);
			if (r.l("operateType", 0) == 0)
				st.add("collects", o("user", id(u), "article", id(a), "circle", r.l("circle", num(a, "circle")), "collectTime", now()));
			return new JsonObject();
		});
		on("/mycollects", r -> {
			JsonObject u = user(r);
			List<JsonObject> l = u == null ? new ArrayList<>() : newest(st.where("collects", c -> num(c, "user") == id(u)), "collectTime");
			JsonArray a = new JsonArray();
			for (JsonObject c : page(l, r)) {
				JsonObject x = st.find("articles", "id", num(c, "article"));
				if (x == null) continue;
				JsonObject y = art(x);
				y.addProperty("collectTime", num(c, "collectTime"));
				a.add(y);
			}
			return o("totalCount", l.size(), "articles", a);
		});
		on("/article/sign", r -> {
			JsonObject u = me(r);
			JsonObject a = need("articles", r.l("article", -1), "文章");
			if (!st.where("signs", x -> num(x, "user") == id(u) && num(x, "article") == id(a)).isEmpty()) throw new Err(1, "已经签过了");
			st.add("signs", o("user", id(u), "article", id(a), "circle", r.l("circle", num(a, "circle")), "time", now()));
			a.addProperty("signCount", num(a, "signCount") + 1);
			wall(u, 1, a, "");
			return num(a, "signCount");
		});
		on("/comments", r -> {
			long art = r.l("article", -1);
			List<JsonObject> l = newest(st.where("comments", c -> num(c, "article") == art), "commentTime");
			JsonArray a = new JsonArray();
			for (JsonObject c : page(l, r)) a.add(commentOut(c));
			return o("totalCount", l.size(), "comments", a);
		});
		on("/comment/publish", r -> {
			JsonObject u = me(r);
			JsonObject a = need("articles", r.l("article", -1), "文章");
			String content = r.p("content", "").trim();
			if (content.isEmpty()) throw new Err(1, "评论不能为空");
			st.add("comments", o("article", id(a), "user", id(u), "content", content, "commentTime", now()));
			a.addProperty("commentCount", num(a, "commentCount") + 1);
			addContribution(u, num(a, "circle"), 1);
			wall(u, 2, a, content);
			return new JsonObject();
		});
		on("/leaders", r -> {
			JsonObject me = user(r);
			long circle = r.l("circle", 0);
			List<JsonObject[]> rows = new ArrayList<>();
			if (circle == 0) for (JsonObject u : st.all("users")) rows.add(new JsonObject[] {u, null});
			else for (JsonObject m : st.where("members", m -> num(m, "circle") == circle)) {
				JsonObject u = st.find("users", "id", num(m, "user"));
				if (u != null) rows.add(new JsonObject[] {u, m});
			}
			Comparator<JsonObject[]> cmp = r.l("sort", 0) == 1
					? Comparator.comparingLong((JsonObject[] x) -> num(x[1] == null ? x[0] : x[1], x[1] == null ? "createTime" : "joinTime"))
					: Comparator.comparingLong((JsonObject[] x) -> num(x[1] == null ? x[0] : x[1], "contribution"));
			rows.sort(cmp.reversed());
			long myNo = 0;
			for (int i = 0; i < rows.size(); i++) if (me != null && id(rows.get(i)[0]) == id(me)) myNo = i + 1;
			JsonArray a = new JsonArray();
			for (JsonObject[] x : page(rows, r)) a.add(userRow(x[0], x[1], me));
			return o("totalCount", rows.size(), "contributionNo", myNo, "users", a);
		});
		on("/circle/user/info", r -> {
			JsonObject u = byName(r.p("username", ""));
			if (u == null) throw new Err(1, "用户不存在");
			long circle = r.l("circle", 0);
			JsonObject m = st.where("members", x -> num(x, "user") == id(u) && num(x, "circle") == circle).stream().findFirst().orElse(null);
			long contribution = m == null ? num(u, "contribution") : num(m, "contribution");
			return o("id", id(u), "nickname", s(u, "nickname"), "introduction", s(u, "introduction"), "rank", rank(contribution),
					"contribution", contribution, "icon", s(u, "icon"), "contributionNo", contributionNo(u),
					"strJoinTime", time(m == null ? num(u, "createTime") : num(m, "joinTime")));
		});
		on("/circle/top/list", r -> {
			long circle = r.l("circle", 0);
			JsonArray a = new JsonArray();
			for (JsonObject t : st.where("tops", t -> num(t, "circle") == circle || num(t, "circle") == 0 || circle == 0))
				a.add(o("id", id(t), "title", s(t, "title"), "image", s(t, "image")));
			return o("tops", a);
		});
		on("/circle/top/detail", r -> need("tops", r.l("topId", -1), "公告"));
		on("/activities", r -> {
			List<JsonObject> l = st.all("activities");
			return o("totalCount", l.size(), "blocks", page(l, r));
		});
		on("/article/ad", r -> {
			String club = r.p("clubId", "");
			List<JsonObject> ads = st.where("ads", x -> club.isEmpty() || s(x, "clubId").equals(club));
			if (ads.isEmpty()) ads = st.all("ads");
			return ads.isEmpty() ? new JsonObject() : o("articleId", num(ads.get(0), "articleId"), "nextAdUrl", s(ads.get(0), "image"));
		});
		on("/article/adlist", r -> page(newest(st.all("ads"), "publishTime"), r));
		for (String kind : new String[] {"qhlist", "exhibit", "association", "amembers"})
			on("/article/" + kind, r -> arts(page(newest(st.where("articles", a -> s(a, "kind").equals(kind)), "publishTime"), r)));
		on("/article/interest", r -> {
			JsonObject u = me(r);
			st.add("interests", o("user", id(u), "name", r.p("name", ""), "phone", r.p("phone", ""), "circleId", r.l("circleId", 0),
					"articleTitle", r.p("articleTitle", ""), "time", now()));
			return new JsonObject();
		});
		on("/article/findInterest", r -> {
			JsonObject u = user(r);
			long circle = r.l("circleId", 0);
			List<JsonObject> l = u == null ? new ArrayList<>() : newest(st.where("interests", x -> num(x, "user") == id(u) && num(x, "circleId") == circle), "time");
			return l.isEmpty() ? JsonNull.INSTANCE : o("name", s(l.get(0), "name"), "phone", s(l.get(0), "phone"));
		});
	}

	JsonObject commentOut(JsonObject c) {
		JsonObject u = st.find("users", "id", num(c, "user"));
		JsonObject x = c.deepCopy();
		x.addProperty("nickname", s(u, "nickname"));
		x.addProperty("icon", s(u, "icon"));
		return x;
	}

	// ---- friends and walls ----

	private void friends() {
		on("/friend/follow", r -> link(r, 1, "关注成功"));
		on("/friend/apply", r -> {
			JsonObject f = link(r, 2, "申请已发送");
			f.addProperty("reason", r.p("reason", ""));
			return new JsonObject();
		});
		on("/friend/follow/cancel", r -> unlink(r, false, "已取消关注"));
		on("/friend/del", r -> unlink(r, true, "已删除"));
		on("/friend/noagree", r -> {
			JsonObject u = me(r), other = other(r);
			st.remove("friends", f -> num(f, "user") == id(other) && num(f, "friend") == id(u) && num(f, "status") == 2);
			r.message = "已拒绝";
			return new JsonObject();
		});
		on("/friend/agree", r -> {
			JsonObject u = me(r), other = other(r);
			JsonObject req = friendLink(other, u);
			if (req == null || num(req, "status") != 2) throw new Err(1, "没有好友申请");
			req.addProperty("status", 0);
			JsonObject back = friendLink(u, other);
			if (back == null) back = st.add("friends", o("user", id(u), "friend", id(other), "remark", "", "createTime", now()));
			back.addProperty("status", 0);
			r.message = "已添加好友";
			return new JsonObject();
		});
		on("/friend/remark", r -> {
			JsonObject f = friendLink(me(r), other(r));
			if (f == null) throw new Err(1, "不是好友");
			f.addProperty("remark", r.p("remark", ""));
			r.message = "备注已修改";
			return new JsonObject();
		});
		on("/friend/myfriend", r -> {
			JsonObject u = user(r);
			List<JsonObject> l = u == null ? new ArrayList<>() : newest(st.where("friends", f -> num(f, "user") == id(u) && num(f, "status") == 0), "createTime");
			JsonArray a = new JsonArray();
			for (JsonObject f : page(l, r)) {
				JsonObject o = st.find("users", "id", num(f, "friend"));
				if (o != null) a.add(o("friend", s(o, "username"), "nickname", s(f, "remark").isEmpty() ? s(o, "nickname") : s(f, "remark"),
						"icon", s(o, "icon"), "createTime", num(f, "createTime")));
			}
			return o("totalCount", l.size(), "friends", a);
		});
		on("/friend/wall", r -> {
			JsonObject u = user(r);
			List<Long> ids = new ArrayList<>();
			if (u != null) for (JsonObject f : st.where("friends", f -> num(f, "user") == id(u) && num(f, "status") <= 1)) ids.add(num(f, "friend"));
			List<JsonObject> l = newest(st.where("walls", w -> ids.contains(num(w, "user"))), "operateTime");
			JsonArray a = new JsonArray();
			for (JsonObject w : page(l, r)) a.add(wallOut(w, false));
			return o("totalCount", l.size(), "walls", a);
		});
		on("/my/wall", r -> {
			JsonObject u = user(r);
			List<JsonObject> l = u == null ? new ArrayList<>() : newest(st.where("walls", w -> num(w, "user") == id(u)), "operateTime");
			JsonArray groups = new JsonArray();
			String day = null;
			JsonArray cur = null;
			for (JsonObject w : page(l, r)) {
				String d = time(num(w, "operateTime")).substring(0, 10);
				if (!d.equals(day)) {
					cur = new JsonArray();
					groups.add(o("cotent", cur));
					day = d;
				}
				cur.add(wallOut(w, true));
			}
			return o("totalCount", l.size(), "walls", groups);
		});
	}

	private JsonObject other(Req r) {
		JsonObject o = byName(r.p("friend", ""));
		if (o == null) throw new Err(1, "用户不存在");
		return o;
	}

	private JsonObject link(Req r, int status, String msg) {
		JsonObject u = me(r), other = other(r);
		if (id(u) == id(other)) throw new Err(1, "不能添加自己");
		JsonObject f = friendLink(u, other);
		if (f != null && num(f, "status") == 0) throw new Err(1, "已经是好友");
		if (f == null) f = st.add("friends", o("user", id(u), "friend", id(other), "createTime", now()));
		f.addProperty("status", status);
		f.addProperty("remark", r.p("remark", s(f, "remark")));
		r.message = msg;
		return f;
	}

	private Object unlink(Req r, boolean both, String msg) {
		JsonObject u = me(r), other = other(r);
		st.remove("friends", f -> num(f, "user") == id(u) && num(f, "friend") == id(other) && (both || num(f, "status") == 1));
		if (both) st.remove("friends", f -> num(f, "user") == id(other) && num(f, "friend") == id(u));
		r.message = msg;
		return new JsonObject();
	}

	private JsonObject wallOut(JsonObject w, boolean mine) {
		JsonObject u = st.find("users", "id", num(w, "user"));
		JsonObject a = st.find("articles", "id", num(w, "article"));
		JsonObject x = o("id", id(w), "type", num(w, "type"), "operateTime", num(w, "operateTime"), "user", num(w, "user"),
				"nickname", s(u, "nickname"), "icon", s(u, "icon"), "article", num(w, "article"), "articleTitle", s(a, "title"),
				"articleBrief", s(a, "brief"), "articleImage", s(a, "image"));
		JsonArray commenters = new JsonArray();
		for (JsonObject c : st.where("comments", c -> num(c, "article") == num(w, "article"))) {
			JsonObject cu = st.find("users", "id", num(c, "user"));
			commenters.add(o("username", s(cu, "username"), "nickname", s(cu, "nickname"), "icon", s(cu, "icon"),
					"content", s(c, "content"), "commentTime", num(c, "commentTime")));
		}
		JsonObject detail = o("commenterList", commenters);
		x.add("detail", detail);
		if (mine && a != null) {
			JsonObject ao = art(a);
			for (String k : new String[] {"circleName", "circle", "contributionNo", "author", "authorNickname", "authorIcon", "score"})
				x.add(k, ao.has(k) ? ao.get(k) : JsonNull.INSTANCE);
			x.addProperty("favoriteScore", num(a, "signCount"));
			x.addProperty("articleScore", num(a, "score"));
			JsonArray fav = new JsonArray();
			for (JsonObject sg : st.where("signs", sg -> num(sg, "article") == id(a))) {
				JsonObject su = st.find("users", "id", num(sg, "user"));
				fav.add(o("username", s(su, "username"), "nickname", s(su, "nickname"), "icon", s(su, "icon"), "content", "", "commentTime", num(sg, "time")));
			}
			detail.add("favoriterList", fav);
		}
		return x;
	}

	// ---- clubs ----

	JsonObject member(JsonObject u, long club) {
		if (u == null) return null;
		return st.where("clubMembers", m -> num(m, "user") == id(u) && num(m, "clubId") == club).stream().findFirst().orElse(null);
	}

	JsonObject clubDetail(JsonObject c, JsonObject u) {
		JsonObject m = member(u, id(c));
		long consume = num(m, "consumeAmount");
		JsonObject cur = null, next = null;
		int rank = 0;
		if (c.has("ranks")) for (JsonElement e : c.getAsJsonArray("ranks")) {
			JsonObject k = e.getAsJsonObject();
			if (num(k, "amount") <= consume) { cur = k; rank++; }
			else if (next == null) next = k;
		}
		return o("name", s(c, "name"), "body", s(c, "body"), "discount", m == null ? null : (cur == null ? s(c, "discount") : s(cur, "discount")),
				"consumeAmount", consume, "rank", rank, "income", num(m, "income"),
				"nextRankAmount", next == null ? 0 : num(next, "amount") - consume, "indexImageUrl", s(c, "indexImageUrl"), "qrCodeUrl", s(c, "qrCodeUrl"));
	}

	Object clubList(Req r, boolean added) {
		JsonObject u = user(r);
		List<JsonObject> l = st.where("clubs", c -> (member(u, id(c)) != null) == added);
		JsonArray a = new JsonArray();
		for (JsonObject c : page(l, r)) {
			JsonObject x = c.deepCopy();
			x.remove("ranks");
			JsonObject m = member(u, id(c));
			x.addProperty("isAdd", m != null);
			x.addProperty("addAmount", st.where("clubMembers", k -> num(k, "clubId") == id(c)).size());
			x.addProperty("newMessage", m == null ? 0 : st.where("clubArticles", k -> num(k, "clubId") == id(c) && num(k, "createTime") > num(m, "addTime")).size());
			a.add(x);
		}
		return o("clubs", a, "totalCount", l.size());
	}

	/** The team of the invitation task: my friends; a friend completes it by joining the welfare club. */
	List<JsonObject> team(JsonObject u) { return u == null ? new ArrayList<>() : friendsOf(u, 0); }

	long completed(JsonObject u) {
		long welfare = num(st.obj("clubTask"), "clubId");
		return team(u).stream().filter(f -> member(f, welfare) != null).count();
	}

	JsonArray teamOut(JsonObject u) {
		long welfare = num(st.obj("clubTask"), "clubId");
		JsonArray a = new JsonArray();
		for (JsonObject f : team(u))
			a.add(o("isComplete", member(f, welfare) != null, "friendName", s(f, "nickname"), "friendIcon", s(f, "icon"), "friendId", id(f)));
		return a;
	}

	private void clubs() {
		on("/club/my/add", r -> clubList(r, true));
		on("/club/my/unadd", r -> clubList(r, false));
		on("/club/union/add", r -> {
			JsonObject u = me(r);
			JsonObject c = need("clubs", r.l("clubId", -1), "俱乐部");
			if (member(u, id(c)) == null) st.add("clubMembers", o("user", id(u), "clubId", id(c), "consumeAmount", 0, "income", 0, "addTime", now()));
			return clubDetail(c, u);
		});
		on("/club/detail", r -> clubDetail(need("clubs", r.l("clubId", -1), "俱乐部"), user(r)));
		on("/club/detail/summary", r -> {
			long club = r.l("clubId", -1);
			JsonObject u = user(r);
			List<JsonObject> ms = st.where("clubMembers", m -> num(m, "clubId") == club);
			List<JsonObject> cs = st.where("clubComments", c -> num(c, "clubId") == club);
			long no = 0;
			for (int i = 0; i < ms.size(); i++) if (u != null && num(ms.get(i), "user") == id(u)) no = i + 1;
			long total = cs.stream().mapToLong(c -> num(c, "score")).sum(); // the app shows totalScore / (totalUserCount * 20) stars
			long good = cs.stream().filter(c -> num(c, "score") >= 80).count(); // 4 stars and up: scores are stars * 20
			return o("clubNo", no, "totalUserCount", cs.size(), "goodRate", cs.isEmpty() ? "100%" : (good * 100 / cs.size()) + "%",
					"totalScore", total);
		});
		on("/club/comment/add", r -> {
			JsonObject u = me(r);
			JsonObject c = need("clubs", r.l("clubId", -1), "俱乐部");
			String text = r.p("comment", "").trim();
			if (text.isEmpty()) throw new Err(1, "评论不能为空");
			st.add("clubComments", o("clubId", id(c), "comment", text, "userId", id(u), "commentTime", now(), "score", r.l("score", 100)));
			return new JsonObject();
		});
		on("/club/comment/list", r -> {
			long club = r.l("clubId", -1);
			List<JsonObject> l = newest(st.where("clubComments", c -> num(c, "clubId") == club), "commentTime");
			JsonArray a = new JsonArray();
			for (JsonObject c : page(l, r)) {
				JsonObject x = c.deepCopy(), u = st.find("users", "id", num(c, "userId"));
				x.addProperty("strCommentTime", time(num(c, "commentTime")));
				x.addProperty("nickName", s(u, "nickname"));
				x.addProperty("icon", s(u, "icon"));
				a.add(x);
			}
			return o("totalCount", l.size(), "comments", a);
		});
		on("/club/new/articles", r -> {
			long club = r.l("clubId", -1);
			List<JsonObject> l = newest(st.where("clubArticles", c -> num(c, "clubId") == club), "createTime");
			JsonArray a = new JsonArray();
			for (JsonObject c : page(l, r)) {
				JsonObject x = c.deepCopy();
				x.addProperty("strCreateTime", time(num(c, "createTime")));
				a.add(x);
			}
			return o("articles", a, "totalCount", l.size());
		});
		on("/club/my/summary", r -> {
			JsonObject u = user(r), task = st.obj("clubTask");
			JsonObject cp = st.find("coupons", "id", num(task, "couponsId"));
			long done = completed(u), need = num(task, "taskNum");
			JsonArray levels = task.has("levels") ? task.getAsJsonArray("levels") : new JsonArray();
			int lv = (int) Math.min(need == 0 ? 0 : done / need, Math.max(0, levels.size() - 1));
			boolean received = u != null && !st.where("userCoupons", x -> num(x, "user") == id(u) && num(x, "couponsId") == id(cp)).isEmpty();
			return o("userCouponsStatus", received ? 2 : done >= need ? 1 : 0, "friendCount", team(u).size(), "couponsId", id(cp),
					"couponsName", s(cp, "name"), "faceValue", num(cp, "faceValue"),
					"currMemberName", levels.size() > 0 ? levels.get(lv).getAsString() : "",
					"nextMemberName", levels.size() > 0 ? levels.get(Math.min(lv + 1, levels.size() - 1)).getAsString() : "",
					"nextTaskNum", need, "completedTaskNum", done, "displayRedDot", u != null && team(u).size() > num(u, "teamSeen"));
		});
		on("/club/my/upgrade", r -> {
			JsonObject u = user(r), task = st.obj("clubTask");
			if (u == null) return JsonNull.INSTANCE;
			return o("messageList", task.get("messageList"), "introImage", s(task, "introImage"), "stepList", task.get("stepList"),
					"friendList", teamOut(u), "displayCoupons", completed(u) >= num(task, "taskNum")
					&& st.where("userCoupons", x -> num(x, "user") == id(u) && num(x, "couponsId") == num(task, "couponsId")).isEmpty(), "successImage", s(task, "successImage"));
		});
		on("/club/team/find", r -> teamOut(user(r)));
		on("/club/team/newscan", r -> {
			JsonObject u = user(r);
			if (u == null) return false;
			int n = team(u).size();
			boolean fresh = n > num(u, "teamSeen");
			u.addProperty("teamSeen", n);
			return fresh;
		});
		on("/club/coupons/detail", r -> {
			JsonObject cp = need("coupons", r.l("couponsId", num(st.obj("clubTask"), "couponsId")), "优惠券");
			JsonObject c = st.find("clubs", "id", num(cp, "clubId"));
			return o("name", s(cp, "name"), "faceValue", num(cp, "faceValue"), "image", s(cp, "image"), "clubName", s(c, "name"),
					"address", s(c, "address"), "supportPhone", s(c, "supportPhone"), "latitude", s(c, "latitude"));
		});
		on("/club/coupons/receive", r -> receive(me(r), r.l("couponsId", num(st.obj("clubTask"), "couponsId")), 1));
		on("/club/goods/list", r -> {
			long club = r.l("clubId", num(st.obj("clubTask"), "clubId"));
			JsonArray a = new JsonArray();
			for (JsonObject g : st.where("goods", g -> num(g, "clubId") == club)) a.add(o("id", id(g), "img", s(g, "img")));
			return a;
		});
		on("/club/order/create", r -> {
			JsonObject u = me(r);
			st.add("clubOrders", o("user", id(u), "couponsId", r.l("couponsId", 0), "goodsId", r.l("goodsId", 0), "receiver", r.p("receiver", ""),
					"phone", r.p("phone", ""), "address", r.p("address", ""), "status", 0, "createTime", now()));
			return new JsonObject();
		});
		on("/club/order/status", r -> {
			JsonObject u = user(r);
			List<JsonObject> l = u == null ? new ArrayList<>() : newest(st.where("clubOrders", x -> num(x, "user") == id(u)), "createTime");
			return l.isEmpty() ? JsonNull.INSTANCE : (Object) num(l.get(0), "status");
		});
		on("/club/banner", r -> st.where("banners", b -> s(b, "place").equals("club")));
	}

	private Object receive(JsonObject u, long couponsId, long n) {
		JsonObject cp = need("coupons", couponsId, "优惠券");
		for (int i = 0; i < Math.max(1, n); i++) st.add("userCoupons", o("user", id(u), "couponsId", id(cp), "used", false, "receiveTime", now()));
		return new JsonObject();
	}

	// ---- enterprise alliance, shop, orders ----

	private void shop() {
		on("/newunionclub/list", r -> {
			JsonObject u = user(r);
			JsonArray a = new JsonArray();
			for (JsonObject c : st.all("ncu")) {
				JsonObject x = c.deepCopy();
				x.addProperty("addWelfare", u != null && !st.where("welfare", w -> num(w, "user") == id(u) && num(w, "clubId") == id(c)).isEmpty());
				a.add(x);
			}
			return a;
		});
		on("/newunionclub/welfare/add", r -> {
			JsonObject u = me(r);
			JsonObject c = need("ncu", r.l("clubId", -1), "企业");
			if (!st.where("welfare", w -> num(w, "user") == id(u) && num(w, "clubId") == id(c)).isEmpty()) throw new Err(1, "已加入");
			st.add("welfare", o("user", id(u), "clubId", id(c), "time", now()));
			return new JsonObject();
		});
		on("/newunionclub/goods", r -> st.where("goods", g -> (r.p("clubId", "").isEmpty() || s(g, "clubId").equals(r.p("clubId")))
				&& (r.p("source", "").isEmpty() || s(g, "source").equals(r.p("source")))
				&& (r.p("goodsTypeId", "").isEmpty() || Arrays.asList(s(g, "goodsTypeId").split(",")).contains(r.p("goodsTypeId")))));
		on("/newunionclub/goodsType", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject t : st.where("goodsTypes", t -> r.p("source", "").isEmpty() || s(t, "source").equals(r.p("source"))))
				a.add(o("id", id(t), "name", s(t, "name")));
			return a;
		});
		on("/newunionclub/goodsUp", r -> {
			me(r);
			String name = r.p("name", "").trim();
			if (name.isEmpty()) throw new Err(1, "商品名称不能为空");
			st.add("goods", o("name", name, "title", name, "detail", "", "brief", "", "price", r.d("price"), "originalPrice", r.d("price"),
					"img", r.p("img", ""), "detailImage", r.p("detailImage", ""), "source", r.l("source", 0), "merchantId", r.l("merchantId", 0),
					"goodsTypeId", r.p("goodsTypeId", ""), "clubId", r.l("clubId", 0), "serviceIntro", "", "qrCode", ""));
			JsonArray a = new JsonArray();
			for (String t : r.p("goodsTypeId", "").split(",")) {
				JsonObject gt = st.find("goodsTypes", "id", t.trim());
				if (gt != null) a.add(o("id", id(gt), "name", s(gt, "name")));
			}
			return a;
		});
		on("/newunionclub/detail", r -> {
			JsonObject c = st.find("ncu", "id", r.p("clubId", ""));
			if (c == null) c = st.all("ncu").get(0);
			return o("name", s(c, "name"), "brief", s(c, "brief"), "adsImageUrl", s(c, "adsImageUrl"));
		});
		on("/newunionclub/medias", r -> {
			JsonObject u = user(r);
			JsonArray a = new JsonArray();
			for (JsonObject m : page(newest(st.all("medias"), "createdTime"), r)) {
				JsonObject x = m.deepCopy();
				x.addProperty("readStatus", u != null && !st.where("reads", k -> num(k, "user") == id(u) && s(k, "media").equals(s(m, "id"))).isEmpty() ? 1 : 0);
				a.add(x);
			}
			return o("medias", a);
		});
		on("/newunionclub/banner", r -> st.where("banners", b -> !s(b, "place").equals("club")));
		on("/newunionclub/packages", r -> st.all("packages"));
		on("/newunionclub/service/area", r -> st.obj("serviceArea"));
		on("/newunionclub/study/recommend", r -> {
			JsonObject u = user(r);
			long mine = u == null ? 0 : st.where("users", x -> num(x, "inviter") == id(u)).size() + friendsOf(u, 0).size();
			long total = st.where("friends", f -> num(f, "status") == 0).size() / 2;
			return o("myRecommendNum", mine, "totalRecommendNum", total, "per", total == 0 ? 0 : mine * 100 / total);
		});
		on("/shopping/cart/add", r -> {
			JsonObject u = me(r);
			JsonObject g = need("goods", r.l("goodsId", -1), "商品");
			JsonObject c = st.where("cart", x -> num(x, "userId") == id(u) && num(x, "goodsId") == id(g)).stream().findFirst().orElse(null);
			long n = Math.max(1, r.l("num", 1));
			if (c != null) c.addProperty("num", num(c, "num") + n);
			else st.add("cart", o("clubId", r.l("clubId", num(g, "clubId")), "goodsId", id(g), "goodsImg", s(g, "img"),
					"goodsName", r.p("goodsName", s(g, "name")), "num", n, "originalPrice", r.d("originalPrice"), "price", r.d("price"), "userId", id(u)));
			return new JsonObject();
		});
		on("/shopping/cart/list", r -> {
			JsonObject u = user(r);
			return u == null ? new JsonArray() : st.where("cart", x -> num(x, "userId") == id(u));
		});
		on("/shopping/cart/update", r -> {
			JsonObject u = me(r);
			long cid = r.l("id", -1), n = r.l("num", 0);
			if (n <= 0) st.remove("cart", x -> num(x, "userId") == id(u) && id(x) == cid);
			else for (JsonObject x : st.where("cart", x -> num(x, "userId") == id(u) && id(x) == cid)) x.addProperty("num", n);
			return new JsonObject();
		});
		on("/shopping/order/address", r -> {
			JsonObject u = user(r);
			List<JsonObject> l = u == null ? new ArrayList<>() : newest(st.where("orders", x -> num(x, "user") == id(u)), "createTime");
			return l.isEmpty() ? o("receiver", "", "phone", "", "address", "")
					: o("receiver", s(l.get(0), "receiver"), "phone", s(l.get(0), "phone"), "address", s(l.get(0), "address"));
		});
		on("/shopping/order/create", r -> {
			JsonObject u = me(r);
			JsonArray items = r.json == null ? null : r.json.isJsonArray() ? r.json.getAsJsonArray() : null;
			if (items == null || items.size() == 0) throw new Err(1, "订单为空");
			JsonObject first = items.get(0).getAsJsonObject();
			JsonArray list = new JsonArray();
			long totalNum = 0;
			double total = 0;
			for (JsonElement e : items) {
				JsonObject it = e.getAsJsonObject();
				JsonObject g = need("goods", num(it, "goodsId"), "商品");
				long n = Math.max(1, num(it, "num"));
				double price = it.has("price") ? it.get("price").getAsDouble() : g.get("price").getAsDouble();
				list.add(o("goodsName", s(g, "name"), "num", n, "price", price, "goodsImg", s(g, "img"), "goodsId", id(g), "merchantId", num(g, "merchantId")));
				totalNum += n;
				total += price * n;
				st.remove("cart", x -> num(x, "userId") == id(u) && num(x, "goodsId") == id(g));
				if (it.has("couponsIdList")) for (JsonElement c : it.getAsJsonArray("couponsIdList"))
					for (JsonObject uc : st.where("userCoupons", x -> num(x, "user") == id(u) && Store.str(x.get("couponsId")).equals(Store.str(c))))
						uc.addProperty("used", true);
			}
			String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + st.nextId("orderNo");
			st.add("orders", o("orderNo", no, "user", id(u), "status", 99, "createTime", now(), "updateTime", now(), "expressNo", "",
					"address", s(first, "address"), "receiver", s(first, "receiver"), "phone", s(first, "phone"), "totalNum", totalNum,
					"totalPrice", Math.round(total * 100) / 100.0, "orderGoodsDtoList", list));
			return no;
		});
		on("/shopping/user/orderList", r -> {
			JsonObject u = user(r);
			return u == null ? new ArrayList<>() : orders(r, x -> num(x, "user") == id(u));
		});
		on("/shopping/merchant/orderList", r -> {
			JsonObject u = user(r);
			return u == null ? new ArrayList<>() : orders(r, x -> {
				for (JsonElement e : x.getAsJsonArray("orderGoodsDtoList")) if (num(e.getAsJsonObject(), "merchantId") == id(u)) return true;
				return false;
			});
		});
		on("/coupons/list", r -> st.all("coupons"));
		on("/coupons/receive", r -> receive(me(r), r.l("couponsId", -1), r.l("num", 1)));
		on("/coupons/userCoupons", r -> {
			JsonObject u = user(r);
			JsonArray a = new JsonArray();
			if (u != null) for (JsonObject uc : st.where("userCoupons", x -> num(x, "user") == id(u) && !x.get("used").getAsBoolean())) {
				JsonObject cp = st.find("coupons", "id", num(uc, "couponsId"));
				if (cp != null) a.add(cp);
			}
			return a;
		});
	}

	private List<JsonObject> orders(Req r, Predicate<JsonObject> test) {
		String status = r.p("status", "");
		return page(newest(st.where("orders", x -> test.test(x) && (status.isEmpty() || status.equals("-1") || s(x, "status").equals(status))), "createTime"), r);
	}

	// ---- merchant, payment, journal, misc ----

	private void misc() {
		on("/merchant/findVerifyCode", r -> {
			String mobile = r.p("mobile", "");
			if (!mobile.matches("\\d{5,}")) throw new Err(1, "手机号格式错误");
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			st.obj("lastCaptcha").addProperty(mobile, code);
			System.out.println("merchant code for " + mobile + ": " + code);
			return code;
		});
		on("/merchant/package", r -> st.all("merchantPackages"));
		on("/merchant/settleIn", r -> {
			JsonObject u = me(r);
			String mobile = r.p("mobile", "");
			if (r.p("name", "").isEmpty() || mobile.isEmpty()) throw new Err(1, "请填写完整信息");
			JsonObject m = st.find("merchants", "mobile", mobile);
			if (m == null) m = st.add("merchants", o("user", id(u), "createTime", now()));
			for (String k : new String[] {"name", "briefName", "mobile", "pwd", "idCardFront", "idCardBack", "logoUrl", "businessLicense", "creditCode", "address"})
				m.addProperty(k, r.p(k, ""));
			m.addProperty("mealId", r.l("mealId", 0));
			m.addProperty("status", 0);
			return String.valueOf(id(m));
		});
		on("/merchant/info", r -> {
			JsonObject m = st.find("merchants", "mobile", r.p("mobile", ""));
			if (m == null) return o("status", -1);
			JsonObject x = m.deepCopy();
			x.remove("pwd");
			return x;
		});
		on("/pay", r -> {
			JsonObject u = me(r);
			String way = r.p("payWayCode", "");
			if (!way.equals("ALIPAY") && !way.equals("WEIXIN")) throw new Err(1, "不支持的支付方式");
			JsonObject p = o("user", id(u), "status", "unpaid", "createTime", now());
			for (Map.Entry<String, List<String>> e : r.params.entrySet()) p.addProperty(e.getKey(), e.getValue().get(0));
			st.add("payments", p);
			String prepay = "pp" + id(p), nonce = hex(8), ts = String.valueOf(now() / 1000);
			String product = r.p("productName", "订单支付");
			// Here appid and partnerid are fixed, and sign is an upper-case MD5 of prepay id,
			// nonce and timestamp alone, whereas WeChat Pay signs the sorted key=value pairs of
			// all six fields plus the merchant key; ALIPAY gets this same WeChat-shaped prePay,
			// where Alipay's app SDK takes one signed order string.
			return o("orderAmount", r.p("orderPrice", "0"), "payBody", product, "payWayCode", way, "productName", product,
					"prePay", o("appid", "stub", "partnerid", "stub", "prepayid", prepay, "package", "Sign=WXPay", "noncestr", nonce,
							"timestamp", ts, "sign", md5(prepay + nonce + ts).toUpperCase()));
		});
		on("/pay/type", r -> st.where("payTypes", p -> r.p("partnerId", "").isEmpty() || s(p, "partner").equals(r.p("partnerId"))));
		on("/partner/article/info", r -> {
			JsonObject u = me(r);
			JsonObject a = need("articles", r.l("articleId", -1), "文章");
			long cost = num(a, "readCoinCount");
			boolean read = !st.where("reads", k -> num(k, "user") == id(u) && num(k, "article") == id(a)).isEmpty();
			if (!read) {
				if (num(u, "readCoinCount") < cost) throw new Err(2000, "阅读币不足");
				u.addProperty("readCoinCount", num(u, "readCoinCount") - cost);
				st.add("reads", o("user", id(u), "article", id(a), "time", now()));
			}
			return o("id", id(a), "image", s(a, "image"), "title", s(a, "title"), "fromSource", s(a, "fromSource"), "fromAuthor", s(a, "fromAuthor"),
					"body", s(a, "body"), "strCreatedTime", time(num(a, "publishTime")), "readCoinCount", cost, "totalReadCoinCount", num(u, "readCoinCount"));
		});
		on("/search/partner/article", r -> o("articles", arts(page(partner(r, false), r))));
		on("/search/partner/media", r -> o("medias", arts(page(partner(r, true), r))));
		on("/search/tag/list", r -> st.all("tags"));
		on("/search/add/count", r -> partner(r, false).size());
		on("/circle/service/business/list", r -> {
			long circle = r.l("circle", 0);
			String type = r.p("serviceType", "");
			List<JsonObject> l = st.where("business", b -> (circle == 0 || num(b, "circle") == circle) && (type.isEmpty() || s(b, "serviceType").equals(type)));
			JsonArray a = new JsonArray();
			for (JsonObject b : page(l, r)) a.add(o("id", id(b), "name", s(b, "name"), "image", s(b, "image"), "introduction", s(b, "introduction"), "servicePhone", s(b, "servicePhone")));
			return o("totalCount", l.size(), "business", a);
		});
		on("/circle/service/business", r -> {
			JsonObject b = need("business", r.l("businessId", -1), "商家");
			return o("servicePhone", s(b, "servicePhone"), "address", s(b, "address"), "introduction", s(b, "introduction"), "latitude", s(b, "latitude"), "image", s(b, "image"));
		});
		on("/metting/notice", r -> {
			JsonObject u = me(r);
			JsonObject m = o("user", id(u), "createTime", now());
			for (String k : new String[] {"time", "mettingNumber", "pwd", "issue", "joinMobiles"}) m.addProperty(k, r.p(k, ""));
			st.add("meetings", m);
			return new JsonObject();
		});
		Handler vr = r -> { // the halls' pages are served here: their address is this server's own
			JsonArray a = new JsonArray();
			for (JsonObject v : page(st.all("vr"), r)) {
				JsonObject c = v.deepCopy();
				c.addProperty("vr_url", mServer.url() + s(v, "vr_url"));
				a.add(c);
			}
			return a;
		};
		on("/union/app/companyVr", vr);
		on("/app/companyVr", vr);
	}

	private List<JsonObject> partner(Req r, boolean media) {
		String p = r.p("partnerId", ""), tag = r.p("tagName", ""), kw = r.p("keywords", "");
		return newest(st.where("articles", a -> num(a, "partnerId") > 0 && (p.isEmpty() || s(a, "partnerId").equals(p))
				&& (tag.isEmpty() || s(a, "tag").equals(tag)) && matches(a, kw) && (!media || !s(a, "mediaUrl").isEmpty())), "publishTime");
	}
}
