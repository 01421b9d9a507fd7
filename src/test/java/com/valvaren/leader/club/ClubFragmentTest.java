/*
 * Opens page 3 of MainActivity with PlayService2 bound to a real service instance, then waits
 * until the media list has views and the goods list has items. It checks the club name and the
 * goods count from the seed data. It then checks that the play button sets the current title and
 * gives the service's player the expected url.
 */
package com.valvaren.leader.club;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.PlayService2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The club page (MainActivity page 3): the alliance's name, its audio list played through PlayService2, the club shop goods. */
public class ClubFragmentTest extends AppTestBase {
    @Test
    public void clubPageShowsTheClubItsMediaAndGoods() throws Exception {
        logIn();
        Application app = RuntimeEnvironment.getApplication();
        PlayService2 service = Robolectric.buildService(PlayService2.class).create().get();
        // Registering the service's binder for its component name makes a bind to PlayService2
        // receive this instance, whose player is inspected at the end.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService2.class), service.onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showPage(3);
        View root = main.getSupportFragmentManager().findFragmentById(R.id.main_content).requireView();
        RecyclerView media = root.findViewById(R.id.club_media_rcv);
        RecyclerView goods = root.findViewById(R.id.club_page_good_rcv);
        // Media is checked by its laid-out children and goods by the adapter's count; both arrive
        // by network after the page is shown.
        waitFor(() -> media.getChildCount() > 0 && goods.getAdapter().getItemCount() > 0);
        assertEquals("企业福利俱乐部", ((TextView) root.findViewById(R.id.club_page_name)).getText().toString());
        assertEquals(2, goods.getAdapter().getItemCount());
        root.findViewById(R.id.club_read_play_btn).performClick();
        assertEquals("绿源农业宣传片", ((TextView) root.findViewById(R.id.club_media_current_title)).getText().toString());
        // The binder gives access to the service's player, whose mUrl is the server path that the
        // click loaded.
        assertEquals("/seed/media1.mp4", ((PlayService2.PlayBinder) service.onBind(null)).getPlayer().mUrl);
    }
}
