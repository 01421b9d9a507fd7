/*
 * Two screens opened from other entry points. First, a push handled by
 * MyPushMessageReceiver.recvMsg posts a notification. Its content intent builds NoticeActivity,
 * which lists the notice, and the rule link passes the notice type on. Second, FlashActivity
 * starts with no logged-in user, and its registration form's terms link opens TextActivity.
 */
package com.valvaren.leader.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.FlashActivity;
import com.valvaren.leader.activity.NoticeActivity;
import com.valvaren.leader.activity.RuleActivity;
import com.valvaren.leader.activity.TextActivity;
import com.valvaren.leader.baidu.MyPushMessageReceiver;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.UserTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J20: a notice's notification opens NoticeActivity with the notices of its type; its rule link opens RuleActivity. */
public class NoticeActivityTest extends AppTestBase {
    @Test
    public void noticeNotificationOpensTheNoticesOfItsType() throws Exception {
        logIn();
        Application app = RuntimeEnvironment.getApplication();
        // The push names the logged-in user as receiver, so a notification is posted. The notice
        // id is 601 and the type is 5.
        MyPushMessageReceiver.recvMsg(app, PushReceiverTest.notice(601, 5, UserTool.mUser.mName));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The saved intent inside the notification's PendingIntent is the one a tap would launch,
        // so it is used to build the activity.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        NoticeActivity act = Robolectric.buildActivity(NoticeActivity.class, open).setup().get();
        ListView list = act.findViewById(R.id.act_notice_txt);
        // Exactly one notice of this type is listed: the one just pushed.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("活动开始", ((TextView) row.findViewById(R.id.item_notice_title)).getText().toString());

        act.findViewById(R.id.act_notice_rule).performClick();
        Intent rule = shadowOf(act).getNextStartedActivity();
        assertEquals(RuleActivity.class.getName(), rule.getComponent().getClassName());
        // The rule screen receives the notice type as a long extra. 5 is the type pushed above.
        assertEquals(5L, rule.getLongExtra("type_id", 0));
        // Building RuleActivity checks only that it sets up from this intent without throwing.
        Robolectric.buildActivity(RuleActivity.class, rule).setup();
    }

    @Test
    public void registrationTermsLinkOpensTheTermsText() {
        // This test never calls logIn. Both extras are false, and the login form's buttons are
        // used directly.
        Intent login = new Intent().putExtra("isFirst", false).putExtra("autoLogin", false);
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class, login).setup().get();
        // The register button must be pressed first so that the terms link in the registration
        // view can be clicked.
        flash.findViewById(R.id.login_reg_btn).performClick();
        flash.findViewById(R.id.view_wel_reg_rule).performClick();
        Intent next = shadowOf(flash).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), next.getComponent().getClassName());
        TextActivity act = Robolectric.buildActivity(TextActivity.class, next).setup().get();
        assertEquals("服务条款", ((TextView) act.findViewById(R.id.base_title_txt)).getText().toString());
    }
}
