/*
 * Publishes an article as one user and checks it is the single entry, of type TYPE_SEND_ART, on
 * that user's own wall. A second user then follows the author and must find the same title on the
 * friends' wall. Both lists are read through their adapters, unwrapped from the header wrapper
 * when there is one.
 */
package com.valvaren.leader.friend;

import static org.junit.Assert.assertEquals;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.FriendActiveActivity;
import com.valvaren.leader.activity.MyActiveActivity;
import com.valvaren.leader.adapter.AdapterActive;
import com.valvaren.leader.adapter.AdapterActiveMy;
import com.valvaren.leader.obj.Active;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.views.ZRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** J18: my wall and my friends' wall show the articles published. */
public class ActiveActivityTest extends AppTestBase {
    /**
     * ListView wraps its adapter in HeaderViewListAdapter when it has headers or footers; the
     * wrapped one is returned so the app's adapter class can be cast.
     */
    private static ListAdapter adapter(android.app.Activity act, int refreshId) {
        ListAdapter a = ((ZRefreshLayout) act.findViewById(refreshId)).getListView().getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    @Test
    public void myWallAndFriendWallShowThePublishedArticle() throws Exception {
        String author = logIn().mTel;
        post("/article/publish", "title=合作进展周报&body=本周完成了两项合作。&articleType=0&circleList=97");

        // (the "me" page that links here, HysjFragment2, does not open under the test host yet)
        MyActiveActivity mine = Robolectric.buildActivity(MyActiveActivity.class).setup().get();
        // Exactly one entry is expected, since this new user has published once.
        waitFor(() -> ((AdapterActiveMy) adapter(mine, R.id.act_my_active_list_refresh)).mActives.size() == 1);
        Active active = ((AdapterActiveMy) adapter(mine, R.id.act_my_active_list_refresh)).mActives.get(0);
        assertEquals("合作进展周报", active.mArtTitle);
        assertEquals(Active.TYPE_SEND_ART, active.mType);

        // a follower sees it on the friends' wall
        logIn();
        post("/friend/follow", "friend=" + author);
        FriendActiveActivity wall = Robolectric.buildActivity(FriendActiveActivity.class).setup().get();
        waitFor(() -> ((AdapterActive) adapter(wall, R.id.act_friend_active_list_refresh)).mActives.size() == 1);
        // The entries are read from the backing list inside mActives.
        List<Active> walls = ((AdapterActive) adapter(wall, R.id.act_friend_active_list_refresh)).mActives.mList;
        assertEquals("合作进展周报", walls.get(0).mArtTitle);
    }
}
