/*
 * Drives the clubs page of the home pager against the test server. The first test waits for a
 * recommended club row, taps its join button, waits for the row to move into the joined layout and
 * checks the server's list of my clubs, then taps the row and checks the started activity. The
 * second sets up three friends who joined club 12, then clicks the coupon area once the summary
 * shows. ClubTesting.until moves the main looper on between checks, so posted work and server
 * answers land before each find.
 */
package com.valvaren.leader.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.ClubDetailActivity;
import com.valvaren.leader.activity.KkCouponActivity2;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Http;
import com.valvaren.leader.views.ClubView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The clubs page of the home pager: recommended clubs from the server, joining one, opening it. */
public class ClubViewTest extends AppTestBase {

    /**
     * Attaches the page to the activity's content view, then calls setData; the tests wait for
     * rows from the server only after this call.
     */
    static ClubView open(MainActivity main) throws Exception {
        ClubView v = new ClubView(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(v);
        v.setData(0, 0, null);
        return v;
    }

    /** The row of the list whose view id shows the text. */
    static View find(RecyclerView list, int id, String text) {
        // Lays the list out on each call so the RecyclerView binds rows for the current data. The
        // match is the name TextView, so its parent is returned as the row; the join button is
        // looked up inside that parent.
        View t = ClubTesting.find(ClubTesting.layout(list), id, text);
        return t == null ? null : (View) t.getParent();
    }

    @Test
    public void joinsARecommendedClubAndOpensIt() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ClubView v = open(main);
        RecyclerView list = v.findViewById(R.id.recycler_view);
        // Polls until the club shows in the not-joined layout, matched by that layout's name view
        // id.
        ClubTesting.until(() -> find(list, R.id.club_unadd_name, "读书俱乐部") != null);

        find(list, R.id.club_unadd_name, "读书俱乐部").findViewById(R.id.club_unadd_join_btn).performClick();
        // After joining, the same club must show under the joined layout's name id. The server's
        // own list of my clubs then confirms the join was stored, not just redrawn.
        ClubTesting.until(() -> find(list, R.id.club_add_name, "读书俱乐部") != null);
        assertTrue(post("/club/my/add", "offset=0&count=9").contains("读书俱乐部"));

        find(list, R.id.club_add_name, "读书俱乐部").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ClubDetailActivity.class.getName(), next.getComponent().getClassName());
        // The started detail intent carries the club id as a string extra, checked here as "13".
        assertEquals("13", next.getStringExtra("club_id"));
    }

    @Test
    public void aKkMemberOpensTheCouponFromTheSummary() throws Exception {
        String[] friends = new String[3], cookies = new String[3]; // the upgrade task: three friends in the welfare club
        // Each pass logs in a new user, keeps that user's cookie and joins club 12 under that
        // session; post runs under whatever session Http.mCookie holds at the time.
        for (int i = 0; i < 3; i++) {
            friends[i] = logIn().mTel;
            cookies[i] = Http.mCookie;
            post("/club/union/add", "clubId=12");
        }
        String me = logIn().mTel, myCookie = Http.mCookie;
        for (int i = 0; i < 3; i++) {
            post("/friend/apply", "friend=" + friends[i] + "&remark=&reason=");
            Http.mCookie = cookies[i];
            post("/friend/agree", "friend=" + me);
            Http.mCookie = myCookie;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ClubView v = open(main);
        // The coupon layout is clicked only after the summary shows the member name "夸客".
        ClubTesting.until(() -> ClubTesting.find(ClubTesting.layout(v), R.id.kk_summary_member_name, "夸客") != null);
        v.findViewById(R.id.kk_summary_coupon_layout).performClick();
        assertEquals(KkCouponActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
