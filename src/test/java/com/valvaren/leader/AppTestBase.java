package com.valvaren.leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.valvaren.leader.obj.UserInfo;
import com.valvaren.leader.parser.NParserRegPhone;
import com.valvaren.leader.utils.Http;
import com.valvaren.leader.utils.Http2;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: the replacement server, the server setting pointed
 * at it, a user registered and logged in through the app's own parser, and a wait that runs the
 * main looper while the network calls finish on other threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer sServer;
    private static int sPhones;

    /** A fresh server from the seed for each test class, so that classes don't see each other's data. */
    @BeforeClass
    public static void startServer() throws Exception {
        if (sServer != null) sServer.stop();
        sServer = StubServer.start(0, null);
        System.setProperty(Http.SERVER_PROPERTY, sServer.url());
    }

    /** Runs the main looper until the condition holds, for at most about five seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Lets the pending network answers arrive. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** A new phone user, registered with a captcha and kept as the logged-in user, as after FlashActivity. */
    public static UserInfo logIn() throws Exception {
        String phone = String.format("1380000%04d", ++sPhones);
        post("/captcha/findGain", "phone=" + phone + "&type=1");
        NParserRegPhone parser = new NParserRegPhone();
        parser.setInfo(RuntimeEnvironment.getApplication(), phone, sServer.captchaFor(phone), "测试" + sPhones, "secret1");
        List<Http2.PostParam> params = new ArrayList<>();
        parser.getParam(params);
        assertEquals(0, parser.parserJson(Http2.postRequest(parser.getUrl(), params, false)));
        Http.mCookie = Http.mTmpCookie;
        UserTool.mUser.mTel = phone;
        UserTool.mUser.mIsGuest = false;
        if (UserTool.mUserList == null) UserTool.mUserList = new java.util.LinkedList<>();
        Util.mHasLogin = true;
        Util.mIsGuest = false;
        return UserTool.mUser;
    }

    /** A form POST to the server with the session cookie; the JSON answer. */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(sServer.url() + path).openConnection();
        conn.setDoOutput(true);
        if (Http.mCookie != null) conn.setRequestProperty("Cookie", Http.mCookie);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
