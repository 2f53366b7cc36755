/*
 * Launches the app's launcher activity under Robolectric with native graphics and lets queued
 * main-thread work run. It then prints the activity title and draws the decor view into an ARGB
 * bitmap, which it writes out as a PNG file.
 */
package com.dralera.mock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as Android does, prints the screen's title and saves a picture of
 * the screen to target/home.png. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Takes the launcher activity from the package manager's launch intent, so the test
        // follows whatever activity the manifest declares.
        Intent launch = BaseApplication.getInstance().getPackageManager()
                .getLaunchIntentForPackage("com.dralera.mock");
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().visible().get();
        // Runs tasks already posted to the main looper, so they take effect before the title is
        // read and the screen is drawn.
        shadowOf(activity.getMainLooper()).idle();
        System.out.println("Title: " + activity.getTitle());

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. The visible() step above attaches the
        // window so that size is not zero, and a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
