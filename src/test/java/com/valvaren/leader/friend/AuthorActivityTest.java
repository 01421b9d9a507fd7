package com.valvaren.leader.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.AuthorActivity;
import com.valvaren.leader.obj.Author;
import com.valvaren.leader.qking.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J17: an author's page shows the circle profile from the server; follow and unfollow go to /friend/*. */
public class AuthorActivityTest extends AppTestBase {
    private static String text(AuthorActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void authorPageShowsProfileAndFollowsThenUnfollows() throws Exception {
        logIn();
        Author author = new Author();
        author.mName = "13800000000";
        author.mNick = "编辑部";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorActivity.class)
                .putExtra("author", author).putExtra("domain", 97L);
        AuthorActivity act = Robolectric.buildActivity(AuthorActivity.class, intent).setup().get();
        waitFor(() -> text(act, R.id.act_author_intro).equals("官方编辑"));
        assertEquals("60", text(act, R.id.act_author_offer));

        Button follow = act.findViewById(R.id.act_author_follow);
        assertEquals("加关注", follow.getText().toString());
        follow.performClick();
        waitFor(() -> "取消关注".equals(follow.getText().toString()));
        assertEquals("已关注 编辑部", ShadowToast.getTextOfLatestToast());
        assertTrue(post("/leaders", "offset=0&count=10&circle=97&sort=0").contains("\"friendStatus\":1"));

        // unfollowing asks first
        follow.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "加关注".equals(follow.getText().toString()));
        Intent changed = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.valvaren.AUTHOR_CHANGE".equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(3, changed.getIntExtra("relation", 0));
    }

    @Test
    public void ownPageHasNoButtonsAndAnUnknownAuthorIsReported() throws Exception {
        Author me = new Author();
        me.mName = logIn().mName;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorActivity.class).putExtra("author", me);
        AuthorActivity own = Robolectric.buildActivity(AuthorActivity.class, intent).setup().get();
        assertEquals(View.GONE, own.findViewById(R.id.act_author_follow).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.act_author_friend).getVisibility());

        Author nobody = new Author();
        nobody.mName = "19900000000";
        intent = new Intent(RuntimeEnvironment.getApplication(), AuthorActivity.class).putExtra("author", nobody);
        Robolectric.buildActivity(AuthorActivity.class, intent).setup();
        waitFor(() -> "获取用户信息失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
