/*
 * Checks the article detail screen reached from the new home page. The body fills in, a sent
 * comment appears and raises the count, and the comment loads again in a second instance of the
 * screen. Collecting puts the title into the user's collects, and the interest popup sends a phone
 * and a name that the server then returns. openFromHome lays the home list out by hand so its rows
 * exist, clicks one, and builds the detail activity from the intent that the click recorded.
 */
package com.valvaren.leader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.EnterpriseArticleDetailActivity;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.qking.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J09: an article opened from the home list: body, a comment (shown again when reopened), collect and the interest form. */
public class EnterpriseArticleDetailTest extends AppTestBase {

    /** Clicks row i of the home page's article list; the detail screen it starts. */
    public static EnterpriseArticleDetailActivity openFromHome(MainActivity main, int row) throws Exception {
        waitFor(() -> main.findViewById(R.id.common_rcv) != null); // the tabs come with the circles' answer
        RecyclerView list = main.findViewById(R.id.common_rcv);
        // The list must hold more than row items before getChildAt(row) can find that child.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > row);
        // Measuring and laying out at a 4000 px height creates child views for the rows; without
        // it the list has no children to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.getChildAt(row).performClick();
        // Robolectric records the started intent instead of launching it, so the detail screen is
        // built from that intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EnterpriseArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        // not made visible: attached to a window its layout passes never settle here
        return Robolectric.buildActivity(EnterpriseArticleDetailActivity.class, next).create().start().postCreate(null).resume().get();
    }

    @Test
    public void articleShowsBodyTakesCommentCollectAndInterest() throws Exception {
        logIn();
        MainActivity main = NewHomeFragmentTest.openPage(1);
        EnterpriseArticleDetailActivity act = openFromHome(main, 0);
        // The title is read now so that the collects list can be checked against it later.
        String title = ((TextView) act.findViewById(R.id.view_content_title)).getText().toString();
        LinearLayout body = act.findViewById(R.id.view_content_layout);
        // The body arrives asynchronously; its first child view shows that the content has loaded.
        waitFor(() -> body.getChildCount() > 0);

        ((EditText) act.findViewById(R.id.view_content_comment_input)).setText("写得好");
        act.findViewById(R.id.view_content_comment_send).performClick();
        LinearLayout comments = act.findViewById(R.id.view_content_comment_layout);
        waitFor(() -> comments.getChildCount() == 1);
        // The remark count reads 1 once the single comment is accepted.
        assertEquals("1", ((TextView) act.findViewById(R.id.view_content_comment_remark_count1)).getText().toString());

        // reopened, the article loads the comment it has once its body fits the scroll view
        EnterpriseArticleDetailActivity again = Robolectric.buildActivity(EnterpriseArticleDetailActivity.class, act.getIntent()).create().start().postCreate(null).resume().get();
        // The bottom bar's parent is taken as the scrolling page, and an exact 480 by 800 measure
        // and layout gives it the size that the comment reload waits on.
        View page = (View) again.findViewById(R.id.view_content_bottom_layout).getParent();
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);
        LinearLayout old = again.findViewById(R.id.view_content_comment_layout);
        // Each poll advances the main looper by one second so that the reopened screen's delayed
        // posts run.
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); return old.getChildCount() == 1; });

        // Collect and interest act on the first instance, act, not on the reopened one.
        act.findViewById(R.id.view_content_collect_layout1).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(post("/mycollects", "offset=0&count=10&type=0").contains(title));

        act.findViewById(R.id.tv_follow).performClick();
        // The interest form is a PopupWindow, fetched through the application's shadow.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pop.getContentView().findViewById(R.id.et_phone)).setText("13912345678");
        ((EditText) pop.getContentView().findViewById(R.id.et_name)).setText("王经理");
        pop.getContentView().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> "已发申请".equals(ShadowToast.getTextOfLatestToast()));
        // The activity must expose the entered name before the server's interest list for circle
        // 1644 is checked for the phone.
        waitFor(() -> "王经理".equals(act.getMInputName()));
        assertTrue(post("/article/findInterest", "circleId=1644").contains("13912345678"));
    }
}
