/*
 * Exercises the "me" panel of the home screen through Robolectric, using the base class's logIn,
 * post and waitFor helpers against its server. openMe opens MainActivity and brings up the panel
 * by clicking the title's head button. notice polls the panel's list adapter until it holds a
 * notice of a given type and returns that notice's index. Each test logs in, optionally seeds or
 * pushes data, opens the panel, then acts on its list or its info tab.
 */
package com.valvaren.leader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.activity.MyActiveActivity;
import com.valvaren.leader.adapter.AdapterWa;
import com.valvaren.leader.baidu.MyPushMessageReceiver;
import com.valvaren.leader.obj.Notice;
import com.valvaren.leader.push.PushReceiverTest;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.UserTool;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J06: the "me" panel of the old home: the user's info from the server, and a nickname change. */
public class ViewMeTest extends AppTestBase {
    /** Opens MainActivity and the "me" panel through the title's head. */
    public static View openMe() throws Exception {
        MainActivity act = MainActivityTest.openMain();
        // Clicking the head button in the home title is the step that brings up the panel; the
        // view returned next is then searched for the panel's ids.
        act.mHomeFragment.mTitleView.findViewById(R.id.view_title_btn_head_layout).performClick();
        return act.mHomeFragment.mDomainAdapter.getSlidViewTop();
    }

    /** Waits for the "me" list (PageMeWa) to hold a notice of the type; its position. */
    public static int notice(ListView l, int type) throws Exception {
        // A one-slot array, because the lambda passed to waitFor can only capture effectively
        // final locals; -1 means no match found yet.
        int[] pos = {-1};
        waitFor(() -> {
            ListAdapter a = l.getAdapter();
            // A ListView with header or footer views wraps its adapter in HeaderViewListAdapter,
            // so it is unwrapped before the cast; the returned index therefore counts notices
            // only, not header rows.
            if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
            AdapterWa wa = (AdapterWa) a;
            // mNotices may still be null before the first load, which just makes this pass find
            // nothing. Each match overwrites pos[0], so when several notices share a type the last
            // index wins.
            for (int i = 0; wa.mNotices != null && i < wa.mNotices.size(); i++)
                if (wa.mNotices.get(i) instanceof Notice && ((Notice) wa.mNotices.get(i)).mTypeId == type) pos[0] = i;
            // Once pos[0] is set it stays set, so the wait ends on the first poll that sees a
            // match.
            return pos[0] >= 0;
        });
        return pos[0];
    }

    @Test
    public void myWallEntryOpensMyWall() throws Exception {
        logIn();
        // Seeds an article for this account on the server before the panel is opened.
        post("/article/publish", "title=墙上的文章&body=正文&articleType=0&circleList=97");
        View me = openMe();
        ListView l = HomeFragmentTest.list(me, R.id.page_me_wa_list_refresh);
        // Clicks the notice of type 10001; the result is read as the next started activity, which
        // must be MyActiveActivity.
        l.performItemClick(null, notice(l, 10001), 0);
        Intent next = shadowOf(MainActivity.getInstance()).getNextStartedActivity();
        assertEquals(MyActiveActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pushedNoticeReachesTheOpenPanel() throws Exception {
        logIn();
        ListView l = HomeFragmentTest.list(openMe(), R.id.page_me_wa_list_refresh);
        // Feeds a type-3 notice for the logged-in user into the push receiver while the panel is
        // already open. The notice(l, 3) call that follows is the assertion: it returns only once
        // the open list shows that notice.
        new MyPushMessageReceiver().onMessage(RuntimeEnvironment.getApplication(), PushReceiverTest.notice(601, 3, UserTool.mUser.mName), null);
        notice(l, 3);
    }

    @Test
    public void showsMyInfoAndChangesTheNickname() throws Exception {
        logIn();
        // Read before the panel is opened, this is the nickname the name view must show once the
        // user's info has loaded.
        String nick = UserTool.mUser.mNick;
        View me = openMe();
        TextView name = me.findViewById(R.id.view_me_name);
        waitFor(() -> name.getText().toString().equals(nick));
        // The id view shows the account name (mName), not the nickname.
        assertEquals(UserTool.mUser.mName, ((TextView) me.findViewById(R.id.view_me_id)).getText().toString());

        // 资料 tab: the nickname row's button asks for a new one
        me.findViewById(R.id.view_me_tab3).performClick();
        ViewGroup rows = me.findViewById(R.id.page_me_info_list);
        // Scans every row and keeps the last one whose label starts with 昵称; if none matches,
        // nickRow stays null and the click below throws.
        View nickRow = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView lab = rows.getChildAt(i).findViewById(R.id.item_info_lab);
            if (lab != null && lab.getText().toString().startsWith("昵称")) nickRow = rows.getChildAt(i);
        }
        nickRow.findViewById(R.id.item_info_btn).performClick();
        // The row button's dialog is the latest one shown, and its custom view is taken to be the
        // EditText that receives the new nickname.
        android.app.AlertDialog dlg = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) org.robolectric.Shadows.shadowOf(dlg).getView()).setText("新昵称");
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The name view changes only after the update round trip, so the test waits for it, then
        // confirms that the server itself reports the new nickname.
        waitFor(() -> name.getText().toString().equals("新昵称"));
        assertTrue(post("/user/info", "type=7").contains("新昵称"));
    }
}
