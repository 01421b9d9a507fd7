/*
 * Follows the industry circle flows from the new home page. clickHeader finds the pager page whose
 * fragment argument domainId matches a circle, lays out that page's list, clicks a header image
 * and returns the intent the click recorded. The first test builds HyxhActivity or
 * SczxDetailActivity from such an intent and checks the first title in its list through
 * firstTitle. The second test hosts ArticleDetailFragment in HyxhActivity's content view and waits
 * for its body.
 */
package com.valvaren.leader.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.HyxhActivity;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.activity.SczxDetailActivity;
import com.valvaren.leader.adapter.MyFragmentPagerAdapter;
import com.valvaren.leader.fragment.ArticleDetailFragment;
import com.valvaren.leader.qking.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J10: the industry circle's association lists, the market news list and the article detail page. */
public class HyxhActivityTest extends AppTestBase {

    /** Shows the home tab of the circle and clicks the header image of its list; the screen started. */
    private static Intent clickHeader(MainActivity main, String circle, int header) throws Exception {
        ViewPager pager = main.findViewById(R.id.home_viewpager);
        // More than two pages means the server's circles have joined the fixed tabs, so the search
        // below can find the circle.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 2);
        MyFragmentPagerAdapter adapter = (MyFragmentPagerAdapter) pager.getAdapter();
        // page ends at the index whose fragment carries the circle's id as its domainId argument.
        int page = 0;
        while (!circle.equals(adapter.getItem(page).getArguments().getString("domainId"))) page++;
        pager.setCurrentItem(page);
        // settle lets the page switch finish so that requireView finds the fragment's view.
        settle();
        Fragment sub = adapter.getItem(page);
        RecyclerView list = sub.requireView().findViewById(R.id.common_rcv);
        // A manual measure and a 4000 px tall layout create the header row so that findViewById
        // can reach it.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.findViewById(header).performClick();
        // The click only records the intent; callers build the activity from it.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Waits for at least one item, lays the list out so that it has child views, and returns the
     * title of row 0.
     */
    private static String firstTitle(RecyclerView list) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return ((TextView) list.getChildAt(0).findViewById(R.id.item_article_new_title)).getText().toString();
    }

    @Test
    public void industryHeadersOpenAssociationAndMarketLists() throws Exception {
        logIn();
        MainActivity main = NewHomeFragmentTest.openPage(1);
        // Circle 1641's hyxh_ad header leads to HyxhActivity, and circle 1643's sczx_ad header
        // leads to SczxDetailActivity.
        Intent hyxh = clickHeader(main, "1641", R.id.hyxh_ad);
        assertEquals(HyxhActivity.class.getName(), hyxh.getComponent().getClassName());
        HyxhActivity act = Robolectric.buildActivity(HyxhActivity.class, hyxh).setup().get();
        RecyclerView members = act.findViewById(R.id.hyxh_article_rcv);
        assertEquals("会员风采：张经理", firstTitle(members));

        Intent sczx = clickHeader(main, "1643", R.id.sczx_ad);
        assertEquals(SczxDetailActivity.class.getName(), sczx.getComponent().getClassName());
        SczxDetailActivity market = Robolectric.buildActivity(SczxDetailActivity.class, sczx).setup().get();
        assertEquals("企业福利专区上线", firstTitle(market.findViewById(R.id.sczx_detail_rcv)));
    }

    @Test
    public void articleDetailFragmentShowsTheArticle() throws Exception {
        logIn();
        // no screen of the app adds it any more; its content view serves it inside HyxhActivity
        HyxhActivity host = Robolectric.buildActivity(HyxhActivity.class).setup().get();
        // The argument "2" selects the article whose title is checked below.
        ArticleDetailFragment page = ArticleDetailFragment.Companion.newInstance("2");
        // commitNow attaches the fragment synchronously, so requireView works on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        TextView title = page.requireView().findViewById(R.id.view_content_title);
        LinearLayout body = page.requireView().findViewById(R.id.view_content_layout);
        waitFor(() -> body.getChildCount() > 0);
        assertEquals("本周行业动态", title.getText().toString());
    }
}
