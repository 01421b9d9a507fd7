/*
 * Opens the shop list for domain 1641, category 1, titled "快递", waits for a row past the list's
 * headers and reads its shop name. A tap must start ShopActivity, whose address from the server is
 * then waited for.
 */
package com.valvaren.leader.club;

import static com.valvaren.leader.club.ClubTesting.find;
import static com.valvaren.leader.club.ClubTesting.root;
import static com.valvaren.leader.club.ClubTesting.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.ShopActivity;
import com.valvaren.leader.activity.ShopCategoryActivity;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.views.ZRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The shops of a circle's service type from the server, and one shop's address and phone. */
public class ShopCategoryActivityTest extends AppTestBase {
    @Test
    public void listsTheShopsAndOpensOne() throws Exception {
        logIn();
        Intent in = new Intent().putExtra("domain_id", 1641L).putExtra("category_id", 1L).putExtra("name", "快递");
        ShopCategoryActivity cat = Robolectric.buildActivity(ShopCategoryActivity.class, in).setup().get();
        // The ListView sits inside the app's refresh layout and is reached through it.
        ListView list = ((ZRefreshLayout) cat.findViewById(R.id.act_shop_category_list_refresh)).getListView();
        // getCount includes header views, so data has arrived only once it exceeds the header
        // count.
        until(() -> list.getCount() > list.getHeaderViewsCount());
        // The row is built straight from the adapter at the first position after the headers, so
        // no layout pass is needed to read its name.
        TextView name = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.item_shop_name);
        assertEquals("顺达快递", name.getText().toString());
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(cat).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), next.getComponent().getClassName());
        // The captured intent is replayed, since Robolectric does not launch started activities by
        // itself.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, next).setup().get();
        until(() -> find(root(shop), R.id.act_shop_addr, "物流园1号") != null);
    }
}
