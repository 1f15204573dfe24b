/*
 * Builds each activity through Robolectric's full lifecycle and then drains the main looper, so
 * posted work has run before the screen is read. For each screen it walks the visible view tree
 * depth first, printing every non-empty text, then draws the decor view into an ARGB_8888 bitmap
 * of the window's size and saves that as a PNG. The qualifiers fix a 360 by 640 dp screen so the
 * window has a size to draw into, and native graphics mode renders real pixels. The target
 * directory must already exist, since FileOutputStream creates no directories.
 */
package com.quavenor.pesni.masha_bear;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on Robolectric, its host here (README: "Start the app"). It launches the
 * splash screen through the launcher intent, then the main screen directly, since the licence
 * check leaves the start button unwired; it prints each screen's texts and writes its picture
 * under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The same intent a launcher would send, so the splash starts as it does from the home
        // screen.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quavenor.pesni.masha_bear");
        show("splash", Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
        show("main", Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static void show(String name, Activity activity) throws Exception {
        // Runs everything queued on the main looper, such as posted layout and callbacks, before
        // the screen is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " screen ==");
        printTexts(root);
        // Uses the decor view's laid-out size; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // The quality argument of 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: target/" + name + ".png)");
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped along with its whole subtree, so only what a
        // user could see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
