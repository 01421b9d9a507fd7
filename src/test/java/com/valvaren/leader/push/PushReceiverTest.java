/*
 * Tests of the two push receivers. notice builds the JSON that MyPushMessageReceiver.recvMsg
 * takes. That call stores notices in DataBase, broadcasts com.valvaren.NOTICE and posts a
 * notification only for the current user's account, and the receiver's other callbacks start
 * screens. For the cn.jpush receiver, the test keeps the registration id in MyReceiver.regId. It
 * also registers itself on the default EventBus so that onEvent captures the MsgEvent posted when
 * a notification is opened.
 */
package com.valvaren.leader.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.KkUpActivity;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.baidu.MyPushMessageReceiver;
import com.valvaren.leader.obj.MsgEvent;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.qking.jg.MyReceiver;
import com.valvaren.leader.utils.DataBase;
import com.valvaren.leader.utils.UserTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J21: the push receivers store a notice, broadcast it and open the screens the pushes name. */
public class PushReceiverTest extends AppTestBase {
    /**
     * Builds a push payload. The outer title is fixed, and custom_content carries the given id,
     * messageTypeId and receiver, a fixed title and content, and notice 1. The numbers are
     * inserted unquoted and the receiver is quoted.
     */
    public static String notice(long id, int type, String receiver) {
        return "{\"title\":\"系统通知\",\"custom_content\":{\"id\":" + id + ",\"messageTypeId\":" + type
                + ",\"title\":\"活动开始\",\"content\":\"周六上午九点开始\",\"receiver\":\"" + receiver + "\",\"notice\":1}}";
    }

    /**
     * Filled by onEvent only while this test object is registered on EventBus. It stays null
     * otherwise.
     */
    private MsgEvent mEvent;

    @Subscribe
    public void onEvent(MsgEvent event) {
        mEvent = event;
    }

    @Test
    public void baiduPushStoresTheNoticeAndOpensTheNamedScreens() throws Exception {
        logIn();
        Application app = RuntimeEnvironment.getApplication();
        MyPushMessageReceiver.recvMsg(app, notice(501, 3, UserTool.mUser.mName));
        assertEquals("周六上午九点开始", new DataBase(app).getNotice(501).mContent);
        // Takes the last broadcast sent, since earlier broadcasts may come from logIn or setup.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.valvaren.NOTICE", sent.getAction());
        assertEquals(501, sent.getLongExtra("id", 0));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // a notice for another account is kept but not shown
        MyPushMessageReceiver.recvMsg(app, notice(503, 4, "13999999999"));
        assertEquals("13999999999", new DataBase(app).getNotice(503).mUser);
        // Still 1: the other account's notice is stored, but no notification is posted for it.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // type 13 is only announced, not kept
        MyPushMessageReceiver.recvMsg(app, notice(502, 13, UserTool.mUser.mName));
        // Type 13 is not stored, so the lookup returns null.
        assertNull(new DataBase(app).getNotice(502));

        MyPushMessageReceiver receiver = new MyPushMessageReceiver();
        // messageType 1 starts KkUpActivity with index 6.
        receiver.onNotificationArrived(app, "升级", "", "{\"messageType\":1}");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(KkUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getIntExtra("index", 0));
        receiver.onNotificationArrived(app, "消息", "", "{\"messageType\":2}");
        // onNotificationClicked with messageType 2 starts MainActivity by action and sets the
        // bdPush flag.
        receiver.onNotificationClicked(app, "消息", "", "{\"messageType\":2}");
        next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.valvaren.leader.MainActivity", next.getAction());
        assertTrue(next.getBooleanExtra("bdPush", false));
    }

    @Test
    public void jpushKeepsTheRegistrationAndAnOpenedNotificationReachesTheRunningApp() throws Exception {
        logIn();
        Application app = RuntimeEnvironment.getApplication();
        MyReceiver receiver = new MyReceiver();
        // The registration id in this intent ends up in the static MyReceiver.regId.
        receiver.onReceive(app, new Intent("cn.jpush.android.intent.REGISTRATION")
                .putExtra("cn.jpush.android.REGISTRATION_ID", "reg-1"));
        assertEquals("reg-1", MyReceiver.regId);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity is built first so that the opened notification reaches a running app.
        EventBus.getDefault().register(this);
        try {
            receiver.onReceive(app, new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED"));
        } finally {
            // Unregistering in finally keeps this test object off the process-wide default bus
            // even when the receiver throws.
            EventBus.getDefault().unregister(this);
        }
        // The opened-notification intent carries no extras, so the id 819 in the event comes from
        // the receiver itself.
        assertEquals(819, mEvent.msgId);
        // the main screen opens the "me" page, as for a Baidu push
        assertTrue(((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(9).isSelected());
    }
}
