package com.valvaren.leader.send;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.sendtion.xrichtext.RichTextEditor;
import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.activity.SendActivity2;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.UserTool;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;


/** J15: the enterprise page's publish button opens SendActivity2; the article goes to the enterprise circle 1644. */
public class SendActivity2Test extends AppTestBase {
    private static String latest() {
        try {
            return post("/articles", "offset=0&count=1&circleId=1644&sort=0&articleType=0");
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void publishesEnterpriseArticle() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showPage(7);
        waitFor(() -> UserTool.mUser.mIsCompany); // set once /user/company answers
        main.findViewById(R.id.enterprise_list_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SendActivity2.class.getName(), intent.getComponent().getClassName());
        // its keyboard watch moves the image button on every layout, which asks for the next layout:
        // frames wait for the clock here, so the looper can run out (and the screen's answers wait
        // behind the pending layout: the test reads the server)
        ShadowChoreographer.setPaused(true);
        SendActivity2 send = Robolectric.buildActivity(SendActivity2.class, intent).setup().get();

        String title = "企业" + System.nanoTime();
        ((EditText) send.findViewById(R.id.act_send_art_title)).setText(title);
        RichTextEditor editor = send.findViewById(R.id.et_new_content);
        ((EditText) ((android.view.ViewGroup) editor.getChildAt(0)).getChildAt(0)).setText("产品介绍");
        send.findViewById(R.id.act_send_complete).performClick();
        waitFor(() -> latest().contains(title));
        JSONObject art = new JSONObject(latest()).getJSONObject("data").getJSONArray("articles").getJSONObject(0);
        assertEquals(title, art.getString("title"));
        assertEquals("产品介绍", art.getString("brief"));
    }
}
