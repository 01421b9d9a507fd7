/*
 * Drives two merchant screens built directly with Robolectric: the seller sign-up form, and the
 * product form with its category picker. Text fields are filled through type. Each image slot is
 * filled through pick, which chooses the album entry in the picture popup, hands a temporary file
 * to the picture library's static result listener, and then waits in settle. Each test ends by
 * polling the server with post until the submitted data shows up there.
 */
package com.valvaren.leader.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.ProductCategoryActivity;
import com.valvaren.leader.activity.PushProductActivity;
import com.valvaren.leader.activity.RegistSellerActivity;
import com.valvaren.leader.qking.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** Merchant sign-up and putting a product on sale (screens no other screen opens: built with their intents). */
public class SellerTest extends AppTestBase {
    /**
     * Works for the EditText fields too, since EditText extends TextView.
     */
    private static void type(Activity act, int id, String text) {
        ((TextView) act.findViewById(id)).setText(text);
    }

    /** Taps an image, picks "album" in the picture popup and answers the picker with a file; waits for its upload. */
    private static void pick(Activity act, int id) throws Exception {
        // A new temp file on each call, so every image slot receives its own file.
        File img = File.createTempFile("pick", ".png");
        Files.write(img.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        act.findViewById(id).performClick();
        // The album entry of the application's latest popup window is clicked first; the picked
        // file is then handed straight to PictureSelectionConfig.listener.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_from_album_pop_select_pic).performClick();
        LocalMedia media = new LocalMedia();
        media.setCompressPath(img.getPath());
        PictureSelectionConfig.listener.onResult(new ArrayList<>(Collections.singletonList(media)));
        // Drops the picker launch from the started-activity queue, so a later
        // getNextStartedActivity returns the screen the test opens next, such as the category
        // list.
        shadowOf(act).clearNextStartedActivities();
        settle();
    }

    @Test
    public void sellerSignUpStoresTheMerchantAndAsksForPayment() throws Exception {
        logIn();
        RegistSellerActivity act = Robolectric.buildActivity(RegistSellerActivity.class).setup().get();
        // Waits for the two sign-up packages to load before the fee is read.
        waitFor(() -> ((RecyclerView) act.findViewById(R.id.rv_mall_regist_package)).getAdapter().getItemCount() == 2);
        // Removing ".0" lets the fee match 0 whether it is shown as 0 or 0.0.
        assertEquals("0", ((TextView) act.findViewById(R.id.tv_fee)).getText().toString().replace(".0", ""));
        type(act, R.id.et_reg_phone, "13712345678");
        act.findViewById(R.id.reg_code_btn).performClick();
        // The captcha is read from the server once the code button's request has reached it.
        waitFor(() -> sServer.captchaFor("13712345678") != null);
        type(act, R.id.et_reg_code, sServer.captchaFor("13712345678"));
        type(act, R.id.et_reg_pwd, "shop123");
        pick(act, R.id.iv_reg_card_face);
        pick(act, R.id.iv_reg_card_back);
        pick(act, R.id.reg_merchant_logo_iv);
        pick(act, R.id.reg_merchant_license_iv);
        type(act, R.id.et_reg_merchant_full_name, "杭州小店有限公司");
        type(act, R.id.et_reg_merchant_short_name, "小店");
        type(act, R.id.et_reg_merchant_code, "91330100MA0000000X");
        type(act, R.id.et_reg_merchant_address, "西湖区1号");
        act.findViewById(R.id.reg_protrocl).performClick();
        // The protocol box is ticked first, and choosing Alipay is the last step; after that the
        // merchant record is awaited on the server.
        act.findViewById(R.id.tv_ali_pay).performClick();
        waitFor(() -> {
            try {
                return post("/merchant/info", "mobile=13712345678").contains("杭州小店有限公司");
            } catch (Exception e) {
                // post throws checked exceptions, which the lambda cannot, so they are rethrown
                // unchecked and end the wait with an error.
                throw new RuntimeException(e);
            }
        });
        String info = post("/merchant/info", "mobile=13712345678");
        // The new merchant is stored with status 0 and a logo URL that is a server path starting
        // with /.
        assertTrue(info, info.contains("\"status\":0") && info.contains("\"logoUrl\":\"/"));
    }

    @Test
    public void pushedProductIsOnSaleInItsCategory() throws Exception {
        logIn();
        PushProductActivity push = Robolectric.buildActivity(PushProductActivity.class).setup().get();
        type(push, R.id.et_name, "手工茶具");
        type(push, R.id.et_price, "128");
        pick(push, R.id.reg_merchant_logo_iv);
        pick(push, R.id.iv_prd_detail);
        push.findViewById(R.id.tv_type).performClick();
        // The category screen is built from the intent the type field requested, so its result can
        // be routed back to that same request.
        Intent intent = shadowOf(push).getNextStartedActivity();
        ProductCategoryActivity cat = Robolectric.buildActivity(ProductCategoryActivity.class, intent).setup().get();
        RecyclerView rcv = cat.findViewById(R.id.rv_prd_category);
        // Both the item count and the child count must reach 2, because the second child view
        // exists only after layout.
        waitFor(() -> rcv.getAdapter().getItemCount() == 2 && rcv.getChildCount() == 2);
        // Child 1 is the second category, 办公, which tv_type must then show.
        rcv.getChildAt(1).performClick();
        cat.findViewById(R.id.toolbar_menu).performClick();
        // The category screen's result code and intent are passed to the product screen as its
        // activity result.
        shadowOf(push).receiveResult(intent, shadowOf(cat).getResultCode(), shadowOf(cat).getResultIntent());
        assertEquals("办公", ((TextView) push.findViewById(R.id.tv_type)).getText().toString());
        push.findViewById(R.id.toolbar_menu).performClick();
        // goodsTypeId=2 is the chosen 办公 category.
        waitFor(() -> {
            try {
                return post("/newunionclub/goods", "source=0&goodsTypeId=2").contains("手工茶具");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // and only there: not under 食品, which was not chosen
        assertFalse(post("/newunionclub/goods", "source=0&goodsTypeId=1").contains("手工茶具"));
    }
}
