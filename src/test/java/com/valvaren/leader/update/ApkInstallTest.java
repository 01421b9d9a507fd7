/*
 * Runs the app's update and package-install flows against a Robolectric MainActivity, which
 * openMain builds after logging in and preparing storage and the install permission. The first
 * test accepts the update offer that appears when the main screen starts. The second test
 * downloads the meeting app's package from a list item. Both tests then go through the same two
 * steps: the app first sends the user to the unknown-sources settings screen, and only after that
 * result comes back does it start the installer.
 */
package com.valvaren.leader.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.os.Environment;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import com.valvaren.leader.AppTestBase;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.qking.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** J45: the update check on the main screen's start; the video page downloads the meeting app's package and asks Android to install it (after the install permission). */
public class ApkInstallTest extends AppTestBase {
    /**
     * Every setting here is made before buildActivity, because the update check runs when
     * MainActivity starts. setup() takes the activity through create, start and resume.
     */
    private static MainActivity openMain() throws Exception {
        logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the public folders lie in the external storage, as on a device (FileProvider's external-path)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // installing from this app isn't allowed yet (the shadow keeps the grant across tests)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        MainActivity main = openMain();
        // The offer appears only after the update check answers, so the test polls for the dialog
        // instead of reading it at once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本：修复了已知问题", shadowOf(offer).getMessage().toString());
        // the meeting app's package downloaded before is not taken for the update
        File apks = Environment.getExternalStoragePublicDirectory("DomainLeader/apk");
        apks.mkdirs();
        new File(apks, "cloud.apk").createNewFile();
        // Accepting the offer starts the download. openMain left installs disallowed, so the next
        // started activity is expected to be the settings screen, not the installer.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent sources = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, sources.getAction());
        // The grant is made before the result is delivered. The result says cancelled, yet the
        // installer still starts, so the app decides by checking the permission again, not by the
        // result code.
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(main).receiveResult(sources, Activity.RESULT_CANCELED, null); // the settings screen reports a cancelled result
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The file name must be update.apk even though cloud.apk was placed in the same folder
        // above.
        assertTrue(install.getData().toString().endsWith("update.apk"));

        // the same version as the server's is not offered
        ShadowAlertDialog.reset();
        PackageManager pm = main.getPackageManager();
        // An installed versionCode of 2 equals the server's version, so the new activity must show
        // no dialog; the reset above makes null prove that.
        shadowOf(pm).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 2;
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void downloadsAndInstallsPackage() throws Exception {
        MainActivity main = openMain();
        // settle lets the startup update offer appear, and the reset discards it, so
        // getLatestDialog below returns the list item's dialog.
        settle();
        ShadowAlertDialog.reset();
        main.showPage(6);
        settle();
        RecyclerView list = main.findViewById(R.id.vr_rcv);
        // Robolectric runs no layout pass by itself. Without this measure and layout,
        // findViewHolderForAdapterPosition(1) returns null. A 1000 by 4000 area is tall enough for
        // position 1 to be bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ljsy).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent sources = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, sources.getAction());
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(main).receiveResult(sources, Activity.RESULT_CANCELED, null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer needs the package-archive MIME type together with the data URI.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("cloud.apk"));
    }
}
