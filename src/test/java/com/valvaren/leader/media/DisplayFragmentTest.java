/*
 * Tests the display pager in two places: page 8 of MainActivity with its nine images, and
 * DisplayActivity built from a comma-separated display_imgs extra. In both, the right button
 * advances the ViewPager, and the arrow buttons' visibility follows the current page.
 */
package com.valvaren.leader.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.DisplayActivity;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.qking.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J43: the display page pages through the nine display images; DisplayActivity pages through an enterprise's display pictures. */
public class DisplayFragmentTest extends AppTestBase {
    @Test
    public void pagesThroughDisplays() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showPage(8);
        ViewPager pager = main.findViewById(R.id.display_viewPager);
        assertEquals(9, pager.getAdapter().getCount());
        main.findViewById(R.id.display_right_btn).performClick();
        // One right click moves from page 0 to page 1, which also makes the left arrow visible.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.display_left_btn).getVisibility());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayActivity.class)
                .putExtra("display_imgs", "/seed/d1.png,/seed/d2.png");
        DisplayActivity act = Robolectric.buildActivity(DisplayActivity.class, intent).setup().get();
        ViewPager pages = act.findViewById(R.id.display_viewPager);
        // The two comma-separated paths give two pages.
        assertEquals(2, pages.getAdapter().getCount());
        act.findViewById(R.id.display_right_btn).performClick();
        // Runs the queued main-thread work, so the second WebView has loaded its URL before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView second = (WebView) pages.getChildAt(1);
        // The relative path is loaded under the server's base URL, and on the last page the right
        // arrow is hidden.
        assertEquals("http://203.0.113.10/seed/d2.png", shadowOf(second).getLastLoadedUrl());
        assertEquals(View.GONE, act.findViewById(R.id.display_right_btn).getVisibility());
    }
}
