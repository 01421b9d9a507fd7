/*
 * Robolectric tests of the journal list and its category search. The first test finds the
 * PagerFragment that MainActivity shows after a tab click. The second builds PaperActivity
 * directly and follows its category button into SearchActivity, then into one tag's articles and
 * back. Both read one ZRefreshLayout list through paperArticles. Item clicks on that list must add
 * getHeaderViewsCount, because the list has an update-count header. The balance checks first write
 * -1 into the cached user. The expected "阅读点: 0" can then only come from text set after that
 * write.
 */
package com.valvaren.leader.paper;

import static com.valvaren.leader.paper.SearchActivityTest.articles;
import static com.valvaren.leader.paper.SearchActivityTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.activity.PaperActivity;
import com.valvaren.leader.activity.SearchActivity;
import com.valvaren.leader.adapter.AdapterArticle;
import com.valvaren.leader.adapter.AdapterPaperType;
import com.valvaren.leader.fragment.PagerFragment;
import com.valvaren.leader.obj.Article;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.views.ZRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** J12: the journal page (MainActivity page 4) and PaperActivity with the journal's categories. */
public class PagerFragmentTest extends AppTestBase {
    /**
     * Returns the AdapterArticle's backing list. Once the list has a header, ListView wraps its
     * adapter in a HeaderViewListAdapter, so the wrapper is stripped before the cast. If any other
     * adapter is showing, the cast throws.
     */
    private static List<?> paperArticles(View root) {
        android.widget.ListAdapter a = ((ZRefreshLayout) root.findViewById(R.id.act_paper_list_refresh)).getListView().getAdapter();
        if (a instanceof android.widget.HeaderViewListAdapter) a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
        return ((AdapterArticle) a).mArticles.mList;
    }

    @Test
    public void journalPageShowsPaperArticlesUpdatesAndBalance() throws Exception {
        logIn();
        // -1 differs from the 0 the page is expected to show, so the later text check proves the
        // balance was refreshed and not copied from this value.
        UserTool.mUser.mMoney = -1;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(4).performClick();
        PagerFragment page = null;
        // The loop keeps the last PagerFragment it meets. If none is attached, page stays null and
        // the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof PagerFragment) page = (PagerFragment) f;
        View root = page.getView();
        // The articles load asynchronously, so the list must reach two entries before index 0 can
        // be read.
        waitFor(() -> paperArticles(root).size() == 2);
        assertEquals("音频：销售的艺术", ((com.valvaren.leader.obj.Article) paperArticles(root).get(0)).mTitle);
        waitFor(() -> "阅读点: 0".equals(((TextView) root.findViewById(R.id.act_paper_money)).getText().toString()));
        ListView lv = ((ZRefreshLayout) root.findViewById(R.id.act_paper_list_refresh)).getListView();
        waitFor(() -> lv.getHeaderViewsCount() > 0);
        // Position 0 of the wrapping adapter is the header, not an article. Its child 1 holds the
        // update count, and "2" matches the two articles above.
        View header = lv.getAdapter().getView(0, null, lv);
        assertEquals("有2条更新", ((TextView) ((ViewGroup) header).getChildAt(1)).getText().toString());

        // the search button opens the journal search
        root.findViewById(R.id.act_paper_search).performClick();
        // getNextStartedActivity returns the intent the click queued, since Robolectric does not
        // launch it. isPaper true marks the journal search.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isPaper", false));
    }

    @Test
    public void paperCategoriesListTheTagsAndFilterTheArticles() throws Exception {
        logIn();
        Robolectric.buildActivity(MainActivity.class).setup();   // the app runs behind the journal
        UserTool.mUser.mMoney = -1;
        PaperActivity paper = Robolectric.buildActivity(PaperActivity.class).setup().get();
        // the balance fetched on resume reaches the screen
        waitFor(() -> "阅读点: 0".equals(((TextView) paper.findViewById(R.id.act_paper_money)).getText().toString()));
        // under the "有N条更新" header the second row opens the second article
        ListView rows = ((ZRefreshLayout) paper.findViewById(R.id.act_paper_list_refresh)).getListView();
        // Both conditions are needed. The click below counts the header, so clicking before the
        // header exists would hit a different row.
        waitFor(() -> rows.getHeaderViewsCount() > 0 && paperArticles(paper.getWindow().getDecorView()).size() == 2);
        // performItemClick positions include headers. With one header, 1 + 1 = 2 is the second
        // article, which is index 1 of the unwrapped list compared below.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 0);
        Article opened = (Article) shadowOf(paper).getNextStartedActivity().getSerializableExtra("data");
        assertEquals(((Article) paperArticles(paper.getWindow().getDecorView()).get(1)).mId, opened.mId);
        paper.findViewById(R.id.act_paper_type).performClick();
        Intent next = shadowOf(paper).getNextStartedActivity();
        // The default is true, so this only passes if the intent carries isSearch=false
        // explicitly, which puts SearchActivity in its category mode.
        assertFalse(next.getBooleanExtra("isSearch", true));
        SearchActivity act = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        // The categories adapter has a single row, and that row holds several tag views.
        waitFor(() -> list(act, R.id.act_paper_search_list_refresh).getCount() == 1);
        ListView lv = ((ZRefreshLayout) act.findViewById(R.id.act_paper_search_list_refresh)).getListView();
        View row = list(act, R.id.act_paper_search_list_refresh).getView(0, null, lv);
        TextView second = row.findViewById(R.id.item_paper_type_t2);
        assertEquals("销售", second.getText().toString());
        // Tapping a tag sets it as the screen title and loads that tag's articles. Here one
        // article is expected, with id 102.
        second.performClick();
        assertEquals("销售", ((TextView) act.findViewById(R.id.act_paper_search_title)).getText().toString());
        waitFor(() -> articles(act, R.id.act_paper_search_list_refresh).size() == 1);
        assertEquals(102, articles(act, R.id.act_paper_search_list_refresh).get(0).mId);

        // back returns to the categories instead of closing
        act.findViewById(R.id.act_paper_search_back).performClick();
        // Back from a tag's articles swaps the list back to AdapterPaperType instead of finishing
        // the activity.
        assertFalse(act.isFinishing());
        assertTrue(list(act, R.id.act_paper_search_list_refresh) instanceof AdapterPaperType);
    }
}
