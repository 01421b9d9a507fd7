/*
 * Tests pages 5 and 6 of MainActivity, both of which fill the same vr_rcv list. On page 5, a hall
 * row starts VRDetailActivity, which is then built from that intent to check its title and web
 * page. On page 6, a row's meeting button leads to ConveneMeetingActivity. There, a header of
 * meeting fields, a growing list of phone rows and a footer send button are driven until the
 * meeting is stored on the server. row forces a layout before each lookup, because view holders
 * exist only for rows that have been laid out.
 */
package com.valvaren.leader.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.ConveneMeetingActivity;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.activity.VRDetailActivity;
import com.valvaren.leader.qking.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StoredRows;

/** J42: the VR page lists the server's VR halls and opens one; the video page convenes a meeting. */
public class VRFragmentTest extends AppTestBase {
    private static RecyclerView.ViewHolder row(RecyclerView rv, int pos) {
        rv.requestLayout(); // as the keyboard's resize does: a row added while typing is laid out
        // A fixed exact size of 1000 by 4000 gives the list room to bind every row these tests
        // reach; a row outside the laid-out area would come back null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        // Positions are adapter positions, so position 0 is the header and position 1 the first
        // data row.
        return rv.findViewHolderForAdapterPosition(pos);
    }

    @Test
    public void vrListOpensHall() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showPage(5);
        RecyclerView rv = main.findViewById(R.id.vr_rcv);
        waitFor(() -> rv.getAdapter().getItemCount() == 3); // header + the two seeded halls
        // Position 1 is the first of the two halls, since the header holds position 0.
        RecyclerView.ViewHolder first = row(rv, 1);
        assertEquals("绿源农业展厅", ((TextView) first.itemView.findViewById(R.id.teacher_class_name)).getText().toString());
        first.itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VRDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The activity that was only requested is built here from the captured intent.
        VRDetailActivity vr = Robolectric.buildActivity(VRDetailActivity.class, intent).setup().get();
        assertEquals("绿源农业展厅", ((TextView) vr.findViewById(R.id.vr_title)).getText().toString());
        // The hall's relative page path is loaded under sServer.url().
        assertEquals(sServer.url() + "/seed/vr1.html", shadowOf((android.webkit.WebView) vr.findViewById(R.id.vr_webView)).getLastLoadedUrl());
    }

    @Test
    public void videoPageConvenesMeeting() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showPage(6);
        // The list is read without a waitFor, so the page's loading has to be complete after
        // settle.
        settle();
        RecyclerView list = main.findViewById(R.id.vr_rcv);
        row(list, 1).itemView.findViewById(R.id.zkhy).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ConveneMeetingActivity.class.getName(), intent.getComponent().getClassName());
        ConveneMeetingActivity act = Robolectric.buildActivity(ConveneMeetingActivity.class, intent).setup().get();

        RecyclerView tels = act.findViewById(R.id.learn_recharge_amount_rcv);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) tels.getAdapter();
        // The four meeting fields live in the adapter's header view and the send button in its
        // footer, not in the activity's own layout.
        View head = adapter.getHeaderLayout();
        ((EditText) head.findViewById(R.id.et_meeting_time)).setText("2026-01-05 10:00");
        ((EditText) head.findViewById(R.id.et_meeting_room_number)).setText("8801");
        ((EditText) head.findViewById(R.id.et_meeting_room_password)).setText("1234");
        ((EditText) head.findViewById(R.id.et_meeting_issue)).setText("年度计划");
        View send = adapter.getFooterLayout().findViewById(R.id.btn_notice_convene_meeting);
        send.performClick(); // no number yet: only the blank row for the next one
        // A refused send shows this toast and leaves the activity open.
        assertEquals("请填写与会人员手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        ((EditText) row(tels, 1).itemView.findViewById(R.id.recharge_phone_et)).setText("13912345678");
        ((EditText) row(tels, 2).itemView.findViewById(R.id.recharge_phone_et)).setText("13912345679");
        // The two numbers typed above fill row 1 and row 2, the blank row that typing in row 1
        // added; row's forced layout is what makes row 2 findable.
        send.performClick();
        // The activity finishes only after the send completes, so that is awaited rather than
        // asserted at once.
        waitFor(act::isFinishing);
        assertEquals("已发送短信通知", ShadowToast.getTextOfLatestToast());
        List<JsonObject> meetings = StoredRows.all(sServer, "meetings");
        // The latest stored meeting joins the numbers with commas in row order.
        assertEquals("13912345678,13912345679", meetings.get(meetings.size() - 1).get("joinMobiles").getAsString());
    }
}
