/*
 * Starts the app from its launcher entry, keeps opening each screen the app itself asks for, then
 * prints the last screen's texts and saves a picture of it. The launcher activity is found through
 * the package manager and opened with the inherited launch helper. The activity intents the app
 * queues are then popped one at a time and launched in turn, so the screen left at the end is the
 * last explicit one.
 */
package com.altania;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the backend replacement, then the manifest's launcher under
 * Robolectric, follows the screens the app opens by itself, prints what the last one shows and
 * draws it to target/start.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTest {
    @Test
    public void start() throws Exception {
        System.out.println("stub server: " + server.getBaseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Restricting the intent to this app's package means only its own launcher can resolve; if
        // the manifest declared none, info is null and the next line fails.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Activity screen = launch(launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        // The condition is true from the start, so it adds no check of its own; the one-second
        // sleep between the two calls gives the first screen's requests time before the started
        // screens are read.
        waitFor("the first screen's requests", () -> true);
        Thread.sleep(1000);
        waitFor("the first screen's requests", () -> true);
        Intent next;
        // getNextStartedActivity removes each intent it returns, so the loop ends once the queue
        // is empty or at the first intent with no component, which launch could not turn into a
        // class.
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next.getComponent() != null) {
            screen = launch(next);
            waitFor("the screen", () -> true);
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        for (String text : visibleTexts(root)) System.out.println("  " + text);
        // ARGB_8888 takes 4 bytes a pixel; createBitmap throws if the decor view was never laid
        // out and reports a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }
}
