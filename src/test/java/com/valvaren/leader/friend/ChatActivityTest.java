/*
 * Exercises ChatActivity with CCPHelper as its link to the Rong IM client. The first test connects
 * by starting MainActivity, sends "你好" and checks it shows as mine. A second RongIMClient then
 * sends a reply prefixed with my name and a colon; the chat must show it without the prefix and
 * keep both messages in the database. The second test checks the refusals of an unconnected send
 * and of a blank message. The third fills the chat table with 25 messages and checks the newest 20
 * load first, the rest on scrolling to the top.
 */
package com.valvaren.leader.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.ChatActivity;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.adapter.AdapterChatMsg;
import com.valvaren.leader.obj.ChatMsg;
import com.valvaren.leader.obj.Friend;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.CCPHelper;
import com.valvaren.leader.utils.DataBase;
import com.valvaren.leader.utils.UserTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/** J19: a chat with a friend sends through CCPHelper (IM stand-in), shows replies and keeps both in the database. */
public class ChatActivityTest extends AppTestBase {
    @Test
    public void chatSendsAndReceivesAndKeepsMessages() throws Exception {
        CCPHelper.getInstance().release();   // a helper for this test's application
        String friendName = logIn().mName;
        String me = logIn().mName;
        UserTool.mUser.mVoipId = null;
        // the home page makes the chat table; the main screen fetches the chat token and connects
        Robolectric.buildActivity(MainActivity.class).setup();
        // mState 1 is waited for as the connected state, which sending needs.
        waitFor(() -> CCPHelper.getInstance().mState == 1);

        // The friend is the first user logged in; the second login made me the current user.
        Friend friend = new Friend();
        friend.mAuthor = friendName;
        friend.mAuthorNick = "好友";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("friend", friend);
        ChatActivity act = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ((EditText) act.findViewById(R.id.act_chat_input)).setText("你好");
        act.findViewById(R.id.act_chat_send).performClick();
        AdapterChatMsg adapter = (AdapterChatMsg) ((ListView) act.findViewById(R.id.act_chat_list)).getAdapter();
        // The sent message is added to the list at once, before any confirmation, so no wait is
        // needed here.
        assertEquals("你好", adapter.mList.get(0).mContent);
        assertTrue(adapter.mList.get(0).mIsMeSent);
        settle();   // the service confirms the sending

        // the friend answers through the IM service
        RongIMClient other = RongIMClient.connect(friendName, new RongIMClient.ConnectCallback() {
            public void onSuccess(String userId) {}
            public void onError(RongIMClient.ErrorCode errorCode) {}
            public void onTokenIncorrect() {}
        });
        // The text is my name, a colon and the content; the chat must show only the part after the
        // colon, "收到".
        other.sendMessage(Conversation.ConversationType.PRIVATE, me, new TextMessage(me + ":收到"), null, null, null);
        waitFor(() -> adapter.mList.size() == 2);
        assertEquals("收到", adapter.mList.get(1).mContent);
        // Both the sent and the received message are stored under the friend's name, a count of 2.
        assertEquals(2, new DataBase(act).readChatMsgCount(friendName));
    }

    @Test
    public void emptyOrUnconnectedMessagesAreNotSent() throws Exception {
        logIn();
        CCPHelper.getInstance().release();   // not connected to the IM service
        Friend friend = new Friend();
        friend.mAuthor = "13800000000";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("friend", friend);
        ChatActivity act = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ((EditText) act.findViewById(R.id.act_chat_input)).setText("在吗");
        act.findViewById(R.id.act_chat_send).performClick();
        // The send fails with a toast because the helper has no connection yet.
        assertEquals("发送聊天消息失败", ShadowToast.getTextOfLatestToast());

        // Reporting success by hand connects the helper, so the next refusal comes from the
        // blank-text check.
        CCPHelper.getInstance().onSuccess(UserTool.mUser.mName);   // the service reports the connection
        ((EditText) act.findViewById(R.id.act_chat_input)).setText("  ");
        act.findViewById(R.id.act_chat_send).performClick();
        assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
        // Neither refused message reaches the list, so its count stays 0.
        assertEquals(0, ((ListView) act.findViewById(R.id.act_chat_list)).getAdapter().getCount());
    }

    @Test
    public void storedMessagesLoadTwentyAtATimeWithOlderOnesAtTheTop() throws Exception {
        String me = logIn().mName;
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        // The table has to exist before addChat; in the first test the home page makes it.
        db.createChatMsgTable(me);
        for (int i = 0; i < 25; i++) {
            ChatMsg msg = new ChatMsg();
            msg.mId = "m" + i;
            msg.mUser = "13800000000";
            msg.mContent = "第" + i + "条";
            // Dates one second apart fix the order: m0 is oldest, m24 newest.
            msg.mDate = 1700000000000L + i * 1000L;
            db.addChat(msg, me);
        }
        Friend friend = new Friend();
        friend.mAuthor = "13800000000";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("friend", friend);
        ChatActivity act = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ListView list = act.findViewById(R.id.act_chat_list);
        // A header is present while older messages remain unloaded, so the adapter is unwrapped.
        AdapterChatMsg adapter = (AdapterChatMsg) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Only the newest 20 of 25 load: 25 - 20 = 5, so the first shown is 第5条 and the last 第24条.
        assertEquals(20, adapter.mList.size());
        assertEquals("第5条", adapter.mList.getFirst().mContent);
        assertEquals("第24条", adapter.mList.getLast().mContent);

        // scrolling to the top brings the older five and drops the "more" header
        list.setSelection(0);
        // Lets the selection take effect before the scroll state is sent.
        settle();
        // No real scroll happens, so the idle state is delivered by hand through the listener the
        // shadow exposes; at the top it loads the older five.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(25, adapter.mList.size());
        assertEquals("第0条", adapter.mList.getFirst().mContent);
        // With all 25 loaded there is nothing more to fetch, so the "more" header is gone.
        assertEquals(0, list.getHeaderViewsCount());
    }
}
