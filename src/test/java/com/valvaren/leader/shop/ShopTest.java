package com.valvaren.leader.shop;

import static org.junit.Assert.assertEquals;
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
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.fragment.ServiceSubFragment;
import com.valvaren.leader.qking.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The club shop reached from the service page: goods, cart badge, product detail, order. */
public class ShopTest extends AppTestBase {
    private MainActivity mMain;

    @Before
    public void start() throws Exception {
        logIn();
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Service page, second tab, "产品" tab of the club card: the club shop of the last club. */
    private EnterpriseShopActivity openShop() throws Exception {
        mMain.showPage(2);
        settle();
        ServiceSubFragment sub = null;
        for (Fragment f : mMain.getSupportFragmentManager().getFragments().get(1).getChildFragmentManager().getFragments())
            if (f instanceof ServiceSubFragment) sub = (ServiceSubFragment) f;
        View card = sub.requireView().findViewById(R.id.ll_card_tab_product);
        card.performClick();
        EnterpriseShopActivity shop = next(mMain, EnterpriseShopActivity.class);
        RecyclerView rcv = shop.findViewById(R.id.enterprise_shop_rcv);
        waitFor(() -> rcv.getAdapter().getItemCount() > 0 && rcv.getChildCount() > 0);
        return shop;
    }

    @Test
    public void shopListsTheClubGoodsAndCountsTheCart() throws Exception {
        post("/shopping/cart/add", "goodsId=3&num=2&price=45&originalPrice=58&clubId=13&goodsName=x");
        EnterpriseShopActivity shop = openShop();
        assertEquals("读书俱乐部", text(shop, R.id.enterprise_shop_name));
        RecyclerView rcv = shop.findViewById(R.id.enterprise_shop_rcv);
        assertEquals(1, rcv.getAdapter().getItemCount());
        assertEquals("管理学精要", ((TextView) rcv.getChildAt(0).findViewById(R.id.item_club_shop_prod_name)).getText().toString());
        View cart = shop.findViewById(R.id.enterprise_shop_shopping_cart_layout);
        waitFor(() -> String.valueOf(((TextView) ((android.view.ViewGroup) cart).getChildAt(((android.view.ViewGroup) cart).getChildCount() - 1)).getText()).equals(" 2 "));
    }

    @Test
    public void productDetailAddsTheGoodToTheCart() throws Exception {
        EnterpriseShopActivity shop = openShop();
        ((RecyclerView) shop.findViewById(R.id.enterprise_shop_rcv)).getChildAt(0).performClick();
        EnterpriseProductDetailActivity detail = next(shop, EnterpriseProductDetailActivity.class);
        detail.findViewById(R.id.enterprise_product_add_shopping_cart).performClick();
        waitFor(() -> {
            try {
                return post("/shopping/cart/list", "").contains("\"goodsId\":3");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void confirmOrderCreatesAnUnpaidOrderFromTheCart() throws Exception {
        post("/shopping/cart/add", "goodsId=3&num=1&price=45&originalPrice=58&clubId=13&goodsName=x");
        EnterpriseShopActivity shop = openShop();
        shop.findViewById(R.id.enterprise_shop_shopping_cart_layout).performClick();
        ConfirmOrderActivity order = next(shop, ConfirmOrderActivity.class);
        waitFor(() -> "45.0".equals(text(order, R.id.confirm_order_amount1)));
        ((TextView) order.findViewById(R.id.tv_confirm_order_area)).setText("浙江省杭州市西湖区");
        ((EditText) order.findViewById(R.id.confirm_order_address)).setText("文三路1号");
        ((EditText) order.findViewById(R.id.confirm_order_receiver)).setText("张三");
        ((EditText) order.findViewById(R.id.confirm_order_phone)).setText("13812345678");
        order.findViewById(R.id.confirm_order_ali_pay_btn).performClick();
        waitFor(() -> order.findViewById(R.id.confirm_order_ali_pay_btn).isEnabled());
        String orders = post("/shopping/user/orderList", "");
        assertTrue(orders, orders.contains("\"status\":99") && orders.contains("浙江省杭州市西湖区 文三路1号"));
        assertEquals("[]", post("/shopping/cart/list", "").replaceAll(".*\"data\":(\\[\\]).*", "$1"));
    }
}
