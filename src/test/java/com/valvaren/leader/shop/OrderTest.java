/*
 * Creates an unpaid order directly on the server, then checks it from both sides of the "me" page.
 * The buyer's order list must show one row as unpaid, with the address, receiver and phone. The
 * merchant's order manager must show its empty-list notice instead. createOrder sends the
 * logged-in cookie, so logIn must run before it.
 */
package com.valvaren.leader.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.activity.MyOrderActivity;
import com.valvaren.leader.activity.OrderManagerActivity;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Http;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** My orders and the merchant's orders, opened from the "me" page (MainActivity page 9). */
public class OrderTest extends AppTestBase {
    private static void createOrder(String json) throws Exception {
        // The order goes as a JSON array body to the test server, with the session cookie so it
        // belongs to the logged-in user.
        HttpURLConnection conn = (HttpURLConnection) new URL(sServer.url() + "/shopping/order/create").openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Cookie", Http.mCookie);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the whole response makes the request complete before the test goes on; an HTTP
        // error status surfaces here as an IOException.
        conn.getInputStream().readAllBytes();
    }

    @Test
    public void myOrdersShowTheUnpaidOrderWhichTheMerchantDoesNotYetHandle() throws Exception {
        logIn();
        createOrder("[{\"goodsId\":1,\"num\":2,\"price\":59.0,\"address\":\"浙江省杭州市 文三路1号\",\"phone\":\"13812345678\",\"receiver\":\"张三\"}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // goMyPage shows the "me" page as the fragment in main_content, which is then looked up by
        // that id.
        main.goMyPage();
        Fragment me = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        me.requireView().findViewById(R.id.iv_more_order).performClick();
        MyOrderActivity orders = ShopTest.next(main, MyOrderActivity.class);
        RecyclerView rcv = orders.findViewById(R.id.rv_my_order);
        // Exactly one child row means only the created order is listed.
        waitFor(() -> rcv.getAdapter() != null && rcv.getChildCount() == 1);
        assertEquals("待支付", ((TextView) rcv.getChildAt(0).findViewById(R.id.tv_order_state)).getText().toString());
        // The consignee text is the address, a line break, then receiver and phone separated by a
        // space.
        assertEquals("浙江省杭州市 文三路1号\n张三 13812345678",
                ((TextView) rcv.getChildAt(0).findViewById(R.id.tv_consignee_info)).getText().toString());

        me.requireView().findViewById(R.id.iv_manager_order_more).performClick();
        OrderManagerActivity manager = ShopTest.next(main, OrderManagerActivity.class);
        // Fragment 0 is the manager's first tab; its list turning invisible while the no-order
        // notice is visible means the unpaid order is not offered to the merchant.
        Fragment waiting = manager.getSupportFragmentManager().getFragments().get(0);
        View list = waiting.requireView().findViewById(R.id.rv_manager_order);
        waitFor(() -> list.getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, waiting.requireView().findViewById(R.id.tv_no_order).getVisibility());
    }
}
