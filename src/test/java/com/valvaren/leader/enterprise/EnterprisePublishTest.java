/*
 * Publishes enterprise articles to circle 1644 or 97 through the server, then checks they show in
 * MainActivity's enterprise page and in SjActivity. On the page, each further article is followed
 * by MsgEvent(2) on the default EventBus, and the test waits for its title to head the fragment's
 * list, so the order ends newest first. Tapping follow on the first row opens a popup whose form,
 * once confirmed, must appear in the server's interest list for that circle.
 */
package com.valvaren.leader.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.activity.SjActivity;
import com.valvaren.leader.fragment.EnterprisePublishFragment;
import com.valvaren.leader.obj.Article;
import com.valvaren.leader.obj.MsgEvent;
import com.valvaren.leader.qking.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The enterprise page (MainActivity page 7) and SjActivity: enterprise articles, member count, interest form. */
public class EnterprisePublishTest extends AppTestBase {
    /**
     * Reads the title of the i-th child the RecyclerView has laid out, so that child must already
     * be attached.
     */
    private static String title(RecyclerView rcv, int i) {
        return ((TextView) rcv.getChildAt(i).findViewById(R.id.tv_enterprise_publish_name)).getText().toString();
    }

    @Test
    public void enterprisePageListsCircleArticlesAndSendsTheInterestForm() throws Exception {
        logIn();
        post("/article/publish", "title=企业招聘公告&body=招聘工程师&articleType=0&circleList=1644");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page 7 is expected to put EnterprisePublishFragment in main_content, as the instanceof
        // check confirms.
        main.showPage(7);
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(page instanceof EnterprisePublishFragment);
        View root = page.requireView();
        RecyclerView rcv = root.findViewById(R.id.enterprise_rcv);
        // Both the rows and the member total text are waited for before the first row is read.
        waitFor(() -> rcv.getChildCount() > 0 && ((TextView) root.findViewById(R.id.enterprise_list_total)).length() > 0);
        assertEquals("企业招聘公告", title(rcv, 0));
        EnterprisePublishFragment list = (EnterprisePublishFragment) page;
        for (String t : new String[] {"企业培训通知", "企业年会通知"}) {
            post("/article/publish", "title=" + t + "&body=通知&articleType=0&circleList=1644");
            // Posted after each publish; the wait then needs the new title at index 0 of
            // getMArts() before the next publish, which fixes the order.
            EventBus.getDefault().post(new MsgEvent(2));
            waitFor(() -> list.getMArts().size() > 0 && t.equals(list.getMArts().get(0).mTitle));
        }
        StringBuilder titles = new StringBuilder();
        for (Article a : list.getMArts()) titles.append(a.mTitle).append(' ');
        // Published as 招聘, then 培训, then 年会, the list reads newest first: 年会, 培训, 招聘, each
        // followed by a space.
        assertEquals("企业年会通知 企业培训通知 企业招聘公告 ", titles.toString());
        rcv.getChildAt(0).findViewById(R.id.tv_enterprise_follow).performClick();
        // The form is in the application's latest PopupWindow, not in the fragment's view tree.
        View pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.et_phone)).setText("13855556666");
        ((EditText) pop.findViewById(R.id.et_name)).setText("李四");
        pop.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> {
            try {
                // Polls the server until the circle's interests contain the name; post's checked
                // exception is wrapped because the lambda cannot throw it.
                return post("/article/findInterest", "circleId=1644").contains("\"name\":\"李四\"");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void sjActivityListsEnterpriseArticlesOfAllCircles() throws Exception {
        logIn();
        post("/article/publish", "title=企业展会通知&body=展会&articleType=1&circleList=97");
        SjActivity act = Robolectric.buildActivity(SjActivity.class).setup().get();
        RecyclerView rcv = act.findViewById(R.id.common_rcv);
        // More than one child is waited for and index 1 is read, so the new article is expected in
        // the second position.
        waitFor(() -> rcv.getChildCount() > 1);
        assertEquals("企业展会通知", title(rcv, 1));
    }
}
