/*
 * Tests SearchActivity's keyword search in home mode and in journal mode (the isPaper extra). The
 * result list's adapter is swapped at run time. It is a record adapter while the input is empty
 * and an AdapterArticle after a search. The static helpers list and articles read whichever
 * adapter is current, and PagerFragmentTest uses them too. Keywords are kept newest first in a
 * serialized file: PATH_SEARCH_RECORD for home searches and PATH_PAPER_SEARCH_RECORD for journal
 * ones.
 */
package com.valvaren.leader.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.activity.SearchActivity;
import com.valvaren.leader.adapter.AdapterArticle;
import com.valvaren.leader.adapter.AdapterSearchRecord;
import com.valvaren.leader.obj.Article;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.ZRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J11: the home page's search button opens SearchActivity, which searches /articles by keywords. */
public class SearchActivityTest extends AppTestBase {
    /** The adapter of a ZRefreshLayout's list, without the header wrapper. */
    static ListAdapter list(android.app.Activity act, int refreshId) {
        ListAdapter a = ((ZRefreshLayout) act.findViewById(refreshId)).getListView().getAdapter();
        // A HeaderViewListAdapter appears once a header is added. Unwrapping it lets callers
        // instanceof-check or cast the real adapter.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static List<Article> articles(android.app.Activity act, int refreshId) {
        ListAdapter a = list(act, refreshId);
        // Returns an empty list while the record adapter is showing. Size checks inside waitFor
        // then stay false until results arrive, instead of throwing on a cast.
        return a instanceof AdapterArticle ? ((AdapterArticle) a).mArticles.mList : java.util.Collections.emptyList();
    }

    @Test
    public void searchFromHomeShowsMatchingArticlesAndKeepsTheRecord() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleFor moves the main looper's clock 1 s ahead, past the 600 ms delay, before the
        // search button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the home pages are attached after 600 ms
        settle();
        main.findViewById(R.id.btn_search).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());

        SearchActivity act = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        EditText input = act.findViewById(R.id.act_paper_search_input);
        input.setText("团队");
        // IME_ACTION_SEARCH stands in for the keyboard's search key, which starts the search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> articles(act, R.id.act_paper_search_list_refresh).size() == 1);
        // The matched keyword comes back wrapped in a font tag, and the title string keeps that
        // markup.
        assertEquals("<font color=\"#00a0e9\">团队</font>管理的三个原则", articles(act, R.id.act_paper_search_list_refresh).get(0).mTitle);
        assertTrue(((List<?>) Util.readObjectFile(Util.PATH_SEARCH_RECORD)).contains("团队"));

        // clearing the input goes back to the search records
        input.setText("");
        // Emptying the input swaps the list back to AdapterSearchRecord. Entry 0 is the keyword
        // just searched.
        assertEquals("团队", ((AdapterSearchRecord) list(act, R.id.act_paper_search_list_refresh)).mRecord.get(0));
    }

    @Test
    public void searchRecordsKeepTenWithoutRepeatsAndATappedRecordSearchesAgain() throws Exception {
        ArrayList<String> old = new ArrayList<>();
        // Ten records a0..a9 fill the list to its limit before any search runs.
        for (int i = 0; i < 10; i++) old.add("a" + i);
        Util.saveFile(old, Util.PATH_PAPER_SEARCH_RECORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("isPaper", true);
        SearchActivity act = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText input = act.findViewById(R.id.act_paper_search_input);
        // An empty search only shows the prompt toast. The saved list checked below shows it adds
        // no record.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        input.setText("a5");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        input.setText("销售");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<?> saved = (List<?>) Util.readObjectFile(Util.PATH_PAPER_SEARCH_RECORD);
        // Trace from a0..a9: "a5" moves to the front without a duplicate, giving a5, a0..a4,
        // a6..a9. Then "销售" is put first and the list is cut to ten, which drops a9.
        assertEquals(Arrays.asList("销售", "a5", "a0", "a1", "a2", "a3", "a4", "a6", "a7", "a8"), saved);
        waitFor(() -> articles(act, R.id.act_paper_search_list_refresh).size() == 1);
        assertEquals(102, articles(act, R.id.act_paper_search_list_refresh).get(0).mId);

        input.setText("");
        ListView lv = ((ZRefreshLayout) act.findViewById(R.id.act_paper_search_list_refresh)).getListView();
        // The records now read 销售, a5, a0, so position 2 is a0. Tapping it fills the input and
        // moves a0 to the front of the saved records.
        lv.performItemClick(null, 2, 0);
        assertEquals("a0", input.getText().toString());
        assertEquals("a0", ((List<?>) Util.readObjectFile(Util.PATH_PAPER_SEARCH_RECORD)).get(0));
    }
}
