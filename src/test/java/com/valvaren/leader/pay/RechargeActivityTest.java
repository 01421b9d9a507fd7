/*
 * Tests of RechargeActivity, whose price items load asynchronously. The first test reaches it
 * through the journal balance on page 4. It then picks an item, confirms the notice dialog,
 * selects the wx option and pays. It expects "未完成支付" and an activity that stays open. The second
 * enters through Util.goRecharge and pays for item 2 without picking an option.
 */
package com.valvaren.leader.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.activity.RechargeActivity;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J39: the journal page's recharge button opens RechargeActivity; its options come from /pay/type, a payment stays unpaid. */
public class RechargeActivityTest extends AppTestBase {
    @Test
    public void rechargeOptionsAndUnpaidPayment() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showPage(4);
        // The balance view is tapped while page 4 is showing. The intent it queues is read only
        // after showPage(0).
        main.findViewById(R.id.act_paper_money).performClick();
        main.showPage(0); // the journal's list is not what this test reads: hidden, its rows are not measured
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), intent.getComponent().getClassName());
        RechargeActivity act = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();

        View item = act.findViewById(R.id.act_recharge_item_1);
        // The price text gains its "¥ " prefix once the options are bound, so the click waits for
        // that.
        waitFor(() -> ((TextView) item.findViewById(R.id.item_recharge_price)).getText().toString().startsWith("¥ "));
        item.findViewById(R.id.item_recharge_btn_pay).performClick();
        // Tapping an item's pay button shows a notice dialog. Its continue button must be pressed
        // before the choice takes effect.
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.dlg_guest_notice_goon).performClick();
        TextView payFor = act.findViewById(R.id.act_recharge_payfor);
        // payFor holds the amount without the "¥ " prefix, so the prefix is added back before
        // comparing with the item's price text.
        assertEquals(((TextView) item.findViewById(R.id.item_recharge_price)).getText().toString(), "¥ " + payFor.getText());

        act.findViewById(R.id.act_recharge_item_wx).performClick();
        act.findViewById(R.id.act_recharge_pay).performClick();
        waitFor(() -> "未完成支付".equals(ShadowToast.getTextOfLatestToast()));
        // An unpaid result leaves the recharge screen open.
        assertFalse(act.isFinishing());
    }

    /** Alipay (the served SDK) answers without its app: the payment is reported as not done. */
    @Test
    public void alipayWithoutItsAppStaysUnpaid() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // goRecharge with false starts RechargeActivity from MainActivity directly, without
        // opening the journal page.
        Util.goRecharge(main, false);
        RechargeActivity act = Robolectric.buildActivity(RechargeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View item = act.findViewById(R.id.act_recharge_item_2);
        waitFor(() -> ((TextView) item.findViewById(R.id.item_recharge_price)).getText().length() > 0);
        item.findViewById(R.id.item_recharge_btn_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_guest_notice_goon).performClick();
        // Unlike the first test, no payment option is tapped before paying.
        act.findViewById(R.id.act_recharge_pay).performClick();
        waitFor(() -> "未完成支付".equals(ShadowToast.getTextOfLatestToast()));
    }
}
