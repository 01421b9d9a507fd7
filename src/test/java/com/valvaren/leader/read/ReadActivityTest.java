/*
 * Tests of ReadActivity reached from the collections list, from the home page's top note and from
 * the journal. Server state is set first with post calls, such as collecting, commenting or
 * publishing. Then openCollects and openCollected walk the UI to the reader. openReader pauses the
 * Choreographer before building the reader. From then on, waits go through waitOnClock, which
 * moves the clock 100 ms on each check so the reader's timed work can run. post0 lets server
 * queries run inside those lambdas.
 */
package com.valvaren.leader.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.ColletActivity;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.activity.ReadActivity;
import com.valvaren.leader.activity.RechargeActivity;
import com.valvaren.leader.fragment.PagerFragment;
import com.valvaren.leader.home.HomeFragmentTest;
import com.valvaren.leader.home.MainActivityTest;
import com.valvaren.leader.home.ViewMeTest;
import com.valvaren.leader.qking.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** J16 my collections (from the "me" panel) and J07 reading an article from there, and a top note from the home. */
public class ReadActivityTest extends AppTestBase {
    /** The "me" panel's "我的收藏" entry opens ColletActivity; the activity built from that intent. */
    static ColletActivity openCollects() throws Exception {
        // openMe gives the "me" panel's view, and its list is read through HomeFragmentTest.list.
        View me = ViewMeTest.openMe();
        ListView l = HomeFragmentTest.list(me, R.id.page_me_wa_list_refresh);
        // Clicks the row that ViewMeTest.notice finds for 10002. The next line requires it to
        // start ColletActivity.
        l.performItemClick(null, ViewMeTest.notice(l, 10002), 0);
        // The click is handled by MainActivity, so the started intent is queued on
        // MainActivity.getInstance and not on the panel.
        Intent next = shadowOf(MainActivity.getInstance()).getNextStartedActivity();
        assertEquals(ColletActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ColletActivity.class, next).setup().get();
    }

    @Test
    public void collectionsListTheCollectedArticle() throws Exception {
        logIn();
        // operateType=0 collects article 2 in circle 1641, which leaves the collections with
        // exactly one row.
        post("/article/collect", "article=2&circle=1641&operateType=0");
        ColletActivity act = openCollects();
        ListView l = HomeFragmentTest.list(act.getWindow().getDecorView(), R.id.act_collects_list_refresh);
        waitFor(() -> HomeFragmentTest.rows(l) == 1);
        assertEquals("本周行业动态", HomeFragmentTest.rowText(l, 0, R.id.item_article_title));
    }

    /** A collected article opened from the collections list. */
    static ReadActivity openCollected(long article, long circle) throws Exception {
        // openCollected waits for exactly one row, so a caller must not have collected anything
        // before this call.
        post("/article/collect", "article=" + article + "&circle=" + circle + "&operateType=0");
        ColletActivity list = openCollects();
        ListView l = HomeFragmentTest.list(list.getWindow().getDecorView(), R.id.act_collects_list_refresh);
        waitFor(() -> HomeFragmentTest.rows(l) == 1);
        // The first data row sits just after the headers.
        l.performItemClick(null, l.getHeaderViewsCount(), 0);
        // openReader is used instead of buildActivity so the Choreographer is paused before the
        // reader is laid out.
        ReadActivity act = openReader(shadowOf(list).getNextStartedActivity());
        LinearLayout body = act.findViewById(R.id.view_content_layout);
        // The body is filled asynchronously. waitOnClock moves the clock so that filling
        // completes.
        waitOnClock(() -> body.getChildCount() > 0);
        return act;
    }

    @Test
    public void readsCommentsAndUncollectsAnArticle() throws Exception {
        logIn();
        // An older comment is posted before opening, so there is a comment list to load.
        post("/comment/publish", "article=1&content=老评论");
        ReadActivity act = openCollected(1, 97);
        assertEquals("团队管理的三个原则", ((TextView) act.findViewById(R.id.view_content_title)).getText().toString());

        // the comments come when the reader scrolls down to them (checked every second or two)
        LinearLayout comments = act.findViewById(R.id.view_content_comment_layout);
        // The clock advances 100 ms, then the scroll view jumps down, then 3100 ms more pass. That
        // covers more than one of the 1 to 2 s scroll checks.
        MainActivityTest.later(100);
        act.findViewById(R.id.view_content_scrollview).scrollTo(0, 10000);
        MainActivityTest.later(3100);
        waitOnClock(() -> comments.getChildCount() > 0); // the comment parser waits 300 ms

        ((EditText) act.findViewById(R.id.view_content_comment_input)).setText("新评论");
        act.findViewById(R.id.view_content_comment_send).performClick();
        // The count is read right after the send click. The wait then requires one child more than
        // that.
        int before = comments.getChildCount();
        waitOnClock(() -> comments.getChildCount() == before + 1);
        // The server side is checked too: the new comment is in the article's first ten comments.
        assertTrue(post("/comments", "article=1&offset=0&count=10").contains("新评论"));

        // it was collected: the button takes it out of the collections
        act.findViewById(R.id.view_content_collect).performClick();
        // post0 rethrows checked exceptions unchecked, because a BooleanSupplier cannot throw
        // them.
        waitOnClock(() -> !post0("/mycollects", "offset=0&count=10&type=0").contains("团队管理"));
    }

    @Test
    public void textBeforeAnEmptyImageMarkerIsShown() throws Exception {
        logIn();
        // The body puts an empty "${}" marker between two pieces of text. It is URL-encoded
        // because it travels in a form.
        post("/article/publish", "title=empty&circleId=1641&body=" + java.net.URLEncoder.encode("开头的话${}结尾的话", "UTF-8"));
        // The new article's id is the first "id":number in the keyword search result. The article
        // is then collected and opened by that id.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"id\":(\\d+)")
                .matcher(post("/articles", "keywords=" + java.net.URLEncoder.encode("开头的话", "UTF-8") + "&offset=0&count=10"));
        assertTrue(m.find());
        LinearLayout body = openCollected(Long.parseLong(m.group(1)), 1641).findViewById(R.id.view_content_layout);
        // Passes once any TextView in the body holds exactly the text before the marker.
        waitOnClock(() -> {
            for (int i = 0; i < body.getChildCount(); i++)
                if (body.getChildAt(i) instanceof TextView && "开头的话".equals(((TextView) body.getChildAt(i)).getText().toString())) return true;
            return false;
        });
    }

    @Test
    public void signsOnceOnly() throws Exception {
        logIn();
        ReadActivity act = openCollected(4, 1643);
        act.findViewById(R.id.view_content_good).performClick();
        // The first press succeeds, and the server then reports signCount 1 for article 4 in
        // circle 1643.
        waitOnClock(() -> "点赞成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(post("/article/info", "articleId=4&circleId=1643").contains("\"signCount\":1"));
        act.findViewById(R.id.view_content_good).performClick();
        // A second press is refused with its own toast. The count is not checked again.
        waitOnClock(() -> "已经签过了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void topNoteOfTheHomeOpensInTheReader() throws Exception {
        logIn();
        MainActivity main = MainActivityTest.openMain();
        View page = main.mHomeFragment.mPagerList.getCurView();
        ((ViewGroup) page.findViewById(R.id.home_tab_sub)).getChildAt(0).performClick();
        waitFor(() -> page.findViewById(10000) != null);
        page.findViewById(10000).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        ReadActivity act = openReader(next);
        LinearLayout body = act.findViewById(R.id.view_content_layout);
        waitOnClock(() -> body.getChildCount() > 0);
        assertEquals("社区公约", ((TextView) act.findViewById(R.id.view_content_title)).getText().toString());
    }

    @Test
    public void journalArticleWithoutCoinsSendsToRecharge() throws Exception {
        logIn();
        MainActivity main = MainActivityTest.openMain();
        main.showPage(4);
        PagerFragment paper = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof PagerFragment) paper = (PagerFragment) f;
        ListView l = HomeFragmentTest.list(paper.getView(), R.id.act_paper_list_refresh);
        waitFor(() -> HomeFragmentTest.rows(l) > 0);
        int pos = 0;
        while (!HomeFragmentTest.rowText(l, pos, R.id.item_article_title).contains("第一期")) pos++;
        l.performItemClick(null, l.getHeaderViewsCount() + pos, 0);
        ReadActivity act = openReader(shadowOf(main).getNextStartedActivity());
        // Without enough coins the reader finishes itself. The intent it started is expected to be
        // RechargeActivity.
        waitOnClock(act::isFinishing);
        assertEquals(RechargeActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The reader: its keyboard watcher re-lays the comment bar out on every layout while the window
     * fills the screen (no status bar here), so frames are drawn only as the clock moves on.
     */
    static ReadActivity openReader(Intent intent) {
        assertEquals(ReadActivity.class.getName(), intent.getComponent().getClassName());
        // Paused before setup, so the layouts that setup causes are drawn only as the clock moves.
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
    }

    /** Waits while the app's clock runs on (its background work measures time on it). */
    static void waitOnClock(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Each check first moves the clock 100 ms through MainActivityTest.later, then evaluates
        // the condition.
        waitFor(() -> {
            MainActivityTest.later(100);
            return done.getAsBoolean();
        });
    }

    /**
     * post wrapped for lambdas: any exception it throws is rethrown as a RuntimeException carrying
     * it as the cause.
     */
    static String post0(String path, String form) {
        try {
            return post(path, form);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
