/*
 * Runs the stub HTTP server in-process, starting a fresh one for each test on port 0 (any free
 * port) and stopping it afterwards. Every request goes through post, which sends a UTF-8 form
 * body, fails on any status other than 200, and carries the session cookie it last received. Login
 * asks /salt for a salt and code and hashes the password with them. Registration sends
 * Encrypt.createHash of the plain password, so the same secret takes two forms on the wire.
 * Setting mCookie to null drops the session, which makes the next login the thing that restores
 * it.
 */
package stubserver;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvaren.leader.utils.Encrypt;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StubServerTest {
	private StubServer mServer;
	/**
	 * The session cookie, shared by every post in one test, is null until some answer sets it.
	 */
	private String mCookie;

	@Before
	public void setUp() throws Exception {
		mServer = StubServer.start(0, null);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** POSTs the form (name, value, ...) with the kept cookie; keeps a Set-Cookie answer. */
	private JsonObject post(String path, String... kv) throws Exception {
		StringBuilder sb = new StringBuilder();
		// kv holds name and value pairs, so it must have an even length, or kv[i + 1] throws. For
		// example, ("username", "a b") builds username=a+b.
		for (int i = 0; i < kv.length; i += 2)
			sb.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(mServer.url() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (mCookie != null) c.setRequestProperty("Cookie", mCookie);
		try (OutputStream os = c.getOutputStream()) {
			os.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		// The kept cookie is replaced only when an answer brings a new one, so later calls stay in
		// the same session.
		if (c.getHeaderField("Set-Cookie") != null) mCookie = c.getHeaderField("Set-Cookie");
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private JsonObject login(String user, String plain) throws Exception {
		JsonObject salt = post("/salt", "username", user).getAsJsonObject("data");
		// Both the salt and the code come from the /salt answer, so this request must precede the
		// /login post.
		String pw = Encrypt.doEncrypt(salt.get("salt").getAsString(), user, plain, salt.get("code").getAsString());
		return post("/login", "username", user, "password", pw);
	}

	@Test
	public void registerThenLoginChecksThePassword() throws Exception {
		// captchaFor reads the code the server made for this phone, so no message has to arrive.
		post("/captcha/findGain", "phone", "13912345678", "type", "1");
		JsonObject reg = post("/regist/phone", "phone", "13912345678", "captcha", mServer.captchaFor("13912345678"),
				"nickname", "小王", "password", Encrypt.createHash("secret1"));
		assertEquals(0, reg.get("error").getAsInt());
		// The cookie from registration is dropped, so only the next successful login can make
		// /user/info work.
		mCookie = null;
		// A wrong password gives error 1; a correct one gives 0 and the stored nickname.
		assertEquals(1, login("13912345678", "wrong").get("error").getAsInt());
		JsonObject ok = login("13912345678", "secret1");
		assertEquals(0, ok.get("error").getAsInt());
		assertEquals("小王", ok.getAsJsonObject("data").get("nickname").getAsString());
		assertEquals("13912345678", post("/user/info", "type", "7").getAsJsonObject("data").get("phone").getAsString());
	}

	@Test
	public void publishedArticleIsListedFoundAndCommented() throws Exception {
		// Publishing without a session gives error -100; the registration below is what opens a
		// session.
		assertEquals(-100, post("/article/publish", "title", "t", "body", "b").get("error").getAsInt());
		post("/registration", "nickname", "作者", "password", Encrypt.createHash("pw"), "isVisitor", "false");
		// The body embeds an image path as ${/upload/a.jpg}. The listing returns that path as the
		// article's image, and the keyword 招聘 matches the title.
		post("/article/publish", "title", "春季招聘会", "body", "欢迎参加${/upload/a.jpg}", "articleType", "0", "circleList", "97");
		JsonObject art = post("/articles", "circleId", "97", "offset", "0", "count", "10", "keywords", "招聘")
				.getAsJsonObject("data").getAsJsonArray("articles").get(0).getAsJsonObject();
		assertEquals("春季招聘会", art.get("title").getAsString());
		assertEquals("/upload/a.jpg", art.get("image").getAsString());
		post("/comment/publish", "article", art.get("id").getAsString(), "content", "好");
		JsonObject info = post("/article/info", "articleId", art.get("id").getAsString()).getAsJsonObject("data");
		assertEquals(1, info.get("commentCount").getAsInt());
	}

	@Test
	public void clubSummarySendsTheSumOfTheScoresAndTheCommentCount() throws Exception {
		post("/registration", "nickname", "评分人", "password", Encrypt.createHash("pw"), "isVisitor", "false");
		// Scores are stars times 20, so 100 is five stars.
		post("/club/comment/add", "clubId", "13", "comment", "很好", "score", "100"); // the app sends stars * 20
		post("/club/comment/add", "clubId", "13", "comment", "一般", "score", "60");
		JsonObject sum = post("/club/detail/summary", "clubId", "13").getAsJsonObject("data");
		// The summary adds the raw scores (100 + 60 = 160) and counts the comments (2).
		assertEquals(160, sum.get("totalScore").getAsInt());
		assertEquals(2, sum.get("totalUserCount").getAsInt());
	}

	@Test
	public void bindingAPhoneKeepsTheUsername() throws Exception {
		// A visitor registration returns a generated username, which is the account the phone is
		// bound to below.
		String guest = post("/registration", "nickname", "游客", "password", Encrypt.createHash("pw"), "isVisitor", "true")
				.getAsJsonObject("data").get("username").getAsString();
		post("/captcha/findGain", "phone", "13912340000", "type", "1");
		// oldUsername makes this registration bind the phone and the new password to the guest
		// account instead of creating a new one.
		assertEquals(0, post("/regist/phone", "phone", "13912340000", "captcha", mServer.captchaFor("13912340000"), "nickname", "游客",
				"password", Encrypt.createHash("secret2"), "oldUsername", guest).get("error").getAsInt());
		mCookie = null;
		assertEquals(0, login(guest, "secret2").get("error").getAsInt());
		JsonObject info = post("/user/info", "type", "7").getAsJsonObject("data");
		assertEquals(guest, info.get("username").getAsString());
		assertEquals("13912340000", info.get("phone").getAsString());
	}
}
