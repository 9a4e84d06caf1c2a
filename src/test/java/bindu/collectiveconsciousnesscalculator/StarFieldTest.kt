/*
 * Checks StarFieldView under Robolectric with native graphics, so drawing into real bitmaps shows
 * where stars land, while a paused Choreographer lets each test advance frames only by moving the
 * main looper's clock. Helpers lay a view out, render it into an ARGB bitmap and search a pixel
 * range for any lit pixel. redrawsOnNextFrame clears the view's invalidation flag, runs one 16 ms
 * frame and reports whether the view asked to be redrawn. The tests cover spread, resize,
 * time-driven brightness, the start, stop and detach lifecycle, and MainActivity's launcher
 * wiring.
 */
package bindu.collectiveconsciousnesscalculator

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StarFieldTest {

    /** Frames run only as a test moves the clock. */
    @Before
    fun pauseFrames() {
        // Paused mode holds frame callbacks until the looper is idled, and the 16 ms delay ties
        // one frame to each idleFor(16).
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    }

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun redrawsOnNextFrame(view: View): Boolean {
        shadowOf(view).clearWasInvalidated()
        idleFor(16)
        return shadowOf(view).wasInvalidated()
    }

    private fun laidOut(w: Int, h: Int) =
        StarFieldView(RuntimeEnvironment.getApplication()).apply { layout(0, 0, w, h) }

    private fun drawn(view: View, size: Int) =
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    /**
     * Any nonzero pixel counts, since a new bitmap starts fully transparent with every pixel zero.
     */
    private fun Bitmap.litIn(xs: IntRange, ys: IntRange) =
        xs.any { x -> ys.any { y -> getPixel(x, y) != 0 } }

    @Test
    fun starsSpreadOverTheWholeView() {
        val bitmap = drawn(laidOut(200, 200), 200)
        // Each of the four 100-pixel quadrants must hold at least one star.
        for (xs in listOf(0..99, 100..199)) for (ys in listOf(0..99, 100..199)) {
            assertTrue(bitmap.litIn(xs, ys))
        }
    }

    @Test
    fun resizeScattersStarsWithinTheNewSizeAndZeroSizePaintsNone() {
        val bitmap = drawn(laidOut(200, 200).apply { layout(0, 0, 60, 40) }, 200)
        // Relaid out to 60x40 on a 200x200 bitmap: stars may reach two pixels past the new bounds,
        // but no further.
        assertTrue(bitmap.litIn(0..61, 0..41))
        assertFalse(bitmap.litIn(62..199, 0..199) || bitmap.litIn(0..199, 42..199))
        // A zero-width view paints nothing.
        assertFalse(drawn(laidOut(0, 50), 50).litIn(0..49, 0..49))
    }

    @Test
    fun starBrightnessFollowsTheClock() {
        val view = laidOut(100, 100)
        val before = drawn(view, 100)
        idleFor(500)
        assertFalse(before.sameAs(drawn(view, 100)))
    }

    @Test
    fun animationRedrawsEachFrameUntilStoppedOrDetached() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = StarFieldView(activity)
        activity.setContentView(view)
        // Lets the attach and first layout frame settle before measuring.
        idleFor(16)
        assertFalse(redrawsOnNextFrame(view))
        view.startAnimating()
        assertTrue(redrawsOnNextFrame(view))
        assertTrue(redrawsOnNextFrame(view))
        view.stopAnimating()
        assertFalse(redrawsOnNextFrame(view))
        // Restarted, then detached: removal alone must end the frame loop.
        view.startAnimating()
        (view.parent as ViewGroup).removeView(view)
        assertFalse(redrawsOnNextFrame(view))
    }

    @Test
    fun launcherShowsTheStarFieldTwinklingWhileResumed() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)

        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val window = controller.get().window.decorView
        val view = window.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as StarFieldView
        idleFor(16)
        assertTrue(view.width > 0)
        // The star field fills the whole decor view.
        assertEquals(window.width to window.height, view.width to view.height)
        assertTrue(redrawsOnNextFrame(view))

        controller.pause()
        assertFalse(redrawsOnNextFrame(view))
    }
}
