/*
 * Builds two screens directly with Robolectric: QhWelfareActivity for a club object carrying only
 * id 12, and MallSubFragment for type "2" in a bare FragmentActivity. The welfare test joins
 * twice. The first try, with the cookie removed, must bring the refusal toast and leave the button
 * usable. The second, with the session restored, must change the label and mark the club joined on
 * the server, after which a repeat join is refused. The mall test checks that the tab lists type 2
 * goods and not the rice good.
 */
package com.valvaren.leader.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.QhWelfareActivity;
import com.valvaren.leader.adapter.ClubShopAdapter;
import com.valvaren.leader.fragment.MallSubFragment;
import com.valvaren.leader.model.bean.NewClubUnion;
import com.valvaren.leader.obj.NewClubGood;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Http;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The welfare club's shop (QhWelfareActivity, opened for the welfare club 12) and the mall's type tab (MallSubFragment): neither has a host in the app, so both are built directly. */
public class WelfareTest extends AppTestBase {
    @Test
    public void welfareShopListsWelfareGoodsAndJoins() throws Exception {
        logIn();
        // Only the id is set; the activity receives club 12 as the "article" extra.
        NewClubUnion club = new NewClubUnion();
        club.setId("12");
        Intent intent = new Intent().putExtra("article", club);
        QhWelfareActivity act = Robolectric.buildActivity(QhWelfareActivity.class, intent).setup().get();
        RecyclerView rcv = act.findViewById(R.id.rcv_welfare);
        // One row is expected in club 12's welfare goods.
        waitFor(() -> rcv.getChildCount() == 1);
        TextView join = act.findViewById(R.id.tv_welfare_join);
        assertEquals("加入", join.getText().toString());
        String cookie = Http.mCookie;
        Http.mCookie = null; // the session has ended, so the server refuses the join
        join.performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(join.isEnabled());
        Http.mCookie = cookie;
        join.performClick();
        // A successful join disables the button and changes its label to the points text.
        waitFor(() -> !join.isEnabled());
        assertEquals("积分: 0", join.getText().toString());
        String list = post("/newunionclub/list", "");
        // (?s) lets the match span lines, and [^}]* keeps id 12 and addWelfare true inside the
        // same JSON object.
        assertTrue(list, list.matches("(?s).*\"id\":12,[^}]*\"addWelfare\":true.*"));
        // A second join of the same club must not answer with error 0.
        assertFalse(post("/newunionclub/welfare/add", "clubId=12").contains("\"error\":0"));
    }

    @Test
    public void mallTabListsTheMallGoodsOfItsType() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Type "2" selects which mall goods the tab lists.
        MallSubFragment tab = MallSubFragment.Companion.newInstance("2");
        // android.R.id.content is the bare activity's root, so no app layout is needed.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView rcv = tab.requireView().findViewById(R.id.mall_rcv);
        waitFor(() -> rcv.getChildCount() > 0);
        StringBuilder names = new StringBuilder();
        // Names are joined with ';', so the check matches 签字笔 as the end of a name; the list must
        // have it and must not have 有机大米.
        for (NewClubGood good : ((ClubShopAdapter) rcv.getAdapter()).getData()) names.append(good.name).append(';');
        assertTrue(names.toString(), names.toString().contains("签字笔;") && !names.toString().contains("有机大米"));
    }
}
