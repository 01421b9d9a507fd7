/*
 * Walks the club shop reached from the service page, against the test server. Each test starts
 * logged in with a fresh MainActivity. fromServicePage opens page 2, finds the ServiceSubFragment
 * inside the second top-level fragment, clicks one of its views and builds the shop that click
 * started, then waits for its goods. next is also used by OrderTest. orderOneGood puts one good at
 * 45 in the cart before opening the shop, so the confirm-order tests start from a known total.
 * They cover creating an order, changing the quantity with phone validation, and a cart emptied on
 * the server while the page is open.
 */
package com.valvaren.leader.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.ConfirmOrderActivity;
import com.valvaren.leader.activity.EnterpriseProductDetailActivity;
import com.valvaren.leader.activity.EnterpriseShopActivity;
import com.valvaren.leader.activity.HnwfwShopActivity;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.adapter.ShoppingCartGoodAdapter;
import com.valvaren.leader.fragment.ServiceSubFragment;
import com.valvaren.leader.obj.NewClubGood;
import com.valvaren.leader.qking.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The club shop reached from the service page: goods, cart badge, product detail, order. */
public class ShopTest extends AppTestBase {
    /**
     * Rebuilt for every test by start, so no screen state carries over between tests.
     */
    private MainActivity mMain;

    @Before
    public void start() throws Exception {
        // logIn runs before the activity is built, so the activity starts with a session already
        // present.
        logIn();
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Takes the intent that from started, checks it targets cls, then builds and sets up that
     * activity from it, so the caller gets the screen the click opened.
     */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** On the service page (second tab), clicks the view id and opens the screen it starts; waits for its goods. */
    private <T extends Activity> T fromServicePage(int id, Class<T> cls) throws Exception {
        // settle lets the page switch run before the fragments are searched.
        mMain.showPage(2);
        settle();
        ServiceSubFragment sub = null;
        // Fragment 1 of the top-level manager is searched as the service page; among its child
        // fragments the last ServiceSubFragment wins. If none matches, sub stays null and the
        // click below throws.
        for (Fragment f : mMain.getSupportFragmentManager().getFragments().get(1).getChildFragmentManager().getFragments())
            if (f instanceof ServiceSubFragment) sub = (ServiceSubFragment) f;
        sub.requireView().findViewById(id).performClick();
        T shop = next(mMain, cls);
        RecyclerView rcv = shop.findViewById(R.id.enterprise_shop_rcv);
        // Both the adapter count and laid-out children are awaited, because callers click
        // getChildAt(0).
        waitFor(() -> rcv.getAdapter().getItemCount() > 0 && rcv.getChildCount() > 0);
        return shop;
    }

    /** The "产品" tab of the club card: the club shop of the last club. */
    private EnterpriseShopActivity openShop() throws Exception {
        return fromServicePage(R.id.ll_card_tab_product, EnterpriseShopActivity.class);
    }

    /** The order page, from the club shop's cart holding one good at 45. */
    private ConfirmOrderActivity orderOneGood() throws Exception {
        // Posted before the shop opens, so its cart already holds one unit at 45, which the order
        // page shows as 45.0.
        post("/shopping/cart/add", "goodsId=3&num=1&price=45&originalPrice=58&clubId=13&goodsName=x");
        EnterpriseShopActivity shop = openShop();
        // The cart layout starts ConfirmOrderActivity from the shop.
        shop.findViewById(R.id.enterprise_shop_shopping_cart_layout).performClick();
        return next(shop, ConfirmOrderActivity.class);
    }

    @Test
    public void memberShopFromTheCartIconListsItsGoods() throws Exception {
        HnwfwShopActivity shop = fromServicePage(R.id.fl_shopping_cart, HnwfwShopActivity.class);
        assertEquals("会员商城", text(shop, R.id.enterprise_shop_name));
        RecyclerView rcv = shop.findViewById(R.id.enterprise_shop_rcv);
        // The member shop lists one good, whose detail screen receives it as the Parcelable
        // "product" extra.
        assertEquals(1, rcv.getAdapter().getItemCount());
        rcv.getChildAt(0).performClick();
        EnterpriseProductDetailActivity detail = next(shop, EnterpriseProductDetailActivity.class);
        assertEquals("精品咖啡豆", ((NewClubGood) detail.getIntent().getParcelableExtra("product")).name);
    }

    @Test
    public void shopListsTheClubGoodsAndCountsTheCart() throws Exception {
        // Two units of good 3 are posted, so the cart badge must come to show 2.
        post("/shopping/cart/add", "goodsId=3&num=2&price=45&originalPrice=58&clubId=13&goodsName=x");
        EnterpriseShopActivity shop = openShop();
        assertEquals("读书俱乐部", text(shop, R.id.enterprise_shop_name));
        RecyclerView rcv = shop.findViewById(R.id.enterprise_shop_rcv);
        assertEquals(1, rcv.getAdapter().getItemCount());
        assertEquals("管理学精要", ((TextView) rcv.getChildAt(0).findViewById(R.id.item_club_shop_prod_name)).getText().toString());
        View cart = shop.findViewById(R.id.enterprise_shop_shopping_cart_layout);
        // The badge is the cart layout's last child, a TextView whose count is padded with one
        // space on each side, so 2 reads " 2 ".
        waitFor(() -> String.valueOf(((TextView) ((android.view.ViewGroup) cart).getChildAt(((android.view.ViewGroup) cart).getChildCount() - 1)).getText()).equals(" 2 "));
    }

    @Test
    public void productDetailAddsTheGoodToTheCart() throws Exception {
        EnterpriseShopActivity shop = openShop();
        ((RecyclerView) shop.findViewById(R.id.enterprise_shop_rcv)).getChildAt(0).performClick();
        EnterpriseProductDetailActivity detail = next(shop, EnterpriseProductDetailActivity.class);
        // The add button is checked on the server: the cart list must come to contain goodsId 3.
        detail.findViewById(R.id.enterprise_product_add_shopping_cart).performClick();
        waitFor(() -> {
            try {
                return post("/shopping/cart/list", "").contains("\"goodsId\":3");
            } catch (Exception e) {
                // post throws checked exceptions, which the lambda wraps so it fits the wait's
                // condition.
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void confirmOrderCreatesAnUnpaidOrderFromTheCart() throws Exception {
        ConfirmOrderActivity order = orderOneGood();
        // 45.0 shows the single good at 45 has loaded before the form is filled.
        waitFor(() -> "45.0".equals(text(order, R.id.confirm_order_amount1)));
        ((TextView) order.findViewById(R.id.tv_confirm_order_area)).setText("浙江省杭州市西湖区");
        ((EditText) order.findViewById(R.id.confirm_order_address)).setText("文三路1号");
        ((EditText) order.findViewById(R.id.confirm_order_receiver)).setText("张三");
        ((EditText) order.findViewById(R.id.confirm_order_phone)).setText("13812345678");
        order.findViewById(R.id.confirm_order_ali_pay_btn).performClick();
        // The pay button becoming enabled again is taken as the sign that the order request has
        // come back.
        waitFor(() -> order.findViewById(R.id.confirm_order_ali_pay_btn).isEnabled());
        String orders = post("/shopping/user/orderList", "");
        // The new order must carry status 99 and the area and address joined by one space; the
        // full list is the failure message.
        assertTrue(orders, orders.contains("\"status\":99") && orders.contains("浙江省杭州市西湖区 文三路1号"));
        // The replacement leaves just [] only when the reply's data is an empty array; any other
        // reply stays longer, so this checks that ordering emptied the cart.
        assertEquals("[]", post("/shopping/cart/list", "").replaceAll(".*\"data\":(\\[\\]).*", "$1"));
    }

    @Test
    public void confirmOrderChangesTheQuantityAndRefusesABadPhone() throws Exception {
        ConfirmOrderActivity order = orderOneGood();
        RecyclerView rcv = order.findViewById(R.id.confirm_order_rcv);
        // The good's row is child 1, so at least two children are awaited.
        waitFor(() -> "45.0".equals(text(order, R.id.confirm_order_amount1)) && rcv.getChildCount() > 1);
        rcv.getChildAt(1).findViewById(R.id.confirm_order_product_add_btn).performClick();
        // One click raises 1 unit at 45 to 2, so the total becomes 90.0 and the server cart shows
        // num 2.
        waitFor(() -> "90.0".equals(text(order, R.id.confirm_order_amount1)));
        assertTrue(post("/shopping/cart/list", "").contains("\"num\":2"));
        ((TextView) order.findViewById(R.id.tv_confirm_order_area)).setText("浙江省杭州市西湖区");
        ((EditText) order.findViewById(R.id.confirm_order_address)).setText("文三路1号");
        ((EditText) order.findViewById(R.id.confirm_order_receiver)).setText("张三");
        ((EditText) order.findViewById(R.id.confirm_order_phone)).setText("12345");
        order.findViewById(R.id.confirm_order_wec_pay_btn).performClick();
        // A five-digit phone is refused at once with a toast, so no wait is needed; the button
        // stays enabled and no order reaches the server.
        assertEquals("手机号不合法", ShadowToast.getTextOfLatestToast());
        assertTrue(order.findViewById(R.id.confirm_order_wec_pay_btn).isEnabled());
        assertFalse(post("/shopping/user/orderList", "").contains("orderNo"));
    }

    @Test
    public void confirmOrderRefreshShowsACartEmptiedElsewhere() throws Exception {
        ConfirmOrderActivity order = orderOneGood();
        // The adapter is kept so its data can be watched after the refresh.
        ShoppingCartGoodAdapter goods = (ShoppingCartGoodAdapter) ((RecyclerView) order.findViewById(R.id.confirm_order_rcv)).getAdapter();
        waitFor(() -> goods.getData().size() == 1);
        // the good is taken out of the cart elsewhere, then the order page is refreshed
        String id = post("/shopping/cart/list", "").replaceAll("(?s).*\"id\":(\\d+).*", "$1");
        // num=0 takes the good out of the cart on the server, while the page still shows it.
        post("/shopping/cart/update", "id=" + id + "&num=0");
        ((SmartRefreshLayout) order.findViewById(R.id.confirm_order_refresh)).autoRefresh();
        waitFor(() -> goods.getData().isEmpty());
    }
}
