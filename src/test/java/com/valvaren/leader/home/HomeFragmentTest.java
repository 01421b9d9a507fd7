/*
 * Exercises the old HomeFragment inside MainActivity. A freshly published article heads a circle
 * page's list, and the second sub tab switches that same list to leaders. The right-side "more"
 * panel joins and then leaves a circle, checked against home.mMyDomains and the server's
 * /mycircles. The static helpers unwrap ListViews held in ZRefreshLayout, and they count and
 * render only the rows that follow the header views.
 */
package com.valvaren.leader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.fragment.HomeFragment;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.views.ZRefreshLayout;

import org.junit.Test;

/** J05: the old home's circle pages (articles, leaders, top notes) and the "more" panel that joins and leaves circles. */
public class HomeFragmentTest extends AppTestBase {
    /**
     * Returns the ListView held by the ZRefreshLayout with the given id inside v.
     */
    public static ListView list(View v, int id) {
        return ((ZRefreshLayout) v.findViewById(id)).getListView();
    }

    /** Text of the view id in the row at position (after the headers) of the list. */
    public static String rowText(ListView l, int position, int id) {
        // The adapter renders the row afresh instead of reading it from the list, so this works
        // without layout; the header count offsets the position.
        View row = l.getAdapter().getView(l.getHeaderViewsCount() + position, null, l);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static int rows(ListView l) {
        // A list with no adapter counts as 0 rows, and headers are subtracted so only data rows
        // count.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount();
    }

    @Test
    public void mainPageShowsNewestArticlesThenLeaders() throws Exception {
        logIn();
        // Publishing into circle 97 first makes this article the newest one the page lists.
        post("/article/publish", "title=首页新文章&body=正文内容&articleType=0&circleList=97");
        MainActivity act = MainActivityTest.openMain();
        View page = act.mHomeFragment.mPagerList.getCurView();
        ((ViewGroup) page.findViewById(R.id.home_tab_sub)).getChildAt(0).performClick();
        ListView l = list(page, R.id.view_domain_list_refresh);
        waitFor(() -> rows(l) > 0);
        assertEquals("首页新文章", rowText(l, 0, R.id.item_article_new_title));
        // the top note of the circles is in the header
        waitFor(() -> page.findViewById(10000) != null);

        // the "人物" tab lists the leaders
        ((ViewGroup) page.findViewById(R.id.home_tab_sub)).getChildAt(1).performClick();
        waitFor(() -> rows(l) > 0);
        // The leaders tab reuses the same list, so the row is read with the author name id
        // instead.
        assertTrue(rowText(l, 0, R.id.item_author_name).length() > 0);
    }

    @Test
    public void morePanelJoinsAndLeavesACircle() throws Exception {
        logIn();
        MainActivity act = MainActivityTest.openMain();
        HomeFragment home = act.mHomeFragment;
        home.mTitleView.findViewById(R.id.view_title_btn_right).performClick();
        View more = home.mDomainAdapter.getSlidViewRight();
        ListView l = list(more, R.id.view_more_list_refresh);
        waitFor(() -> rows(l) > 0);
        String name = rowText(l, 0, R.id.item_more_name);
        // The add button of the first row joins that circle; in the joined list the same button
        // leaves it.
        l.getAdapter().getView(0, null, l).findViewById(R.id.item_more_add).performClick();
        waitFor(() -> home.mMyDomains.size() == 1);
        assertEquals(name, home.mMyDomains.get(0).mName);
        assertTrue(post("/mycircles", "").contains(name));

        // "我加入的" lists it; its button leaves the circle
        more.findViewById(R.id.view_more_btn_right_1).performClick();
        // The check runs right after the click with no wait, and after one join the joined list
        // holds exactly one row.
        assertEquals(1, rows(l));
        l.getAdapter().getView(0, null, l).findViewById(R.id.item_more_add).performClick();
        waitFor(() -> home.mMyDomains.isEmpty());
        // The name vanishing from /mycircles shows that the server dropped the membership too.
        assertTrue(!post("/mycircles", "").contains(name));
    }
}
