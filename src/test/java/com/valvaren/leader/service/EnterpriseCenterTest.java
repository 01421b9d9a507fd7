/*
 * Exercises the enterprise centre lists by hosting them directly. host adds a list fragment to
 * MainActivity's content and waits for more than five rows; open builds the EnterpriseActivity2
 * that MainActivity started. The first test tries a welfare join with the cookie removed and
 * expects a refusal, retries with the cookie restored, then follows rows into enterprise home
 * pages. The second builds EnterpriseCardActivity from the QyzxFragment list and checks its goods,
 * its home link and a goods click in EnterpriseHomeActivity.
 */
package com.valvaren.leader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.EnterpriseActivity2;
import com.valvaren.leader.adapter.AdapterEnterpriseCenterCard;
import com.valvaren.leader.activity.EnterpriseCardActivity;
import com.valvaren.leader.activity.EnterpriseHomeActivity;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.activity.ReadActivity;
import com.valvaren.leader.fragment.HomeSubFragment2;
import com.valvaren.leader.fragment.QyzxFragment;
import com.valvaren.leader.model.bean.NewClubUnion;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Http;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** J30, J31: the enterprise centre lists, welfare joining, an enterprise's home page and card. */
public class EnterpriseCenterTest extends AppTestBase {

    /** No page of the app hosts these lists any more: added to MainActivity's content, beside its pages, as its tabs are. */
    private static RecyclerView host(MainActivity main, Fragment page, int list) throws Exception {
        // commitNow attaches the fragment at once, so requireView below already has a view to
        // search.
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, page).commitNow();
        RecyclerView rv = page.requireView().findViewById(list);
        // More than five items are awaited because callers reach row and item index 5.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 5);
        // Measuring with 0 (unspecified) specs and then laying out 480 wide by 20000 tall gives
        // the RecyclerView room to bind many rows as children, so getChildAt can reach rows past a
        // normal screen.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 20000);
        return rv;
    }

    private static EnterpriseActivity2 open(MainActivity main) {
        // getNextStartedActivity takes the started intent off the activity's record, so each call
        // to open handles one start.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EnterpriseActivity2.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(EnterpriseActivity2.class, next).setup().get();
    }

    @Test
    public void welfareJoinAndEnterpriseHomePages() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeSubFragment2 centre = HomeSubFragment2.Companion.newInstance();
        RecyclerView list = host(main, centre, R.id.common_rcv);
        // The header's enterprise count must read 5.
        assertEquals("5", ((TextView) centre.requireView().findViewById(R.id.enterprise_num)).getText().toString());
        // row 0 is the header; the welfare club 12 comes first
        String cookie = Http.mCookie;
        Http.mCookie = null; // the session has ended, so the server refuses the join
        // Child 1 is the first data row, because row 0 is the header; adapter data index 0 is that
        // same club.
        list.getChildAt(1).findViewById(R.id.item_enterprise_card_tab_join).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // The refused join must leave addWelfare false on the adapter's item.
        assertFalse(((AdapterEnterpriseCenterCard) list.getAdapter()).getData().get(0).getAddWelfare());
        // Restoring the saved cookie brings the session back for the second click.
        Http.mCookie = cookie;
        list.getChildAt(1).findViewById(R.id.item_enterprise_card_tab_join).performClick();
        // the app's own answer has arrived, and the server holds the join
        waitFor(() -> ((AdapterEnterpriseCenterCard) list.getAdapter()).getData().get(0).getAddWelfare());
        // The server's club list confirms the join independently of the screen.
        assertTrue(post("/newunionclub/list", "").contains("\"addWelfare\":true"));
        // Clicking the row itself, not its join tab, opens the club's enterprise home.
        list.getChildAt(1).performClick();
        EnterpriseActivity2 home = open(main);
        // Fragment 0 of the home activity is the welfare club's page; its article title arrives
        // asynchronously, hence the wait.
        View page = home.getMEnterpriseFragments().get(0).requireView();
        TextView article = page.findViewById(R.id.enterprise_home_article_title);
        waitFor(() -> "福利领取说明".equals(article.getText().toString()));

        // The card list is hosted on the same MainActivity; its child at index 5 opens a second
        // EnterpriseActivity2.
        RecyclerView cards = host(main, QyzxFragment.Companion.newInstance(), R.id.qyzx_rcv);
        cards.getChildAt(5).performClick();
        home = open(main);
        // Fragment index 5 matches the clicked card; its shop list must reach one good and be
        // visible.
        RecyclerView shop = home.getMEnterpriseFragments().get(5).requireView().findViewById(R.id.enterprise_home_shop);
        waitFor(() -> shop.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, shop.getVisibility());
    }

    @Test
    public void enterpriseCardShowsGoodsAndOpensHome() throws Exception {
        logIn();
        // all becomes the enterprises extra, with position 5 choosing which card is shown.
        ArrayList<NewClubUnion> all = new ArrayList<>();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QyzxFragment cards = QyzxFragment.Companion.newInstance();
        host(main, cards, R.id.qyzx_rcv);
        // The list is read after host has waited for more than five rows, so index 5 exists.
        all.addAll(cards.getNewClubUnionList());
        Intent intent = new Intent(main, EnterpriseCardActivity.class)
                .putExtra("article", all.get(5)).putExtra("enterprises", all).putExtra("position", 5);
        EnterpriseCardActivity card = Robolectric.buildActivity(EnterpriseCardActivity.class, intent).setup().get();
        assertEquals(all.get(5).getName(), ((TextView) card.findViewById(R.id.item_name)).getText().toString());
        RecyclerView shop = card.findViewById(R.id.enterprise_card_shop);
        waitFor(() -> shop.getAdapter().getItemCount() == 1);
        card.findViewById(R.id.enterprise_card_home).performClick();
        Intent next = shadowOf(card).getNextStartedActivity();
        // The home link carries the card's position as the index extra.
        assertEquals(5, next.getIntExtra("index", -1));

        // Built without an intent; its goods list is measured and laid out 2000 by 800 by hand, so
        // a first child exists to click.
        EnterpriseHomeActivity fixed = Robolectric.buildActivity(EnterpriseHomeActivity.class).setup().get();
        RecyclerView goods = fixed.findViewById(R.id.enterprise_home_shop);
        goods.measure(0, 0);
        goods.layout(0, 0, 2000, 800);
        goods.getChildAt(0).performClick();
        // A goods click opens ReadActivity.
        assertEquals(ReadActivity.class.getName(), shadowOf(fixed).getNextStartedActivity().getComponent().getClassName());
    }
}
