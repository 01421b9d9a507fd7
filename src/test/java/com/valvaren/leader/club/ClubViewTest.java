package com.valvaren.leader.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.ClubDetailActivity;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.views.ClubView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The clubs page of the home pager: recommended clubs from the server, joining one, opening it. */
public class ClubViewTest extends AppTestBase {

    /** Like waitFor, but the main looper's clock moves on too, so posted delays run. */
    static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    static ClubView open(MainActivity main) throws Exception {
        ClubView v = new ClubView(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(v);
        v.setData(0, 0, null);
        return v;
    }

    /** The row of the list whose view id shows the text, after a layout pass. */
    static View find(RecyclerView list, int id, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(id);
            if (t instanceof TextView && text.equals(((TextView) t).getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void joinsARecommendedClubAndOpensIt() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ClubView v = open(main);
        RecyclerView list = v.findViewById(R.id.recycler_view);
        until(() -> find(list, R.id.club_unadd_name, "读书俱乐部") != null);

        find(list, R.id.club_unadd_name, "读书俱乐部").findViewById(R.id.club_unadd_join_btn).performClick();
        until(() -> find(list, R.id.club_add_name, "读书俱乐部") != null);
        assertTrue(post("/club/my/add", "offset=0&count=9").contains("读书俱乐部"));

        find(list, R.id.club_add_name, "读书俱乐部").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ClubDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13", next.getStringExtra("club_id"));
    }
}
