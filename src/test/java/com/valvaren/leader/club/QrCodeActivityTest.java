/*
 * Writes a QR code from QRCode.createQRCode into a temp PNG, starts QrCodeActivity, and answers
 * the content pick it starts on setup with the PNG's file URI. The activity must finish with
 * RESULT_OK and the encoded text in the "result" extra. Native graphics mode makes Robolectric
 * draw and compress the bitmap with real pixels, which decoding needs.
 */
package com.valvaren.leader.club;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.qrcode.QRCode;
import com.valvaren.leader.qrcode.QrCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Scanning: a picked picture of a QR code made by the app gives its text back as "result". */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeActivityTest extends AppTestBase {
    @Test
    public void readsTheCodeInThePickedPicture() throws Exception {
        File png = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on it.
            QRCode.createQRCode("kk:团队邀请13800000000").compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        QrCodeActivity act = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        // The picker is opened during setup, so the first started intent must be the content pick.
        Intent pick = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The pick's result is delivered by hand, as if the user chose the saved picture.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("kk:团队邀请13800000000", shadowOf(act).getResultIntent().getStringExtra("result"));
    }
}
