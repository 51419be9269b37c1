/*
 * Runs in a fixed order: insert the SIM, resolve the launch intent, build the activity, print its
 * texts and draw its screen. NATIVE graphics mode is needed so that drawing onto the Canvas
 * produces real pixels under Robolectric.
 */
package com.nornenix.wificon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here, as the README's start command: permissions
 * granted as a user would, one SIM (中国移动) in slot 0, the launcher activity started as Android
 * would, its texts printed and the screen written to target/main-screen.png. Not a test: it
 * asserts nothing, and mvn test does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        Host.insertSim("中国移动");
        // getLaunchIntentForPackage returns null when no launcher activity is declared, and
        // getComponent below would then throw.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.nornenix.wificon");
        // The class is loaded from the intent's component name, so this code does not name the
        // activity. setup() drives the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // The decor view is the window's root, so the title bar is printed and drawn along with
        // the content.
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : Host.texts(screen)) {
            System.out.println(text);
        }
        // createBitmap throws on a zero width or height, so this step relies on setup() having
        // laid the window out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        // PNG is lossless, so the quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/main-screen.png");
    }
}
