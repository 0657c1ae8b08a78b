/*
 * Builds a bare Activity whose vertical layout holds the four power-saver views, lays it out and
 * pauses the choreographer. It then draws once to start the animations and moves the clock on 1.5
 * s. Last, it redraws onto a cleared bitmap and writes it as a PNG.
 */
package com.talrabex.powersaver.gp.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** Draws the four power-saver views on one screen to target/powersaver-views.png. Run: mvn -q test -Dtest=PowerSaverViewsExample -Dsurefire.failIfNoSpecifiedTests=false */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PowerSaverViewsExample {

    @Test
    public void draw() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        FlashTextView flash = new FlashTextView(activity);
        flash.setText("Saving power...");
        flash.setTextSize(28);
        screen.addView(flash);
        CircleProgressView circle = new CircleProgressView(activity);
        circle.setPercent(65);
        // Only the circle gets a fixed size of 200 by 200 px. The others take LinearLayout's
        // vertical defaults: full width, height wrapped to content.
        screen.addView(circle, new LinearLayout.LayoutParams(200, 200));
        screen.addView(new MigoProgressView(activity));
        GuideProgress guide = new GuideProgress(activity);
        guide.setMessage("Closing background apps");
        screen.addView(guide);
        activity.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idle(); // lays the screen out
        ShadowChoreographer.setPaused(true); // from here on, frames only as the clock moves on

        // Sized from the layout, so the idle above must come first; a width or height of 0 would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap)); // the first frame starts MigoProgressView's animation
        for (int frame = 0; frame < 150; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // 1.5 s of animation
        }
        // The first frame is still in the bitmap, so it is wiped to opaque white before the
        // redraw; the PNG also gets a white rather than transparent background.
        bitmap.eraseColor(0xFFFFFFFF);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist or
        // FileOutputStream throws.
        File png = new File("target/powersaver-views.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }
}
