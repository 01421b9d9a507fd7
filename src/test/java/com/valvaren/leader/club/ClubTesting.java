package com.valvaren.leader.club;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvaren.leader.AppTestBase;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits that let posted delays run, and a layout pass so list rows exist. */
final class ClubTesting {
    private ClubTesting() {
    }

    /** Like waitFor, but the main looper's clock moves on too, so posted delays run. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Measures and lays out the view at a tall size, so lists make their rows. */
    static <V extends View> V layout(V v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 8000);
        return v;
    }

    static View root(Activity act) {
        return layout(act.getWindow().getDecorView());
    }

    /** The first view under root (after a layout pass) with the id whose text is the given one. */
    static View find(View root, int id, String text) {
        if (root.getId() == id && root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View f = find(((ViewGroup) root).getChildAt(i), id, text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The server's answer, or "" on failure. */
    static String ask(String path, String form) {
        try {
            return AppTestBase.post(path, form);
        } catch (Exception e) {
            return "";
        }
    }
}
