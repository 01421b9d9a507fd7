/*
 * Drives the article composer end to end against the test server. After joining circles 97 and
 * 1641, the home page's send button opens SendActivity. A generated PNG is returned as the image
 * picker's result, both joined circles are ticked and the article is published. The publish is
 * checked twice: through the activity's result intent and through each circle's newest article on
 * the server. The order matters, because the editor holds the picture only once the picker result
 * is handled, and the circles looked up by name are the ones joined before MainActivity is built.
 */
package com.valvaren.leader.send;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sendtion.xrichtext.RichTextEditor;
import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.activity.SendActivity;
import com.valvaren.leader.qking.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** J14: the circles home's send button opens SendActivity; an article with a picture is uploaded and published. */
public class SendActivityTest extends AppTestBase {
    @Test
    public void publishesArticleWithImage() throws Exception {
        logIn();
        // Joining both circles first makes them the joined circles the composer offers; the result
        // check below expects exactly these two ids.
        post("/mycircle/add", "circle=97");
        post("/mycircle/add", "circle=1641");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling one second of looper time moves the clock past that delay, so the pager can have
        // a current view before the wait below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the circles are attached after 600 ms
        waitFor(() -> main.mHomeFragment.mPagerList.getCurView() != null);
        main.mHomeFragment.mPagerList.getCurView().findViewById(R.id.btn_send).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), intent.getComponent().getClassName());
        SendActivity send = Robolectric.buildActivity(SendActivity.class, intent).setup().get();

        // the picker is asked for images; a picked file is inserted in the editor
        send.findViewById(R.id.act_send_img_btn).performClick();
        // The image button's click starts the picker; its intent is kept so the result delivered
        // below answers that same request.
        Intent pick = shadowOf(send).getNextStartedActivity();
        // A real 40×30 PNG is written to the app cache, so the returned file URI points at
        // decodable image data.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivering RESULT_OK with the file URI plays the user's pick of that image.
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        RichTextEditor editor = send.findViewById(R.id.et_new_content);
        // One entry in the editor's data means the picture has been inserted; the title goes into
        // its own field, not the editor.
        waitFor(() -> editor.buildEditData().size() == 1);

        // both joined circles are ticked
        for (String name : new String[] {"管理智慧", "行业资讯"}) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText finds the label TextView; the loop below climbs its parents until
            // one has a click listener, which is the row that toggles the circle.
            send.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            View item = found.get(0);
            while (!item.hasOnClickListeners()) item = (View) item.getParent();
            item.performClick();
        }

        // nanoTime makes the title unique per run, so each circle's newest article can be matched
        // to this run.
        String title = "图文" + System.nanoTime();
        ((EditText) send.findViewById(R.id.act_send_art_title)).setText(title);
        send.findViewById(R.id.act_send_title_btn_right).performClick();
        // Publishing finishes the activity, so waiting for isFinishing waits for the upload and
        // publish to complete.
        waitFor(send::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        // The returned domains hold 0 followed by the two ticked circles, in that order.
        assertArrayEquals(new long[]{0, 97, 1641}, shadowOf(send).getResultIntent().getLongArrayExtra("domains"));

        JSONObject art = null;
        // Each ticked circle's newest article must carry this title; art keeps the last one, from
        // circle 1641, for the info lookup.
        for (String circle : new String[] {"97", "1641"}) {
            art = new JSONObject(post("/articles", "offset=0&count=5&circleId=" + circle + "&sort=0&articleType=0"))
                    .getJSONObject("data").getJSONArray("articles").getJSONObject(0);
            assertEquals(title, art.getString("title"));
        }
        JSONObject info = new JSONObject(post("/article/info", "articleId=" + art.getLong("id") + "&circleId=0")).getJSONObject("data");
        // The body must be only a single ${…} reference whose path starts with /; passing the body
        // as the message shows it if the match fails.
        assertTrue(info.getString("body"), info.getString("body").matches("\\$\\{/.+}"));
    }
}
