/*
 * Tests MainActivity2 and its home pages. The home pager of ArticlePagerFragments lists a newly
 * published article first, and that row hides its image box. The people tab shows a second pager
 * with the same page count, whose rows carry the leaders' nicknames, and the add button leads to
 * JoinFieldActivity with FieldAdd added. The camera button passes the circle list and the circle
 * chosen on the people pager, and JoinFieldActivity's mine button shows FieldUnAddFragment.
 * Several waits advance the main looper 100 ms per poll because pagers and lists lay out on later
 * frames.
 */
package com.valvaren.leader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.JoinFieldActivity;
import com.valvaren.leader.activity.MainActivity2;
import com.valvaren.leader.adapter.ArticlePagerAdapter;
import com.valvaren.leader.fragment.ArticlePagerFragment;
import com.valvaren.leader.fragment.AuthorPagerFragment;
import com.valvaren.leader.fragment.FieldUnAddFragment;
import com.valvaren.leader.obj.Domain;
import com.valvaren.leader.qking.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** J04: MainActivity2 (nothing in the app opens it, so it is built directly) with HomeFragment2's pages. */
public class MainActivity2Test extends AppTestBase {
    /**
     * Counts the items in the current page's list and returns 0 while that list has no adapter.
     */
    static int items(ViewPager vp) {
        RecyclerView rv = ((ArticlePagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem()).getView().findViewById(R.id.article_list_rcv);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test
    public void homeTabListsArticlesThenLeaders() throws Exception {
        logIn();
        // Publishing into circle 1643 makes this article the first one that the first page lists.
        post("/article/publish", "title=新首页文章&body=正文&articleType=0&circleList=1643");
        MainActivity2 act = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ViewPager vp = act.findViewById(R.id.home_vp);
        waitFor(() -> vp.getAdapter() != null && vp.getAdapter().getCount() > 0);
        // The fragment's mArts holds the loaded data, so it is checked before its views are.
        ArticlePagerFragment first = (ArticlePagerFragment) ((ArticlePagerAdapter) vp.getAdapter()).getItem(0);
        waitFor(() -> !first.mArts.isEmpty());
        assertEquals("新首页文章", first.mArts.get(0).mTitle);
        assertTrue(items(vp) > 0);
        // the new article has no image, so its row shows no image box
        RecyclerView arts = first.getView().findViewById(R.id.article_list_rcv);
        // Each poll advances the clock by 100 ms until the RecyclerView has child rows.
        waitFor(() -> { MainActivityTest.later(100); return arts.getChildCount() > 0; });
        assertEquals(View.GONE, arts.getChildAt(0).findViewById(R.id.item_article_new_riv).getVisibility());

        // "人物" gives each circle a page that lists the server's leaders
        ((ViewGroup) act.findViewById(R.id.home_tab_sub)).getChildAt(1).performClick();
        ViewPager vp2 = act.findViewById(R.id.home_vp2);
        // The people pager must have one page for each home page.
        assertEquals(vp.getAdapter().getCount(), vp2.getAdapter().getCount());
        AuthorPagerFragment leaders = (AuthorPagerFragment) ((ArticlePagerAdapter) vp2.getAdapter()).getItem(vp2.getCurrentItem());
        // the pager and the list lay out on the next frames, so the clock runs on
        waitFor(() -> { MainActivityTest.later(100); return leaders.getView() != null && leaders.mAuthors.size() >= 2; });
        RecyclerView rv = leaders.getView().findViewById(R.id.article_list_rcv);
        waitFor(() -> { MainActivityTest.later(100); return rv.getChildCount() >= 2; });
        // Row 1 is compared with mAuthors entry 1 so that each row is shown to display its own
        // author's nickname.
        assertEquals(leaders.mAuthors.get(1).getNickname(),
                ((TextView) rv.getChildAt(1).findViewById(R.id.item_author_name)).getText().toString());

        // the add button opens the circles screen
        act.findViewById(R.id.home_add).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(JoinFieldActivity.class.getName(), next.getComponent().getClassName());
        JoinFieldActivity join = Robolectric.buildActivity(JoinFieldActivity.class, next).setup().get();
        // The FieldAdd fragment, found by its tag, must be added when the screen opens from this
        // button.
        assertTrue(join.getSupportFragmentManager().findFragmentByTag("FieldAdd").isAdded());
    }

    @Test
    public void cameraSendsTheCircleSwipedToOnThePeoplePager() throws Exception {
        logIn();
        // Joining circle 1643 gives the home pager a second page, which the wait below requires.
        post("/mycircle/add", "circle=1643");
        MainActivity2 act = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ViewPager vp = act.findViewById(R.id.home_vp);
        waitFor(() -> vp.getAdapter() != null && vp.getAdapter().getCount() > 1);
        ((ViewGroup) act.findViewById(R.id.home_tab_sub)).getChildAt(1).performClick();
        ((ViewPager) act.findViewById(R.id.home_vp2)).setCurrentItem(1);
        // The intent must carry the circle of people page 1, not of home page 0; the default of -1
        // makes a missing extra fail the comparison.
        act.findViewById(R.id.camera_iv).performClick();
        Intent send = shadowOf(act).getNextStartedActivity();
        ArrayList<Domain> domains = (ArrayList<Domain>) send.getSerializableExtra("domains");
        assertEquals(domains.get(1).mId, send.getLongExtra("domain", -1));
    }

    @Test
    public void joinFieldMineShowsTheCirclesToLeave() throws Exception {
        logIn();
        JoinFieldActivity join = Robolectric.buildActivity(JoinFieldActivity.class).setup().get();
        // The mine button swaps in FieldUnAddFragment, and executePendingTransactions applies the
        // swap before the check.
        join.findViewById(R.id.view_more_btn_right_1).performClick();
        join.getSupportFragmentManager().executePendingTransactions();
        assertTrue(join.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FieldUnAddFragment && f.isVisible()));
    }
}
