/*
 * Builds a user with one accepted friend and two pending joiners, then opens My team from the
 * clubs page and checks the friend is listed under the nickname "测试" plus the phone's tail. Each
 * later agree is sent under my session while a QR dialog is showing, and the test waits for that
 * dialog to close. Http.mCookie and UserTool.mUser are switched between logins so each request
 * runs as the right user, and my session is back in place before the activities start.
 */
package com.valvaren.leader.club;

import static com.valvaren.leader.club.ClubTesting.find;
import static com.valvaren.leader.club.ClubTesting.root;
import static com.valvaren.leader.club.ClubTesting.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.activity.MyTeamActivity;
import com.valvaren.leader.obj.UserInfo;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Http;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.views.ClubView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** My team, from the clubs page: the friends who accepted me are listed by name; my QR dialog closes when a member joins. */
public class MyTeamActivityTest extends AppTestBase {
    @Test
    public void listsMyFriendsAsTheTeam() throws Exception {
        // Each logIn switches the session, so the friend's cookie is kept before the next login
        // replaces it.
        String friend = logIn().mTel, friendCookie = Http.mCookie;
        UserInfo meUser = logIn();
        String me = meUser.mTel;
        post("/friend/apply", "friend=" + friend + "&remark=&reason=");
        String myCookie = Http.mCookie;
        // two more ask to join, and join while my QR dialogs are open
        String[] joiners = {logIn().mTel, null};
        post("/friend/apply", "friend=" + me + "&remark=&reason=");
        joiners[1] = logIn().mTel;
        post("/friend/apply", "friend=" + me + "&remark=&reason=");
        // The last logIn made the second joiner current, so the user is set back to me; the cookie
        // then goes to the friend for the agree and back to mine.
        UserTool.mUser = meUser;
        Http.mCookie = friendCookie;
        post("/friend/agree", "friend=" + me);
        Http.mCookie = myCookie;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ClubView v = ClubViewTest.open(main);
        until(() -> find(ClubTesting.layout(v), R.id.kk_summary_step, "升级KK(0/3)") != null);
        v.goMyTeamPage();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyTeamActivity.class.getName(), next.getComponent().getClassName());
        MyTeamActivity act = Robolectric.buildActivity(MyTeamActivity.class, next).setup().get();
        // The nick is "测试" plus the number made from the phone from its eighth digit on: for
        // 13800000005 the tail "0005" parses to 5, giving "测试5".
        String nick = "测试" + Integer.parseInt(friend.substring(7));
        until(() -> find(root(act), R.id.friend_view_name, nick) != null);

        // each QR dialog closes when the next member joins, the second one too
        post("/club/team/newscan", "");
        for (String joiner : joiners) {
            // A new dialog is opened from the head view each round, and the latest dialog is
            // captured before the agree, so the wait checks that very dialog.
            root(act).findViewById(R.id.friend_view_head).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Sent under my cookie, accepting that joiner's earlier apply.
            post("/friend/agree", "friend=" + joiner);
            until(() -> !dialog.isShowing());
        }
    }
}
