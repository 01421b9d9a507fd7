/*
 * Drives FlashActivity through its registration and login pages against the replacement server,
 * then checks which activity is started afterwards. Each scenario opens a new login activity,
 * fills its fields by id and clicks. waitFor then runs the main looper until the network answer
 * has been handled. Captcha codes are read back from the server rather than received.
 */
package com.valvaren.leader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.valvaren.leader.fragment.HomeFragment;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Http;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.views.PageWelReg;
import com.valvaren.leader.views.PageWelTitle;
import com.valvaren.leader.views.ZViewPager;

import com.valvaren.leader.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start: register and log in through FlashActivity's pages, then land in MainActivity. */
public class FlashActivityTest extends AppTestBase {
    /**
     * Runs the activity's full start through setup, with isFirst and autoLogin set to false; each
     * call gives a new instance, so no state carries over from an earlier one.
     */
    private static ActivityController<FlashActivity> openLogin() {
        Intent intent = new Intent().putExtra("isFirst", false).putExtra("autoLogin", false);
        return Robolectric.buildActivity(FlashActivity.class, intent).setup();
    }

    private static void type(FlashActivity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    @Test
    public void loginTitleHasItsWidthAndOpensRegistration() throws Exception {
        FlashActivity act = openLogin().get();
        View title = act.findViewById(R.id.login_reg_btn);
        while (!(title instanceof PageWelTitle)) title = (View) title.getParent();
        // A positive width shows the title was measured and laid out, not only inflated.
        assertTrue(title.getWidth() > 0);
        act.findViewById(R.id.login_reg_btn).performClick();
        ZViewPager pager = act.findViewById(R.id.login_viewpager);
        waitFor(() -> pager.getCurView() instanceof PageWelReg);
    }

    @Test
    public void registerThenLogInLandsInMainActivity() throws Exception {
        // Clearing the user and the cookie first means the non-null cookie checked below comes
        // from this registration, not from an earlier test.
        UserTool.mUser = null;
        Http.mCookie = null;
        String phone = "13900000001";
        FlashActivity act = openLogin().get();
        act.findViewById(R.id.login_reg_btn).performClick();
        type(act, R.id.view_wel_reg_name, phone);
        act.findViewById(R.id.view_wel_reg_get_code).performClick();
        // The captcha request runs off the main thread; the server keeps the code it issued, and
        // that code is typed in as a user would.
        waitFor(() -> sServer.captchaFor(phone) != null);
        type(act, R.id.view_wel_reg_code, sServer.captchaFor(phone));
        type(act, R.id.view_wel_reg_psw, "secret1");
        type(act, R.id.view_wel_reg_psw2, "secret1");
        act.findViewById(R.id.view_wel_reg_ok).performClick();
        // A finishing activity that has started MainActivity is how success shows.
        waitFor(act::isFinishing);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(Http.mCookie);

        // a wrong password is refused and the login page stays
        act = openLogin().get();
        type(act, R.id.view_wel_login_name, phone);
        type(act, R.id.view_wel_login_psw, "wrong12");
        act.findViewById(R.id.view_wel_login_ok).performClick();
        // An effectively final copy of act for the lambdas below, since act itself is reassigned.
        FlashActivity wrong = act;
        // The refusal is seen only through the latest toast, whose text must match the app's
        // message exactly.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
        // The button being enabled again shows that the page accepts another try.
        assertTrue(wrong.findViewById(R.id.view_wel_login_ok).isEnabled());

        // the right one logs in
        type(act, R.id.view_wel_login_psw, "secret1");
        act.findViewById(R.id.view_wel_login_ok).performClick();
        waitFor(wrong::isFinishing);
        next = shadowOf(act).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserTool.mUser.isPulisher);

        // MainActivity is started from the recorded intent, so it gets whatever extras the login
        // passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Fragment first = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(first instanceof HomeFragment);
        assertTrue(first.isVisible());

        // the seed's approved merchant logs in as a publisher
        act = openLogin().get();
        // This phone and password are in the server's seed data; isPulisher is checked after that
        // login.
        type(act, R.id.view_wel_login_name, "13700000001");
        type(act, R.id.view_wel_login_psw, "shop1234");
        act.findViewById(R.id.view_wel_login_ok).performClick();
        waitFor(act::isFinishing);
        assertTrue(UserTool.mUser.isPulisher);
    }
}
