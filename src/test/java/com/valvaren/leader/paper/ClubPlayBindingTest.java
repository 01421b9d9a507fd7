/*
 * Connects MainActivity's club tab to a PlayService2 built by Robolectric, whose binder is
 * registered for the service's component so that the activity's bindService receives it. After the
 * club's media list loads, the play button must hand the first media, article 1, to the binder's
 * player.
 */
package com.valvaren.leader.paper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.PlayService2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J13 (PlayService2 part): the club page binds PlayService2, and its play button hands the first media to it. */
public class ClubPlayBindingTest extends AppTestBase {
    @Test
    public void clubPageBindsThePlayerAndPlaysTheFirstMedia() throws Exception {
        logIn();
        // Every media source reports a 5000 ms duration with no preparation delay, so the shadow
        // player can prepare any URL.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        PlayService2 service = Robolectric.buildService(PlayService2.class).create().get();
        PlayService2.PlayBinder binder = (PlayService2.PlayBinder) service.onBind(new Intent());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayService2.class), binder);

        // The activity is created only after the binder is registered, so its bindService gets
        // this service; child 3 of main_tabs is then clicked to show the club page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(3).performClick();
        RecyclerView medias = main.findViewById(R.id.club_media_rcv);
        // The play button is pressed only after the list holds media, since it plays the first of
        // them.
        waitFor(() -> medias.getAdapter() != null && medias.getAdapter().getItemCount() > 0);
        main.findViewById(R.id.club_read_play_btn).performClick();
        assertEquals(1, binder.getPlayer().mArtId);
        assertEquals("绿源农业宣传片", binder.getPlayer().mDesc);
    }
}
