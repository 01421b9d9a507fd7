package com.valvaren.leader.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.FlashActivity;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.activity.SendActivity;
import com.valvaren.leader.fragment.HomeFragment;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Http;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.views.ZRefreshLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J03: MainActivity after the login, its home page, the session-lost handler and the send result. */
public class MainActivityTest extends AppTestBase {
    public static MainActivity openMain() throws Exception {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        later(5100); // the home pager gets its adapter 600 ms after the start; the top notes switch every 5 s
        settle();
        return act;
    }

    /** Lets the main looper's clock run on, for the app's delayed posts. */
    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void homeListsMyCirclesAndTakesTheSendResult() throws Exception {
        logIn();
        post("/mycircle/add", "circle=97");
        MainActivity act = openMain();
        HomeFragment home = act.mHomeFragment;
        waitFor(() -> home.findMyDomain(97) != null);
        assertEquals(2, home.mDomainAdapter.getCount());

        // the send button of the main page opens SendActivity (request 2); its result names the circles
        home.gotoSendAct(0);
        Intent send = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(SendActivity.class.getName(), send.getComponent().getClassName());
        shadowOf(act).receiveResult(send, Activity.RESULT_OK, new Intent().putExtra("domains", new long[]{97}));
        assertArrayEquals(new long[]{97}, home.mSendArtOkDomain);

        // the QR button of the page scans (request 4); a scanned address is opened
        home.mPagerList.getCurView().findViewById(R.id.btn_qrcode).performClick();
        Intent scan = shadowOf(act).getNextStartedActivityForResult().intent;
        shadowOf(act).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://example.invalid/x"));
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.invalid/x", view.getDataString());
    }

    @Test
    public void lostSessionOpensTheLoginAgain() throws Exception {
        logIn();
        MainActivity act = openMain();
        act.mHomeFragment.showMore();
        Http.mCookie = "JSESSIONID=gone";
        // join the first circle of the "more" list: the server refuses the unknown session
        ListView list = ((ZRefreshLayout) act.mHomeFragment.mDomainAdapter.getSlidViewRight()
                .findViewById(R.id.view_more_list_refresh)).getListView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.item_more_add).performClick();
        waitFor(() -> {
            Intent next = shadowOf(act).peekNextStartedActivity();
            return next != null && FlashActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(shadowOf(act).getNextStartedActivity().getBooleanExtra("autoLogin", false));
    }

    @Test
    public void startsWithNoUserLoggedIn() throws Exception {
        UserTool.mUser = null;
        MainActivity act = openMain();
        assertTrue(act.mHomeFragment.isAdded());
    }

    @Test
    public void rotationKeepsOneHomePage() throws Exception {
        logIn();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity act = c.recreate().get();
        settle();
        long homes = act.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragment).count();
        assertEquals(1, homes);
        assertTrue(act.getSupportFragmentManager().getFragments().contains(act.mHomeFragment));
    }
}
