/*
 * Tests ListenActivity against a PlayService whose binder is registered for bindService, with the
 * shadow media player timing every source at 5 seconds. Opened with the first extra, the screen
 * downloads the journal's first mp3, plays it and records the article in DataBase; its play button
 * then pauses playback. The second test closes the screen mid-track and advances the clock past
 * the track's end, checking that playback stops instead of starting over.
 */
package com.valvaren.leader.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.ListenActivity;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.DataBase;
import com.valvaren.leader.utils.Mp3File;
import com.valvaren.leader.utils.PlayService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

/** J13: ListenActivity bound to PlayService lists the journal's audio, downloads the first mp3 and plays it. */
public class ListenActivityTest extends AppTestBase {
    /** The service the listen screen binds to; the host's media player plays every source for 5 s. */
    private static PlayService.PlayBinder bindPlayService() {
        // MediaInfo(5000, 0) gives each source a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        PlayService.PlayBinder binder = (PlayService.PlayBinder) service.onBind(new Intent());
        // After this, a bindService for PlayService receives this same binder, which the tests
        // then inspect.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayService.class), binder);
        return binder;
    }

    /** The listen screen opened to play the journal's first audio. */
    private static ActivityController<ListenActivity> openListenFirst() {
        // The first extra makes the screen start on the journal's first audio.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListenActivity.class).putExtra("first", true);
        return Robolectric.buildActivity(ListenActivity.class, intent).setup();
    }

    @Test
    public void listenFirstDownloadsAndPlaysTheFirstAudio() throws Exception {
        logIn();
        PlayService.PlayBinder binder = bindPlayService();
        ListenActivity act = openListenFirst().get();
        // isTruePlaying, not isPlaying, is the flag awaited here; it turns true only after the
        // download and preparation.
        waitFor(binder::isTruePlaying);
        assertEquals(102, binder.getPlayer().mArtId);
        // The downloaded file lives at Mp3File.getPath of the server path and must be non-empty.
        assertTrue(new File(Mp3File.getPath("/seed/sale.mp3")).length() > 0);
        assertEquals("音频：销售的艺术", ((TextView) act.findViewById(R.id.act_listen_article_title)).getText().toString());
        assertTrue(new DataBase(act).readArticles().stream().anyMatch(a -> a.mId == 102));

        // the play button pauses
        act.findViewById(R.id.act_listen_play).performClick();
        // After the pause click, isPlaying stays true while isTruePlaying is false.
        assertTrue(binder.isPlaying() && !binder.isTruePlaying());
    }

    @Test
    public void theLastAudioEndsWithTheScreenClosedAndDoesNotStartOver() throws Exception {
        logIn();
        PlayService.PlayBinder binder = bindPlayService();
        ActivityController<ListenActivity> act = openListenFirst();
        waitFor(binder::isTruePlaying);
        // With a single item there is no next track to move on to.
        assertEquals(1, binder.getAdapter().getCount());   // the journal's only audio
        act.pause().stop().destroy();   // the audio plays on with the screen closed

        // Six seconds is one second past the 5 s track, so its completion has run; the player must
        // then report not playing rather than restart the only item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(binder.isPlaying());
    }
}
