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

import java.time.Duration;
import java.util.List;

/** J11: the home page's search button opens SearchActivity, which searches /articles by keywords. */
public class SearchActivityTest extends AppTestBase {
    /** The adapter of a ZRefreshLayout's list, without the header wrapper. */
    static ListAdapter list(android.app.Activity act, int refreshId) {
        ListAdapter a = ((ZRefreshLayout) act.findViewById(refreshId)).getListView().getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static List<Article> articles(android.app.Activity act, int refreshId) {
        ListAdapter a = list(act, refreshId);
        return a instanceof AdapterArticle ? ((AdapterArticle) a).mArticles.mList : java.util.Collections.emptyList();
    }

    @Test
    public void searchFromHomeShowsMatchingArticlesAndKeepsTheRecord() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the home pages are attached after 600 ms
        settle();
        main.findViewById(R.id.btn_search).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());

        SearchActivity act = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        EditText input = act.findViewById(R.id.act_paper_search_input);
        input.setText("团队");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> articles(act, R.id.act_paper_search_list_refresh).size() == 1);
        assertEquals("团队管理的三个原则", articles(act, R.id.act_paper_search_list_refresh).get(0).mTitle);
        assertTrue(((List<?>) Util.readObjectFile(Util.PATH_SEARCH_RECORD)).contains("团队"));

        // clearing the input goes back to the search records
        input.setText("");
        assertEquals("团队", ((AdapterSearchRecord) list(act, R.id.act_paper_search_list_refresh)).mRecord.get(0));
    }
}
