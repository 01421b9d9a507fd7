/*
 * Checks the "me" page of MainActivity. It seeds a collection, an article and a coupon on the
 * server, then waits for the page's three lists and the valid-coupon count. Next it renames the
 * user through a dialog and uploads a new head image, verifying each change on the server through
 * post("/user/info", "type=0") rather than only in the views.
 */
package com.valvaren.leader.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.constant.Constant;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/** J44: the "me" page shows the user's collections, posts, packages and coupons, and updates the user's name and head through /user/info/update. */
public class HysjFragment2Test extends AppTestBase {
    private static int count(MainActivity main, int id) {
        RecyclerView.Adapter<?> a = ((RecyclerView) main.findViewById(id)).getAdapter();
        // -1 marks "no adapter yet", so it never equals the 1 or passes the > 0 that the wait
        // below expects.
        return a == null ? -1 : a.getItemCount();
    }

    @Test
    public void showsMyDataAndRenames() throws Exception {
        logIn();
        post("/article/collect", "article=1&circle=97&operateType=0");
        post("/article/publish", "title=" + "我的文章" + "&body=正文&articleType=0");
        post("/coupons/receive", "couponsId=1&num=1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.goMyPage();
        // Holds once rcv1 and rcv2 each show exactly one item, rcv0 shows at least one, and the
        // valid-coupon count is 1.
        waitFor(() -> count(main, R.id.hysj_rcv1) == 1 && count(main, R.id.hysj_rcv2) == 1 && count(main, R.id.hysj_rcv0) > 0
                && Constant.INSTANCE.getVALID_COUPON() == 1);

        // A suffix from System.nanoTime varies the nickname between runs, e.g. 新昵称 followed by up
        // to three digits.
        String nick = "新昵称" + (System.nanoTime() % 1000);
        main.findViewById(R.id.hysj_name_btn).performClick();
        AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dlg).getView()).setText(nick);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView name = main.findViewById(R.id.hysj_name);
        waitFor(() -> nick.contentEquals(name.getText()));
        assertEquals(nick, new JSONObject(post("/user/info", "type=0")).getJSONObject("data").getString("nickname"));

        // the head: the album's crop lands in Util.mHeadCrop and is uploaded
        main.findViewById(R.id.hysj_head).performClick();
        // The head click starts another activity, and its intent is kept so the result below can
        // be delivered against it.
        Intent album = shadowOf(main).getNextStartedActivity();
        // The crop file is filled with a real 152 by 152 PNG before the result is delivered, since
        // the upload reads it from Util.mHeadCrop.
        try (FileOutputStream out = new FileOutputStream(Util.mHeadCrop)) {
            Bitmap.createBitmap(152, 152, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent());
        // Polls until the server reports a non-empty icon; any failure of the request or of the
        // JSON parse counts as "not yet".
        waitFor(() -> {
            try {
                return !new JSONObject(post("/user/info", "type=0")).getJSONObject("data").getString("icon").isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
    }
}
