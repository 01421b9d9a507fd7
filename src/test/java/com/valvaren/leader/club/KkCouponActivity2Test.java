/*
 * Covers the coupon page reached from the clubs page and opened directly with a coupon id. The
 * first test starts it through goKkCouponPage and waits for the coupon name. openFirstTime builds
 * it with couponsId "1", waits for the name, then scrolls the list to its second item so the
 * footer with the pick-up and delivery parts gets laid out. The other tests use that footer:
 * pick-up must show the seller's name and address, and a delivery submitted with no cookie must
 * end in the "请先登录" toast.
 */
package com.valvaren.leader.club;

import static com.valvaren.leader.club.ClubTesting.find;
import static com.valvaren.leader.club.ClubTesting.root;
import static com.valvaren.leader.club.ClubTesting.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.KkCouponActivity2;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Http;
import com.valvaren.leader.views.ClubView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The club coupon, from the clubs page: its detail from the server, also on the first open's pick-up page. */
public class KkCouponActivity2Test extends AppTestBase {
    @Test
    public void showsTheCoupon() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ClubView v = ClubViewTest.open(main);
        // The wait for "升级KK(0/3)" means the summary has arrived from the server before
        // goKkCouponPage runs.
        until(() -> find(ClubTesting.layout(v), R.id.kk_summary_step, "升级KK(0/3)") != null);
        v.goKkCouponPage();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(KkCouponActivity2.class.getName(), next.getComponent().getClassName());
        // Robolectric only records a started activity, so the captured intent is replayed into a
        // new KkCouponActivity2 by hand.
        KkCouponActivity2 act = Robolectric.buildActivity(KkCouponActivity2.class, next).setup().get();
        until(() -> find(root(act), R.id.coupon_name, "福利礼盒兑换券") != null);
    }

    /** The coupon's first open, scrolled to the footer with the delivery and pick-up pages. */
    private static KkCouponActivity2 openFirstTime() throws Exception {
        logIn();
        // The extras are given by hand: the coupon id as a string and its name.
        Intent intent = new Intent().putExtra("couponsId", "1").putExtra("couponsName", "福利礼盒兑换券");
        KkCouponActivity2 act = Robolectric.buildActivity(KkCouponActivity2.class, intent).setup().get();
        until(() -> find(root(act), R.id.coupon_name, "福利礼盒兑换券") != null);
        ((RecyclerView) act.findViewById(R.id.common_recycler)).scrollToPosition(1); // the no-coupon footer, below the coupon
        // A fresh layout is taken on every poll, because the footer row only exists once the
        // scroll has been processed and a layout pass binds it.
        until(() -> root(act).findViewById(R.id.coupon_pick_up) != null);
        return act;
    }

    @Test
    public void firstOpenPickUpShowsTheCouponsSeller() throws Exception {
        KkCouponActivity2 act = openFirstTime();
        act.findViewById(R.id.coupon_pick_up).performClick();
        until(() -> find(root(act), R.id.kk_coupoon_name_seller, "企业福利俱乐部") != null);
        until(() -> find(root(act), R.id.kk_coupon_address_seller, "科技路1号") != null);
    }

    @Test
    public void deliveryTheServerRefusesIsNotReportedAsSent() throws Exception {
        KkCouponActivity2 act = openFirstTime();
        // Both the view and its adapter are checked, since the footer row can exist before the
        // goods arrive from the server.
        until(() -> root(act).findViewById(R.id.et_distibution_hlist) != null
                && ((AdapterView<?>) root(act).findViewById(R.id.et_distibution_hlist)).getAdapter() != null); // the goods, first one chosen
        ((EditText) act.findViewById(R.id.et_distibution_nama)).setText("张三");
        ((EditText) act.findViewById(R.id.et_distibution_phone)).setText("13912345678");
        ((EditText) act.findViewById(R.id.et_distibution_address)).setText("科技路2号");
        Http.mCookie = null; // the session has ended, so the server refuses the order
        act.findViewById(R.id.tv_distibution_submmit).performClick();
        // Polled rather than asserted once, so the refused request's answer has time to come back
        // and raise the toast.
        until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
