/*
 * Pixel tests of the four power-saver views rendered with native graphics into bitmaps. Before
 * each test the choreographer is paused, so animations move only as far as idle() moves the main
 * looper clock. draw() renders a view at an exact size onto a fresh transparent bitmap. count()
 * and near() then check colours with a tolerance that allows for anti-aliasing.
 */
package com.talrabex.powersaver.gp.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ixmenia.applocker.R;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PowerSaverViewsTest {
    /**
     * The colour of the spinning arc the tests look for in MigoProgressView and GuideProgress.
     */
    private static final int ORANGE = 0xFFFF8800;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void framesOnlyAsTheClockIsAdvanced() {
        // Frames then come only when the looper clock moves, so a test controls how far each
        // animation has run.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void circleProgressFillsItsShareOfTheRingClockwiseFromTwelveAndShowsThePercent() {
        CircleProgressView view = new CircleProgressView(context);
        view.setPercent(25);
        Bitmap bitmap = draw(view, 200, 200);
        // 200 px: ring of radius 90 around (100, 100); 25% runs from 12 to 3 o'clock.
        for (int deg = 15; deg < 360; deg += 30) {
            double a = Math.toRadians(deg);
            int pixel = bitmap.getPixel((int) Math.round(100 + 90 * Math.sin(a)),
                    (int) Math.round(100 - 90 * Math.cos(a)));
            int expected = context.getColor(deg < 90 ? R.color.powersaver_progress_fg : R.color.powersaver_progress_bg);
            assertTrue(deg + " degrees: " + Integer.toHexString(pixel), near(pixel, expected));
        }
        // With an inset of 50, only the middle 100 by 100 px count, where the percent text is
        // drawn.
        assertTrue(count(bitmap, 50, context.getColor(R.color.powersaver_main_color)) > 100);
    }

    @Test
    public void migoProgressCountsOnceDrawnClampsItsPercentAndHidesWithAnimation() {
        MigoProgressView view = new MigoProgressView(context);
        // Holds the old and new visibility from the last listener call.
        int[] change = new int[2];
        view.setOnVisibilityChangeListener((oldVisibility, newVisibility) -> {
            change[0] = oldVisibility;
            change[1] = newVisibility;
        });
        // Drawing starts the animators; 1.5 s of frames later the orange arc is spinning.
        assertEquals(0, count(draw(view, 300, 300), 0, ORANGE));
        assertTrue(view.animating);
        idle(1500);
        assertTrue(count(draw(view, 300, 300), 0, ORANGE) > 100);

        // Only a percent of exactly 100 hides the arc; -5 must draw just as 0 does.
        view.setTextPrecent(150);
        // The arc is gone at 150 as it would be at 100, so the percent is clamped before the check
        // for exactly 100.
        assertEquals(0, count(draw(view, 300, 300), 0, ORANGE));
        view.setTextPrecent(-5);
        Bitmap low = draw(view, 300, 300);
        assertTrue(count(low, 0, ORANGE) > 100);
        view.setTextPrecent(0);
        // No clock moved between the two draws, so the only difference could come from the percent
        // itself.
        assertTrue(low.sameAs(draw(view, 300, 300)));

        view.setVisibilityWithAnim(View.GONE);
        // The hide is animated: the view is still VISIBLE right after the call and is GONE only
        // after a second of frames.
        assertEquals(View.VISIBLE, view.getVisibility());
        idle(1000);
        assertEquals(View.GONE, view.getVisibility());
        // The listener reports the change only when the hide animation ends.
        assertArrayEquals(new int[] {View.VISIBLE, View.GONE}, change);
        view.setVisibilityWithAnim(View.VISIBLE);
        // Showing takes effect at once, without idling.
        assertEquals(View.VISIBLE, view.getVisibility());

        // A show during a running hide keeps the view up and spinning.
        draw(view, 300, 300);
        idle(1500);
        view.setVisibilityWithAnim(View.GONE);
        // The show comes 100 ms into a running hide.
        idle(100);
        view.setVisibilityWithAnim(View.VISIBLE);
        idle(1000);
        assertEquals(View.VISIBLE, view.getVisibility());
        draw(view, 300, 300);
        idle(1500);
        assertTrue(count(draw(view, 300, 300), 0, ORANGE) > 100);

        // A view hidden before its first draw hides at once.
        MigoProgressView fresh = new MigoProgressView(context);
        fresh.setVisibilityWithAnim(View.GONE);
        assertEquals(View.GONE, fresh.getVisibility());
    }

    @Test
    public void guideProgressShowsItsMessageAndFinishesItsProgressAtFull() {
        GuideProgress guide = new GuideProgress(context);
        guide.setMessage("Saving battery");
        // The title is found by id inside the view, so GuideProgress builds its children from a
        // layout that has this id.
        TextView title = guide.findViewById(R.id.guide_progress_title);
        assertEquals("Saving battery", title.getText().toString());
        draw(guide, 300, 300);
        idle(1500);
        assertTrue(count(draw(guide, 300, 300), 0, ORANGE) > 100);
        guide.finishProgress();
        // finishProgress removes the orange at once, with no idle in between.
        assertEquals(0, count(draw(guide, 300, 300), 0, ORANGE));
    }

    @Test
    public void flashTextSweepsAGradientAcrossItsTextFrameByFrame() {
        FlashTextView view = new FlashTextView(context);
        view.setText("Saving power");
        // Pixel units keep the text size independent of screen density.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);
        view.setTextColor(Color.BLACK);
        // There is no shader before the first draw; drawing installs a LinearGradient on the
        // paint.
        assertNull(view.getPaint().getShader());
        Bitmap first = draw(view, 320, 80);
        assertTrue(view.getPaint().getShader() instanceof LinearGradient);
        Set<Integer> opaque = new HashSet<>();
        for (int x = 0; x < first.getWidth(); x++) {
            for (int y = 0; y < first.getHeight(); y++) {
                // Only fully opaque pixels count, since anti-aliased edges of plain black text
                // would add partly transparent shades.
                if (Color.alpha(first.getPixel(x, y)) == 255) {
                    opaque.add(first.getPixel(x, y));
                }
            }
        }
        // Plain black text would give hardly more than one opaque colour, so more than ten shows
        // the gradient across the glyphs.
        assertTrue("text colours: " + opaque.size(), opaque.size() > 10);
        // With the clock paused, a second draw still differs, so the gradient moves on with each
        // draw itself.
        assertFalse(first.sameAs(draw(view, 320, 80)));
    }

    private static Bitmap draw(View view, int width, int height) {
        // EXACTLY specs force the given size whatever the view would ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // A new transparent bitmap for every call, so pixels from an earlier draw never carry
        // over.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Moves the main looper's clock on in 10 ms steps: one animation frame each. */
    private static void idle(long millis) {
        // A time that is not a multiple of 10 rounds up: idle(15) runs two steps, at t = 0 and t =
        // 10.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Pixels within `inset` of no edge that match the colour, give or take anti-aliasing. */
    private static int count(Bitmap bitmap, int inset, int colour) {
        int n = 0;
        // On a 200 px bitmap with an inset of 50, x runs from 50 to 149.
        for (int x = inset; x < bitmap.getWidth() - inset; x++) {
            for (int y = inset; y < bitmap.getHeight() - inset; y++) {
                n += near(bitmap.getPixel(x, y), colour) ? 1 : 0;
            }
        }
        return n;
    }

    private static boolean near(int pixel, int colour) {
        // Compares blue, green, red and alpha one byte at a time, allowing a difference of up to
        // 40 each. For example, 0xFFF08A10 is near 0xFFFF8800, with differences of 15 in red, 2 in
        // green and 16 in blue. A transparent pixel is never near an opaque colour, because alpha
        // differs by 255.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((pixel >>> shift & 0xFF) - (colour >>> shift & 0xFF)) > 40) {
                return false;
            }
        }
        return true;
    }
}
