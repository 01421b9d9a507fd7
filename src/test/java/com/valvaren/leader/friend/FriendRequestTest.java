/*
 * Drives one friend cycle against the server with two accounts, A and B. A asks B from an author
 * row's friend button, B agrees and sets a remark through FriendUtil, A removes B through the same
 * button, and B refuses a fresh request. Both accounts share the single UserTool.mUser and
 * Http.mCookie, so become() must run before each side acts. Each asynchronous step is awaited,
 * through a toast or a result array, before the next one starts, and the server's friend lists
 * confirm each change.
 */
package com.valvaren.leader.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.adapter.AdapterAuthor;
import com.valvaren.leader.obj.Author;
import com.valvaren.leader.obj.Notice;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.FriendUtil;
import com.valvaren.leader.utils.Http;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.TaskPostBase;
import com.valvaren.leader.utils.UserTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J17 friends: a request from an author row, the answers to it (agree, refuse), a remark and the removal, all through FriendUtil and /friend/*. */
public class FriendRequestTest extends AppTestBase {
    /** Switches the logged-in account (logIn() fills the one UserTool.mUser). */
    private static void become(String name, String cookie) {
        UserTool.mUser.mName = name;
        Http.mCookie = cookie;
    }

    /**
     * Builds a one-row AdapterAuthor for the author and returns that row's friend button. In this
     * test a default row opens the request dialog, and a row with mRelation 0 opens a confirming
     * AlertDialog.
     */
    private static View friendButton(Activity act, Author author) {
        AdapterAuthor adapter = new AdapterAuthor(act);
        adapter.mAuthors.add(author);
        return adapter.getView(0, null, new ListView(act)).findViewById(R.id.item_author_friend);
    }

    @Test
    public void applyAgreeRemarkAndDelete() throws Exception {
        // Both accounts log in first and each cookie is saved, because the second logIn()
        // overwrites the shared user and cookie; A, logged in last, acts first.
        String b = logIn().mName, bCookie = Http.mCookie;
        String a = logIn().mName, aCookie = Http.mCookie;
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();

        Author bRow = new Author();
        bRow.mName = b;
        bRow.mNick = "乙";
        // A clicks B's row; the dialog takes the reason and its OK button sends the request.
        friendButton(act, bRow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dlg_add_friend_reason)).setText("我是张三丰，想加你");
        dialog.findViewById(R.id.dlg_add_friend_ok).performClick();
        waitFor(() -> "已向 乙 申请加为好友".equals(ShadowToast.getTextOfLatestToast()));

        // the other side agrees and gives a remark
        become(b, bCookie);
        // B answers a Notice built by hand with A as sender, so agreeFriend and modRemark both act
        // on A.
        Notice request = new Notice();
        request.mSender = a;
        request.mSenderNick = "张三丰";
        request.mContent = "我是张三丰，想加你";
        // One-element arrays let the lambdas record the result code: -1 means not called yet, and
        // 0 is the success the waits expect.
        int[] agreed = {-1};
        FriendUtil.agreeFriend(act, request, new TaskBase(act, null, (result, isStop, parser) -> agreed[0] = result));
        waitFor(() -> agreed[0] == 0);
        int[] remarked = {-1};
        // modRemark's dialog is prefilled with the sender's nick, and accepting it unchanged
        // should store that nick as A's nickname in B's friend list.
        FriendUtil.modRemark(act, request, new TaskPostBase(null, (result, isStop, parser) -> remarked[0] = result), null);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("张三丰", ((EditText) dialog.findViewById(R.id.dlg_add_friend_remark)).getText().toString());
        dialog.findViewById(R.id.dlg_add_friend_ok).performClick();
        waitFor(() -> remarked[0] == 0);
        assertTrue(post("/friend/myfriend", "offset=0&count=10").contains("\"nickname\":\"张三丰\""));

        // the first one removes the friend again
        become(a, aCookie);
        // Relation 0 makes the same button offer removal; the alert's positive button confirms it.
        bRow.mRelation = 0;
        friendButton(act, bRow).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "已删除好友 乙".equals(ShadowToast.getTextOfLatestToast()));
        // totalCount 0 shows that the removal also emptied A's list.
        assertTrue(post("/friend/myfriend", "offset=0&count=10").contains("\"totalCount\":0"));

        // a new request refused cannot be agreed to any more
        post("/friend/apply", "friend=" + b + "&remark=&reason=again");
        become(b, bCookie);
        int[] refused = {-1};
        FriendUtil.disagreeFriend(act, request, new TaskBase(act, null, (result, isStop, parser) -> refused[0] = result));
        waitFor(() -> refused[0] == 0);
        // Agreeing after the refusal gets the server's no-request message, so the refusal removed
        // the request.
        assertTrue(post("/friend/agree", "friend=" + a).contains("没有好友申请"));
    }
}
