/*
 * The shared TestHost server is started once for the class, before any activity is built. The
 * order of steps matters: the next screen is known only after the splash's delayed start has run,
 * and the drawing waits in turn for list data, the first playing preview and a settled layout.
 * Each wait goes through TestHost.waitFor with a condition. activityClass, firstPreviewPlays,
 * printTexts and collect are intent and view helpers that share no state.
 */
package com.ixritec.vidbits;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import org.robolectric.RuntimeEnvironment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app under Robolectric as a device would. It launches SplashActivity from the
 * launcher intent, lets its 2 s pass, opens what the splash starts, and prints that screen's
 * visible texts and list rows, then writes a PNG of it to target/start.png. Run by name (see the
 * README); the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @BeforeClass
    public static void startServer() {
        TestHost.server();
    }

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixritec.vidbits");
        Activity splash = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        System.out.println("Launched " + splash.getClass().getSimpleName());
        // Robolectric's paused main looper runs nothing on its own; without these 2 s the splash
        // never starts its next screen, and getNextStartedActivity returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        View root = screen.getWindow().getDecorView();
        RecyclerView list = root.findViewById(R.id.recyclerview);
        // A screen without R.id.recyclerview passes both waits at once through the null check,
        // instead of waiting on a list that never comes.
        TestHost.waitFor("the home list", () -> list == null || list.getAdapter().getItemCount() > 0);
        TestHost.waitFor("the first preview", () -> list == null || firstPreviewPlays(list));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drawing before layout settles can leave the width or height at 0, and
        // Bitmap.createBitmap rejects a size of 0.
        TestHost.waitFor("the layout", () -> !root.isLayoutRequested());

        System.out.println("Showing " + screen.getClass().getSimpleName());
        printTexts(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so it resolves against the test's working directory; the target
        // folder must already exist, or FileOutputStream throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * Walks from the first outer row to its first card, through TemplateAdapter2's row and card
     * layouts. It returns false while any of them is not laid out yet, so waitFor keeps polling.
     */
    private static boolean firstPreviewPlays(RecyclerView list) {
        View row = list.getChildAt(0);
        RecyclerView cards = row == null ? null : row.findViewById(R.id.category_templates);
        View card = cards == null ? null : cards.getChildAt(0);
        return card != null && ((LottieAnimationView) card.findViewById(R.id.lottie)).getComposition() != null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; on an implicit intent getComponent returns
        // null.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    // Visible texts; each row of a list on a line of its own.
    private static void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        // RecyclerView is tested before ViewGroup because it is itself a ViewGroup; in the other
        // order its rows would print as separate texts instead of one line per row.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            // getChildCount counts only attached rows, so only the rows on screen are printed, not
            // every adapter item.
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                collect(list.getChildAt(i), row);
                System.out.println(indent + "row " + i + ":" + row);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /**
     * Joins a row's shown texts in view order; e.g. a row showing "Love" and "See all" prints as
     * row 0: [Love] [See all].
     */
    private static void collect(View view, StringBuilder row) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            row.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
