/*
 * A Robolectric run that follows the app's chain of screens from the launcher entry. Each pass
 * builds the Activity named by the current Intent and lets the main looper run until that Activity
 * starts another one or 3 s pass. It then records the visible texts and the latest toast, renders
 * the decor view to a PNG, and continues with the Intent the Activity started. The loop ends when
 * a screen starts nothing. The backend replacement is started first, so the app's requests go to
 * loopback.
 */
package com.example.iland;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.iland.function.main.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (not a test; surefire's default patterns skip it): runs the backend replacement on
 * loopback, launches the app through LoadingActivity as the launcher does, opens each screen the
 * app starts, prints what it shows and draws it to target/start/NN-Name.png.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // TestServer.start also sets the host system properties, so it has to run before any
        // activity is built.
        System.out.println("backend replacement: " + TestServer.start());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.example.iland", LoadingActivity.class.getName());
        File dir = new File("target/start");
        dir.mkdirs();
        // n numbers the screens for the file names, for example 01-LoadingActivity.png.
        for (int n = 1; intent != null; n++) {
            // The class is looked up by name from the Intent's component, and setup() drives the
            // activity through create, start and resume and makes it visible.
            Activity a = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // The screen runs until it opens the next one or, waiting for the user, 3 s have passed.
            long end = System.currentTimeMillis() + 3000;
            // Each round sleeps 20 ms of real time and advances the paused main looper by 20 ms,
            // so both delayed posts and work on other threads make progress.
            while (shadowOf(a).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            View root = a.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            File png = new File(dir, String.format("%02d-%s.png", n, a.getClass().getSimpleName()));
            // The root's size comes from the w360dp-h640dp xhdpi qualifiers, 720x1280 px. The
            // NATIVE graphics mode makes the draw produce real pixels.
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            try (OutputStream out = new FileOutputStream(png)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + n + ": " + a.getClass().getName()
                    + (intent.getExtras() == null ? "" : " " + intent.getExtras()) + "\n  shows: " + texts + "\n  toast: " + ShadowToast.getTextOfLatestToast() + "\n  picture: " + png);
            // Clears the toast so the next screen's report shows only toasts of its own.
            ShadowToast.reset();
            // getNextStartedActivity removes the Intent from the queue; null ends the loop.
            intent = shadowOf(a).getNextStartedActivity();
        }
    }

    private static void collectTexts(View v, List<String> out) {
        // Invisible and gone subtrees are skipped whole.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text is recorded and not searched further. Subclasses such as Button and
        // EditText count here too.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
