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
import com.valvaren.leader.views.ClubView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The club coupon, from the clubs page: its detail from the server, also on the first open's pick-up page. */
public class KkCouponActivity2Test extends AppTestBase {
    @Test
    public void showsTheCoupon() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ClubView v = ClubViewTest.open(main);
        until(() -> find(ClubTesting.layout(v), R.id.kk_summary_step, "升级KK(0/3)") != null);
        v.goKkCouponPage();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(KkCouponActivity2.class.getName(), next.getComponent().getClassName());
        KkCouponActivity2 act = Robolectric.buildActivity(KkCouponActivity2.class, next).setup().get();
        until(() -> find(root(act), R.id.coupon_name, "福利礼盒兑换券") != null);
    }

    @Test
    public void firstOpenPickUpShowsTheCouponsSeller() throws Exception {
        logIn();
        Intent intent = new Intent().putExtra("couponsId", "1").putExtra("couponsName", "福利礼盒兑换券");
        KkCouponActivity2 act = Robolectric.buildActivity(KkCouponActivity2.class, intent).setup().get();
        until(() -> find(root(act), R.id.coupon_name, "福利礼盒兑换券") != null);
        ((RecyclerView) act.findViewById(R.id.common_recycler)).scrollToPosition(1); // the no-coupon footer, below the coupon
        until(() -> root(act).findViewById(R.id.coupon_pick_up) != null);
        act.findViewById(R.id.coupon_pick_up).performClick();
        until(() -> find(root(act), R.id.kk_coupoon_name_seller, "企业福利俱乐部") != null);
        until(() -> find(root(act), R.id.kk_coupon_address_seller, "科技路1号") != null);
    }
}
