/*
 * Covers AuthorActivity opened from the home page's second sub-tab and straight from an intent.
 * The first test finds the author named 13800000000 in the list, opens that page and checks the
 * offer and intro. It then follows, unfollows after a confirmation dialog and sends a friend
 * request, checking button text, toasts and friendStatus in the server's leaders list for circle
 * 97 after each step. The second checks that my own page hides the follow and friend buttons, that
 * a guest still sees the name, and that an unknown author ends in an error toast.
 */
package com.valvaren.leader.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.AuthorActivity;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.adapter.AdapterAuthor;
import com.valvaren.leader.obj.Author;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.views.ZRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J17: an author's page shows the circle profile from the server; follow, unfollow and 加好友 go to /friend/*. */
public class AuthorActivityTest extends AppTestBase {
    private static String text(AuthorActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void authorPageShowsProfileAndFollowsThenUnfollows() throws Exception {
        logIn();
        // the home page's "人物" tab lists the authors; a tap opens one
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second of looper time lets the home page run its posted start-up work before the tab
        // row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewGroup) main.findViewById(R.id.home_tab_sub)).getChildAt(1).performClick();
        ListView list = ((ZRefreshLayout) main.findViewById(R.id.view_domain_list_refresh)).getListView();
        // getCount counts header views too, so rows have arrived only once it is larger than the
        // header count.
        waitFor(() -> list.getCount() > list.getHeaderViewsCount());
        android.widget.ListAdapter shown = list.getAdapter();
        AdapterAuthor authors = (AdapterAuthor) (shown instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) shown).getWrappedAdapter() : shown);
        // Walks the unwrapped adapter's authors until the name matches; if the author is absent,
        // get runs past the end and throws.
        int row = 0;
        while (!"13800000000".equals(authors.mAuthors.get(row).mName)) row++;
        // The adapter row is shifted by the header count to get the ListView position: with one
        // header, author row 2 is position 3.
        list.performItemClick(null, list.getHeaderViewsCount() + row, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        AuthorActivity act = Robolectric.buildActivity(AuthorActivity.class, intent).setup().get();
        waitFor(() -> text(act, R.id.act_author_offer).equals("120")); // the offer comes with the detail's answer
        assertEquals("官方编辑", text(act, R.id.act_author_intro));

        Button follow = act.findViewById(R.id.act_author_follow);
        assertEquals("加关注", follow.getText().toString());
        follow.performClick();
        waitFor(() -> "取消关注".equals(follow.getText().toString()));
        assertEquals("已关注 编辑部", ShadowToast.getTextOfLatestToast());
        // friendStatus 1 in the leaders list is how the server shows the follow.
        assertTrue(post("/leaders", "offset=0&count=10&circle=97&sort=0").contains("\"friendStatus\":1"));

        // unfollowing asks first
        follow.performClick();
        // The latest AlertDialog is the unfollow confirmation; its positive button goes ahead with
        // it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "加关注".equals(follow.getText().toString()));
        // Of all AUTHOR_CHANGE broadcasts, reduce keeps the last one, sent for the unfollow; get()
        // throws if none was sent.
        Intent changed = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.valvaren.AUTHOR_CHANGE".equals(i.getAction())).reduce((a, b) -> b).get();
        // The relation extra must be 3 after unfollowing; 0 is only the fallback when the extra is
        // missing.
        assertEquals(3, changed.getIntExtra("relation", 0));

        // 加好友 asks for a remark and a reason, then sends the request
        act.findViewById(R.id.act_author_friend).performClick();
        // The ok button is pressed with the remark and reason left as they are.
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.dlg_add_friend_ok).performClick();
        waitFor(() -> "已向 编辑部 申请加为好友".equals(ShadowToast.getTextOfLatestToast()));
        // After the request, the same author's friendStatus reads 2.
        assertTrue(post("/leaders", "offset=0&count=10&circle=97&sort=0").contains("\"friendStatus\":2"));
    }

    @Test
    public void ownPageHasNoButtonsAndAnUnknownAuthorIsReported() throws Exception {
        // Only the name is set, and it is the logged-in user's, so the page sees its own user.
        Author me = new Author();
        me.mName = logIn().mName;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorActivity.class).putExtra("author", me);
        AuthorActivity own = Robolectric.buildActivity(AuthorActivity.class, intent).setup().get();
        assertEquals(View.GONE, own.findViewById(R.id.act_author_follow).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.act_author_friend).getVisibility());

        // with no user logged in, the page still shows the author
        UserTool.mUser = null;
        intent = new Intent(RuntimeEnvironment.getApplication(), AuthorActivity.class).putExtra("author", me);
        AuthorActivity guest = Robolectric.buildActivity(AuthorActivity.class, intent).setup().get();
        assertEquals(me.mName, text(guest, R.id.act_author_name));

        Author nobody = new Author();
        // A name the server has no user for, so the detail request fails.
        nobody.mName = "19900000000";
        intent = new Intent(RuntimeEnvironment.getApplication(), AuthorActivity.class).putExtra("author", nobody);
        Robolectric.buildActivity(AuthorActivity.class, intent).setup();
        // Polled, because the failure is known only after the server answers.
        waitFor(() -> "获取用户信息失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
