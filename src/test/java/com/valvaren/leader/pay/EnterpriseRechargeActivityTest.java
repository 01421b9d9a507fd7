/*
 * One test of the enterprise recharge flow. MainActivity's page 7 button starts
 * EnterpriseRechargeActivity. That screen offers "立即开通" when no card is open. Tapping it, then the
 * payment view, ends in the failure toast. The payment view is reached through the private field
 * btnWechatPay by reflection.
 */
package com.valvaren.leader.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.EnterpriseRechargeActivity;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.qking.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J41: the enterprise page opens EnterpriseRechargeActivity; without a card it offers opening one, and the WeChat payment stays unpaid. */
public class EnterpriseRechargeActivityTest extends AppTestBase {
    @Test
    public void openCardPaymentStaysUnpaid() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showPage(7);
        settle();
        main.findViewById(R.id.enterprise_list_recharge_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EnterpriseRechargeActivity.class.getName(), intent.getComponent().getClassName());
        EnterpriseRechargeActivity act = Robolectric.buildActivity(EnterpriseRechargeActivity.class, intent).setup().get();

        TextView btn = act.findViewById(R.id.enterprise_recharge_btn);
        // The button text is set after a load finishes. Waiting for it keeps the click from acting
        // on the screen's earlier state.
        waitFor(() -> "立即开通".contentEquals(btn.getText()));
        btn.performClick();
        // getDeclaredField throws NoSuchFieldException if the activity's field is renamed.
        java.lang.reflect.Field f = EnterpriseRechargeActivity.class.getDeclaredField("btnWechatPay");
        f.setAccessible(true);
        ((View) f.get(act)).performClick();
        waitFor(() -> "支付失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}
