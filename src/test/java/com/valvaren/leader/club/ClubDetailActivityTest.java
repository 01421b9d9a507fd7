/*
 * Exercises ClubDetailActivity for club 12 with the ClubTesting helpers, checking the server's
 * answers through ask and the views through find under root, each inside until. Comments are added
 * by other logged-in users first, then a last user opens the page. Checks pair the server with the
 * screen, so a pass needs both the request and its display.
 */
package com.valvaren.leader.club;

import static com.valvaren.leader.club.ClubTesting.ask;
import static com.valvaren.leader.club.ClubTesting.find;
import static com.valvaren.leader.club.ClubTesting.root;
import static com.valvaren.leader.club.ClubTesting.until;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.ClubDetailActivity;
import com.valvaren.leader.activity.CommonListActivity;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.UserTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** A club's page: a visitor who is not a member joins on opening it, sees the club and comments; a payment's result shows. */
public class ClubDetailActivityTest extends AppTestBase {
    @Test
    public void joinsOnOpeningThenComments() throws Exception {
        // two comments by others: fewer than a page, so both show beside the empty 我评
        for (String text : new String[] {"环境很好", "价格实惠"}) {
            // Each pass logs in a new phone user, so both comments come from other authors than
            // the user who opens the page.
            logIn();
            post("/club/comment/add", "clubId=12&comment=" + text + "&score=100");
        }
        logIn();
        // Setting up MainActivity is what fills in the user's id here; the wait ends once it is
        // non-zero.
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> UserTool.mUser.mId != 0);
        Intent intent = new Intent().putExtra("club_id", "12");
        ClubDetailActivity act = Robolectric.buildActivity(ClubDetailActivity.class, intent).setup().get();
        // The user was not a member before; the club showing up in the user's club list shows that
        // opening the page joined it.
        until(() -> ask("/club/my/add", "offset=0&count=9").contains("企业福利俱乐部"));
        until(() -> find(root(act), R.id.club_detail_head_name, "企业福利俱乐部") != null);
        until(() -> find(root(act), R.id.club_comment_name, "我评") != null);
        until(() -> find(root(act), R.id.club_comment_detail, "环境很好") != null);
        act.findViewById(R.id.club_detail_head_friend_comment).performClick();
        CommonListActivity list = Robolectric.buildActivity(CommonListActivity.class,
                shadowOf(act).getNextStartedActivity()).setup().get();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> find(root(list), R.id.club_comment_detail, "环境很好") != null);
        until(() -> find(root(list), R.id.club_comment_name, "我评") != null);

        EditText edit = root(act).findViewById(R.id.club_me_comment_edit);
        edit.setText("服务很周到");
        act.findViewById(R.id.club_me_comment_send).performClick();
        // The new comment must reach the server's list and then appear on the page; either alone
        // does not pass.
        until(() -> ask("/club/comment/list", "clubId=12&offset=0&count=9").contains("服务很周到"));
        until(() -> find(root(act), R.id.club_comment_detail, "服务很周到") != null);

        // a payment's result comes back as a broadcast and shows as a toast
        act.sendBroadcast(new Intent("com.valvaren.PAY_RESULT").putExtra("ok", false));
        until(() -> "支付失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void commentsShowUnderACommaDecimalLocale() throws Exception {
        logIn();
        post("/club/comment/add", "clubId=12&comment=服务不错&score=90");
        logIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> UserTool.mUser.mId != 0);
        // The default locale is switched to German, where decimals use a comma, and restored in
        // finally so later tests keep the old one even if the wait fails.
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            ClubDetailActivity act = Robolectric.buildActivity(ClubDetailActivity.class,
                    new Intent().putExtra("club_id", "12")).setup().get();
            until(() -> find(root(act), R.id.club_comment_detail, "服务不错") != null);
        } finally {
            Locale.setDefault(old);
        }
    }
}
