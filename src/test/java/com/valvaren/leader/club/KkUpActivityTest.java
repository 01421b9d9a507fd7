/*
 * Opens the upgrade task page from the clubs page's task header for a fresh user, replays the
 * captured intent into KkUpActivity and waits for the "领取福利" step. Tapping that step's pay button
 * must show the payment platform panel; choosing WeChat and paying must end in the "支付失败，请重试"
 * toast.
 */
package com.valvaren.leader.club;

import static com.valvaren.leader.club.ClubTesting.find;
import static com.valvaren.leader.club.ClubTesting.root;
import static com.valvaren.leader.club.ClubTesting.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.KkUpActivity;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.views.ClubView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The upgrade task, from the clubs page's task header: its steps from the server, and a payment that stays unpaid. */
public class KkUpActivityTest extends AppTestBase {
    @Test
    public void showsTheStepsAndPaymentStaysUnpaid() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ClubView v = ClubViewTest.open(main);
        // The header is clicked only after it shows "升级KK(0/3)", so the summary from the server is
        // bound first.
        until(() -> find(ClubTesting.layout(v), R.id.kk_summary_step, "升级KK(0/3)") != null);
        v.findViewById(R.id.kk_summary_step_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(KkUpActivity.class.getName(), next.getComponent().getClassName());

        KkUpActivity act = Robolectric.buildActivity(KkUpActivity.class, next).setup().get();
        // The connectivity-change broadcast goes out after setup and before the steps are polled
        // for.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> find(root(act), R.id.item_kk_up_step_title, "领取福利") != null);

        ((View) find(root(act), R.id.item_kk_up_step_title, "领取福利").getParent()).findViewById(R.id.item_kk_up_step_pay).performClick();
        // The pay button must bring up the platform panel before a platform and the panel's pay
        // button are pressed.
        assertEquals(View.VISIBLE, act.findViewById(R.id.act_recharge_plat).getVisibility());
        act.findViewById(R.id.act_recharge_item_wx).performClick();
        act.findViewById(R.id.act_recharge_pay).performClick();
        // Polled, since the failure is reported only after the payment attempt returns.
        until(() -> "支付失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}
