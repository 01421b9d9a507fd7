/*
 * Checks the new home page shown as MainActivity's tab 1 for a publishing user. The content
 * becomes visible, and the circle pager holds two fixed tabs plus five from the server. The first
 * tab's list shows articles with a coupon on its last row, taking that coupon adds it to the
 * user's coupons, and the send button starts SendActivity. openPage is the entry point that the
 * other home tests also use to reach a tab.
 */
package com.valvaren.leader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.activity.SendActivity;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.UserTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J08: the new home page (MainActivity page 1): top banner, circle tabs, articles with a coupon, send. */
public class NewHomeFragmentTest extends AppTestBase {

    /** Opens MainActivity as after the start and clicks its tab of the given page. */
    public static MainActivity openPage(int page) throws Exception {
        // openPage does not log in, so callers call logIn() first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.view.ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(page).performClick();
        settle();
        return main;
    }

    @Test
    public void homeShowsBannerTabsArticlesAndCoupon() throws Exception {
        logIn();
        // The publisher flag is set before openPage, so it is already in place when the page is
        // built.
        UserTool.mUser.isPulisher = true;
        MainActivity main = openPage(1);
        waitFor(() -> main.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        // circle tabs: 推荐, 海内外资讯 and the server's circles but 1644
        ViewPager pager = main.findViewById(R.id.home_viewpager);
        // 2 + 5 is the two fixed tabs plus five server circles; page 2, the first server tab, is
        // titled "全部".
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2 + 5);
        assertEquals("全部", pager.getAdapter().getPageTitle(2).toString());
        // the first tab lists the articles, the last of the page carrying the first coupon
        RecyclerView list = main.findViewById(R.id.common_rcv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        TextView first = list.getChildAt(0).findViewById(R.id.item_article_new_title);
        assertTrue(first.getText().length() > 0);
        // getItemCount() - 1 picks the last item, which the 4000 px layout must have bound as a
        // child.
        View last = list.getChildAt(list.getAdapter().getItemCount() - 1);
        TextView coupon = last.findViewById(R.id.item_coupon);
        assertEquals("￥990优惠券", coupon.getText().toString());
        coupon.performClick();
        // The coupon popup is a PopupWindow from the application's shadow, and its receive button
        // claims the coupon.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.tv_receive).performClick();
        waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server's list of the user's coupons must now contain the claimed one.
        assertTrue(post("/coupons/userCoupons", "").contains("福利礼盒兑换券"));

        main.findViewById(R.id.view_domain_send).performClick();
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), send.getComponent().getClassName());
    }
}
