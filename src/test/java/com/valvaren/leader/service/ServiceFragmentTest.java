/*
 * Checks MainActivity's service page against the test server. A cart entry of two units is posted
 * before the page opens. The test then waits for the union card name, the product section, one
 * mall good and a cart count of 2, submits the interest form from its popup, and follows the
 * card's home tab. text reads a TextView's current text for these waits.
 */
package com.valvaren.leader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.EnterpriseActivity2;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.constant.Constant;
import com.valvaren.leader.home.NewHomeFragmentTest;
import com.valvaren.leader.qking.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J29: the service page (MainActivity page 2): service area, union card, shop goods, cart count, interest form. */
public class ServiceFragmentTest extends AppTestBase {

    /**
     * Reads the text of a TextView in main by id, so the waits can compare it with the expected
     * strings.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void serviceAreaShowsUnionGoodsCartAndTakesInterest() throws Exception {
        logIn();
        // num=2 is the value the shared cart count must reach below.
        post("/shopping/cart/add", "clubId=17&price=59&goodsId=1&goodsName=有机大米&num=2&originalPrice=79");
        // openPage comes from NewHomeFragmentTest and opens MainActivity on page 2.
        MainActivity main = NewHomeFragmentTest.openPage(2);
        waitFor(() -> "读书俱乐部".equals(text(main, R.id.item_enterprise_center_card_name)));
        waitFor(() -> "产品展示".equals(text(main, R.id.tv_prd_name)));
        RecyclerView mall = main.findViewById(R.id.rv_mall);
        waitFor(() -> mall.getAdapter().getItemCount() == 1);
        // The cart count is read from the Constant singleton, not from a view.
        waitFor(() -> Constant.INSTANCE.getCURRENT_SHOPPING_CART_NUM() == 2);

        main.findViewById(R.id.tv_sqbf1).performClick();
        // The latest popup window is the interest form opened by the click.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pop.getContentView().findViewById(R.id.et_phone)).setText("13912345679");
        ((EditText) pop.getContentView().findViewById(R.id.et_name)).setText("李经理");
        pop.getContentView().findViewById(R.id.tv_confirm).performClick();
        // The toast shows the app's side; the server's interest list must then contain the entered
        // phone.
        waitFor(() -> "已发申请".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(post("/article/findInterest", "circleId=0").contains("13912345679"));

        // The card's home tab starts EnterpriseActivity2.
        main.findViewById(R.id.ll_card_tab_home).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EnterpriseActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("index", -1)); // the card's own entry
    }
}
