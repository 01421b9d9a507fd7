/*
 * Two tests that host LearnFragment inside MainActivity's main_content. The first follows the head
 * icon to LearnRechargeActivity and then to LearnRechargeAmountActivity. There the footer's total
 * follows the header's plus button, and paying ends in a failure toast. The second posts a sponsor
 * good and checks its struck-through price. Then it opens an enterprise's card from the list and
 * compares the name it receives with the one shown.
 */
package com.valvaren.leader.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.EnterpriseCardActivity;
import com.valvaren.leader.activity.LearnRechargeActivity;
import com.valvaren.leader.activity.LearnRechargeAmountActivity;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.fragment.LearnFragment;
import com.valvaren.leader.model.bean.NewClubUnion;
import com.valvaren.leader.qking.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * J40: LearnFragment's head opens LearnRechargeActivity, which opens the amount screen; the total follows
 * the chosen amount and the payment stays unpaid. An enterprise's card opens from its list. No screen of the app hosts LearnFragment: the test puts it in
 * MainActivity's content.
 */
public class LearnRechargeTest extends AppTestBase {
    @Test
    public void rechargeAmountPaymentStaysUnpaid() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found on the
        // following lines.
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, new LearnFragment()).commitNow();
        settle();
        main.findViewById(R.id.learn_head_icon_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LearnRechargeActivity.class.getName(), intent.getComponent().getClassName());
        LearnRechargeActivity learn = Robolectric.buildActivity(LearnRechargeActivity.class, intent).setup().get();
        learn.findViewById(R.id.learn_recharge_btn).performClick();
        intent = shadowOf(learn).getNextStartedActivity();
        assertEquals(LearnRechargeAmountActivity.class.getName(), intent.getComponent().getClassName());
        LearnRechargeAmountActivity act = Robolectric.buildActivity(LearnRechargeAmountActivity.class, intent).setup().get();

        // The plus button sits in the quick adapter's header, while the total and pay button sit
        // in its footer. So they are looked up there, not through the activity.
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) act.findViewById(R.id.learn_recharge_amount_rcv)).getAdapter();
        TextView total = adapter.getFooterLayout().findViewById(R.id.learn_total_amount);
        // The total starts at 100. One press of recharge_plus raises it to 200.
        assertEquals("100", total.getText().toString());
        adapter.getHeaderLayout().findViewById(R.id.recharge_plus).performClick();
        assertEquals("200", total.getText().toString());
        adapter.getFooterLayout().findViewById(R.id.club_detail_wechat_pay).performClick();
        waitFor(() -> "支付失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void enterpriseCardOpensFromTheList() throws Exception {
        logIn();
        // Adds a good priced 50 for club 12 before the screen loads, so the sponsor list has at
        // least one row.
        post("/newunionclub/goodsUp", "name=讲堂赞助品&price=50&source=1&clubId=12");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, new LearnFragment()).commitNow();
        RecyclerView list = main.findViewById(R.id.learn_rcv);
        // More than 3 items means the header and enough enterprise rows have been bound.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3);
        // RecyclerView creates child views only after measure and layout. A measure spec of 0 is
        // UNSPECIFIED, and the 20000 px height leaves room for rows 0 and 1 to exist.
        list.measure(0, 0);
        list.layout(0, 0, 480, 20000);
        // the sponsor's good strikes through its original price, which the server gives as 50
        RecyclerView goods = main.findViewById(R.id.learn_sponsor_rcv);
        waitFor(() -> goods.getAdapter().getItemCount() > 0);
        goods.measure(0, 0);
        goods.layout(0, 0, 480, 600);
        // The price 50 is shown with one decimal, as "¥50.0".
        assertEquals("¥50.0", ((TextView) goods.getChildAt(0).findViewById(R.id.club_good_origin_price)).getText().toString());
        // row 0 is the header; row 1 the first enterprise
        list.getChildAt(1).findViewById(R.id.enterprise_mp).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The list row puts the enterprise into the extra "article". The card screen must show the
        // same name.
        NewClubUnion first = (NewClubUnion) intent.getSerializableExtra("article");
        EnterpriseCardActivity card = Robolectric.buildActivity(EnterpriseCardActivity.class, intent).setup().get();
        assertEquals(first.getName(), ((TextView) card.findViewById(R.id.item_name)).getText().toString());
    }
}
