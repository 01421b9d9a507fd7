package com.valvaren.leader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaren.leader.activity.FlashActivity;
import com.valvaren.leader.utils.Http;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Starts the app under Robolectric, its host here: the replacement server in-process, the server
 * setting pointed at it, then the launcher activity, the way a device starts it. Prints what each
 * screen shows and saves a picture of it in target/. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the screen is the pictures' 720x1280, so views laid out once (the pagers' titles) are drawn at the size they got
@Config(qualifiers = "w720dp-h1280dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0, new File("target/server-data.json").toPath());
        System.setProperty(Http.SERVER_PROPERTY, server.url());
        Activity act = Robolectric.buildActivity(FlashActivity.class).setup().get();
        show(act, "splash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(act).getNextStartedActivity();
            Thread.sleep(25);
        }
        show(act, "login");
        if (next != null) {
            Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // the clock runs on (the home attaches its pages 600 ms after the start) until its rows have arrived
            for (int i = 0; i < 200 && !hasRows(main.getWindow().getDecorView()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(25);
            }
            show(main, "main");
        }
        server.stop();
    }

    private static void show(Activity act, String name) throws Exception {
        View root = act.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("== " + act.getClass().getSimpleName() + " shows:");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (picture: " + file + ")");
    }

    private static boolean hasRows(View v) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasRows(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("   " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
